/*
 * Shows the help text as a scrolling label over a nine-patch panel that fills the space between
 * the header and the back button. The constructor builds everything: background, back button,
 * header, then the panel group sized from the header and back button. Last comes a scroll pane,
 * placed in stage coordinates over that panel. In show, input goes to a multiplexer that tries the
 * stage first and then this screen, which only handles the hardware BACK key by popping the
 * screen.
 */
package com.lordalin.speed.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.ui.SingleTouchStage;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.Tools;

public class HelpScreen extends BaseScreen implements InputProcessor {

    private SingleTouchStage mStage;

    private final Group GROUP_BODY;


	public HelpScreen() {
		mStage = new SingleTouchStage(Tools.getViewport());
		Tools.addMenuBackground(mStage);
		Actor back = Tools.addBackButton(mStage);
		// The back button and header are built first because the panel's size and position depend
		// on their bounds.
		Group header = Tools.addHeader(mStage, Tools.getString("help"));

		// body
		GROUP_BODY = new Group();

		// The NinePatch arguments are left, right, top and bottom insets. The corners of 75 by 50
		// scaled pixels keep their size while the middle stretches to the body size.
		NinePatch ninePatch = new NinePatch(AssetsHandler.getInstance().findRegion("help_np"), (int) Tools.getScreenPixels(75), (int) Tools.getScreenPixels(75), (int) Tools.getScreenPixels(50), (int) Tools.getScreenPixels(50));
		Image body = new Image(new NinePatchDrawable(ninePatch));
		// Height is the stage height minus the header and everything up to 160 px above the back
		// button's top. For example, with a stage 1000 tall, a header 100 tall, the back button's
		// top at 100 and 160 px mapping to 160, the panel is 640 tall.
		body.setSize(mStage.getWidth() - Tools.getScreenPixels(40), mStage.getHeight() - header.getHeight() - (back.getY() + back.getHeight() + Tools.getScreenPixels(160)));
		GROUP_BODY.setSize(body.getWidth(), body.getHeight());

		mStage.addActor(GROUP_BODY);
		GROUP_BODY.addActor(body);

		// Centred horizontally. Its top edge sits 50 px below the header's bottom edge, because
		// header.getY() is the header's lower edge.
		GROUP_BODY.setPosition(mStage.getWidth() / 2 - GROUP_BODY.getWidth() / 2, header.getY() - GROUP_BODY.getHeight() - Tools.getScreenPixels(50));

		// labels
		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("helvetical");
		Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont, Color.WHITE);

		// texto
		Label labelBody = new Label(Tools.getString("help_detail"), lblStyle);
		labelBody.setWrap(true);
		// The label ignores touches, so drags land on the scroll pane that holds it.
		labelBody.setTouchable(Touchable.disabled);
		labelBody.setFontScale(0.7f);
		labelBody.setAlignment(Align.left);

		ScrollPane.ScrollPaneStyle stylePane = Tools.getScrollPane();

		ScrollPane scrollPane = new ScrollPane(labelBody, stylePane);
		// Horizontal scrolling is off and vertical is on. This lets the wrapped label keep the
		// pane's width and scroll only up and down.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setFadeScrollBars(true);

		// The pane is added to the stage rather than to GROUP_BODY, so its bounds below are given
		// in stage coordinates worked out from the group's position.
		mStage.addActor(scrollPane);

		float paneY = GROUP_BODY.getY() + Tools.getScreenPixels(40);
		// The body height minus 80 px leaves a 40 px margin at the top and at the bottom.
		float paneHeight = GROUP_BODY.getHeight() - Tools.getScreenPixels(80);
		// The panel starts at x = 20 because it is centred and 40 px narrower than the stage. So x
		// = 60 puts the text 40 px inside the panel's left edge. Its width, panel width minus 70,
		// leaves 30 px before the right edge.
		scrollPane.setBounds(Tools.getScreenPixels(60), paneY, GROUP_BODY.getWidth() - Tools.getScreenPixels(70), paneHeight);
		// fin texto
	}


	@Override
	public void render(final float delta) {
		// Only the color buffer is cleared before the stage draws over it.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mStage.act(delta);
		mStage.draw();

        super.render(delta);
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// BACK pops this screen. The method still returns false, so the event is not marked as
		// handled.
		if(keycode == Input.Keys.BACK) {
			ScreenManager.getInstance().popScreen();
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
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}


	@Override
	public void show () {
		// A new multiplexer is set on every show. The stage comes first so widgets get events
		// before this screen's key handling.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
	}

	@Override
	public void hide () { }

	@Override
	public void pause() {
        super.pause();
	}

	@Override
	public void resume() {
        super.resume();
	}

	@Override
	public void dispose() {
		// Only the stage is disposed here.
		this.mStage.dispose();
	}
}
