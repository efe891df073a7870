/*
 * Multiplayer menu that shows how many users carry the Online tag and offers quick match, lobby
 * and rankings. Each of the three buttons first checks for a connection and shows the disconnected
 * modal if there is none; otherwise it pushes the next screen. In show, the screen sets the Online
 * tag and subscribes to the Online tag list, and each reply rewrites the count label. In hide, it
 * leaves that list, so each show subscribes again. BACK first closes an open generic modal and
 * otherwise pops the screen.
 */
package com.lordalin.speed.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.lordalin.shot.Shot;
import com.lordalin.speed.enums.Tag;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.modals.LoadingModal;
import com.lordalin.speed.modals.NotificationsBar;
import com.lordalin.speed.services.JedisService;
import com.lordalin.speed.ui.SingleTouchStage;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.Tools;
import com.eclipsesource.json.JsonValue;

public class MultiplayerMenuScreen extends BaseScreen implements InputProcessor {

	private SingleTouchStage mStage;
	
	private final Label mConnectedLabelDynamic;
    private GenericModal mGenericModal;
    private NotificationsBar mNotificationsBar;
    private LoadingModal mLoadingModal;
	
	
	public MultiplayerMenuScreen () {
		mStage = new SingleTouchStage(Tools.getViewport());
		Tools.addMenuBackground(mStage);
		
		BitmapFont bmpFontBold = AssetsHandler.getInstance().findBitmapFont("kristy");
		
		// The RGB values 215, 172 and 113 are divided by 255 to fit the 0 to 1 range that Color
		// uses, at full alpha.
		Label.LabelStyle labelStyle = new Label.LabelStyle(bmpFontBold, new Color(215.0f/255, 172.0f/255, 113.0f/255, 1));

		Group header = Tools.addHeader(mStage, Tools.getString("multiplayer"));

		// Inputs y Labels de configuración
		Image connectedBackground = new Image(AssetsHandler.getInstance().findRegion("input_rounds"));
		// getWidth does not include scale, so each position below multiplies by getScaleX. For
		// example, an image 200 wide is drawn 500 wide and placed at x = stage width / 2 - 250,
		// 130 px below the header.
		connectedBackground.setScaleX(2.5f);
		connectedBackground.setPosition(mStage.getWidth() / 2 - connectedBackground.getWidth() * connectedBackground.getScaleX() / 2, header.getY() - connectedBackground.getHeight() * connectedBackground.getScaleY() - Tools.getScreenPixels(130));
		mStage.addActor(connectedBackground);
		
		Label connectedStatic = new Label(Tools.getString("connected"), labelStyle);
		connectedStatic.setWrap(true);
		connectedStatic.setAlignment(Align.left);
		// Both labels span the scaled background width. This one is left-aligned and shifted 50 px
		// right, and the count label is right-aligned and shifted 50 px left, so the caption and
		// the number sit at opposite inner edges. The -5 lowers the text slightly.
		connectedStatic.setBounds(connectedBackground.getX()+Tools.getScreenPixels(50), connectedBackground.getY()-Tools.getScreenPixels(5), connectedBackground.getWidth() * connectedBackground.getScaleX(), connectedBackground.getHeight());
		mStage.addActor(connectedStatic);
		
		// Starts as "-" and keeps that text until the first tag-list reply arrives.
		mConnectedLabelDynamic = new Label("-", labelStyle);
        mConnectedLabelDynamic.setWrap(true);
        mConnectedLabelDynamic.setName("connected_label");
        mConnectedLabelDynamic.setAlignment(Align.right);
        mConnectedLabelDynamic.setBounds(connectedBackground.getX()-Tools.getScreenPixels(50), connectedBackground.getY()-Tools.getScreenPixels(5), connectedBackground.getWidth() * connectedBackground.getScaleX(), connectedBackground.getHeight());
        mStage.addActor(mConnectedLabelDynamic);

		//Botones
		TextButton quickButton = Tools.getMenuButton(Tools.getString("fast_match").toUpperCase(), 1);
		// The connection is checked on every click, so losing it after the screen opens shows the
		// disconnected modal rather than opening the lobby.
		quickButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				if(!Tools.hasConnection()){
					Tools.showDisconnectedModal(mStage);
				}else{
					// The quick-match and lobby buttons open the same screen and differ only in
					// the boolean passed here.
					ScreenManager.getInstance().pushScreen(new MultiplayerLobbyScreen(true));
                }
			}
		});
		quickButton.setPosition(mStage.getWidth() / 2 - quickButton.getWidth() / 2, connectedBackground.getY() - quickButton.getHeight() - Tools.getScreenPixels(130));
		mStage.addActor(quickButton);
		
		TextButton lobbyButton = Tools.getMenuButton(Tools.getString("lobby").toUpperCase(), 2);
		lobbyButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				if(!Tools.hasConnection()){
					Tools.showDisconnectedModal(mStage);
				}else{
					ScreenManager.getInstance().pushScreen(new MultiplayerLobbyScreen(false));
                }
			}
		});
		// The buttons share quickButton's x and are stacked downward with 50 px gaps.
		lobbyButton.setPosition(quickButton.getX(), quickButton.getY() - lobbyButton.getHeight() - Tools.getScreenPixels(50));
		mStage.addActor(lobbyButton);
		
		TextButton rankButton = Tools.getMenuButton(Tools.getString("rankings").toUpperCase(), 1);
		rankButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				if(!Tools.hasConnection()){
					Tools.showDisconnectedModal(mStage);
				}else{
					ScreenManager.getInstance().pushScreen(new MultiplayerRankingScreen());
                }
			}
		});
		rankButton.setPosition(quickButton.getX(), lobbyButton.getY() - rankButton.getHeight() - Tools.getScreenPixels(50));
		mStage.addActor(rankButton);

        Tools.addBackButton(mStage);

        // These are created last, after every menu actor has been added to the stage.
        mGenericModal = new GenericModal(mStage, null);
        mNotificationsBar = new NotificationsBar(mStage);
        mLoadingModal = new LoadingModal(mStage);
	}
	
	private void listenMessages(){
		sumConn = -1;
        // Each reply sets the label to the number of members in the returned JSON object. If the
        // value is not an object, the exception is swallowed and the label keeps its last text.
        JedisService.shot.tagList(Tag.Online, new Shot.Callback() {
			@Override
			public void call(JsonValue jsonValue) {
				try {
					mConnectedLabelDynamic.setText("" + jsonValue.asObject().size());
				} catch (Exception ex) {
				}
			}
		});
	}

	@Override
	public void show () {
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));	
		if(JedisService.isShotAvailable()){
			// The Online tag is set before the list is requested, so this user's own entry can be
			// counted.
			JedisService.shot.tagSet(Tag.Online);
			listenMessages();
		}
	}
	
	@Override
	public void render(final float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mStage.act(delta);
		mStage.draw();

        super.render(delta);
	}
	
	@Override
	public boolean keyDown (int keycode) {
		return false;
	}

	@Override
	public boolean keyUp (int keycode) {
		if(keycode == Input.Keys.BACK) {
            // Returns true only when it closes an open modal. Popping the screen returns false,
            // like every other key.
            if (this.mGenericModal.isShowing()) {
                this.mGenericModal.close();
                return true;
            }else {
                ScreenManager.getInstance().popScreen();
            }
		}
		return false;
	}
	
	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}
	
	@Override
	public boolean touchDragged (int screenX, int screenY, int pointer) { 
		return false; 
	}
	
	@Override
	public boolean mouseMoved (int screenX, int screenY) {
		return false; 
	}

	@Override
	public boolean scrolled (float amountX, float amountY) {
		return false; 
	}
	
	@Override
	public void hide () {
		if(JedisService.isShotAvailable()){
            // Stops the tag-list subscription started in show, so the count label stops updating
            // while another screen is on top.
            JedisService.shot.tagListLeave(Tag.Online);
        }
	}

	@Override
	public void pause() {
        super.pause();
	}

	@Override
	public void resume() {
        super.resume();
	}
	
	@Override
	public void dispose () {
		// Disposes the stage and the loading modal.
		mStage.dispose();
        mLoadingModal.dispose();
	}

	private int sumConn;
}
