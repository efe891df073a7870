/*
 * Shows two stacked splash images and a sliding translucent bar while the asset manager loads,
 * then switches to MenuScreen. The constructor sets up definitions and languages and increments a
 * persisted play counter. It also zeroes a notification counter, queues the generic assets, starts
 * the notification service with the counter and creates the Jedis service. render() advances
 * loading each frame and moves the bar by progress; mExecuted guards the switch so it happens once
 * and not after BACK exits.
 */
package com.lordalin.speed.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lordalin.speed.services.JedisService;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.NotificationService;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.Tools;

public class SplashScreen implements Screen, InputProcessor
{
	private Stage mStage;
	private boolean mExecuted;
	private OverlayerActor loadingBar;
	/** Splash atlas one */
	private TextureAtlas	mTextureAtlasOne;
	/** Splash atlas two */
	private TextureAtlas	mTextureAtlasTwo;
	
	public SplashScreen()
	{
		AssetsHandler.instance = null;
		Tools.setGameDefinition();
		ScreenManager.getLanguagesManager().init();
		
		mStage = new Stage(new ExtendViewport(Tools.BASELINE_WIDTH, Tools.BASELINE_HEIGHT, 0, 0));
		mTextureAtlasOne = new TextureAtlas("gfx/" + Tools.getDefFolder() + "splash-1.atlas");
		Image imgSplashOne = new Image(mTextureAtlasOne.findRegion("splash_lordalin-1"));
		mTextureAtlasTwo = new TextureAtlas("gfx/" + Tools.getDefFolder() + "splash-2.atlas");
		Image imgSplashTwo = new Image(mTextureAtlasTwo.findRegion("splash_lordalin-2"));
		
		// Increase counter
		final Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
		// Defaults to 0, so the first launch stores 1.
		int counter = prefs.getInteger("prefs_counter_played", 0);
		counter++;
		// Persist
		prefs.putInteger("prefs_counter_played", counter);
		// Persist
		prefs.putInteger("prefs_notif_counter", 0);
		// flush() writes both keys to storage.
		prefs.flush();
		
		float sc = 1f;
		// When the aspect ratio is not kept, both images are stretched 1.2 times horizontally, and
		// centring uses the scaled width.
		if(!Tools.keepAspectRatio())
		{
			sc = 1.2f;
		}
		imgSplashOne.setScaleX(sc);
		imgSplashTwo.setScaleX(sc);
		// The first image is centred at the top of the stage; the second sits directly below it.
		imgSplashOne.setPosition(mStage.getWidth()/2f - (imgSplashOne.getWidth()*sc)/2f, mStage.getHeight() - imgSplashOne.getHeight());
		imgSplashTwo.setPosition(imgSplashOne.getX(), imgSplashOne.getY() - imgSplashOne.getHeight());
		AssetsHandler.getInstance().loadGenericAssets();
		// NotificationService
		final NotificationService notifService = NotificationService.getInstance(mStage);
		notifService.runNotificationService(counter);
		// Instantiate Jedis service
		JedisService.instance();
		// The bar starts one full stage width to the left, off-screen, and render slides it right
		// as loading progresses.
		loadingBar = new OverlayerActor(-mStage.getWidth(), imgSplashTwo.getY()+Tools.getScreenPixels(370), mStage.getWidth(), Tools.getScreenPixels(7), new Color(1, 1, 1, 0.5f));
		// Add actors
		mStage.addActor(imgSplashOne);
		mStage.addActor(imgSplashTwo);
		mStage.addActor(loadingBar);
	}
	@Override
	public void render(float delta)
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		mStage.act(delta);
		mStage.draw();
		// update() loads a slice of the queued assets per call and returns true once everything is
		// finished.
		boolean loaded = AssetsHandler.getInstance().assetManager.update();
		if(loaded)
		{
			// render keeps running after changeScreen is called, so without this guard several
			// MenuScreens could be created.
			if (!mExecuted) 
			{
				mExecuted = true;
				ScreenManager.getInstance().changeScreen(new MenuScreen());
			}
		}
		else
		{
			// Update loading bar
			final float progress = AssetsHandler.getInstance().assetManager.getProgress();
			// x = width * (progress - 1). On a 720 wide stage, progress 0 gives -720, 0.25 gives
			// -540, and 1 gives 0.
			loadingBar.setX(mStage.getWidth()*(-1.0f + progress));
		}
	}
	
	@Override
	public void resize(int width, int height)
	{
	}
	
	@Override
	public void show()
	{
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
	}
	
	@Override
	public void hide()
	{
	}
	
	@Override
	public void pause()
	{
	}
	
	@Override
	public void resume()
	{
	}
	
	@Override
	public void dispose()
	{
		mStage.dispose();
		// Both atlases are owned by this screen and are freed along with the stage.
		mTextureAtlasOne.dispose();
		mTextureAtlasTwo.dispose();
	}
	@Override
	public boolean keyDown(int keycode)
	{
		boolean handled = true;
		if (keycode == Keys.BACK)
		{
			// Set before exiting, so a render that runs in between cannot switch screens; clear()
			// unloads the queued and loaded assets.
			mExecuted = true;
			AssetsHandler.getInstance().assetManager.clear();
			Gdx.app.exit();
		}
		else
		{
			handled = false;
		}
		return handled;
	}
	@Override
	public boolean keyUp(int keycode)
	{
		return false;
	}
	@Override
	public boolean keyTyped(char character)
	{
		return false;
	}
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		return false;
	}
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		return false;
	}
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		return false;
	}
	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}
	@Override
	public boolean scrolled(float amountX, float amountY)
	{
		return false;
	}
}
