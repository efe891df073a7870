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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.enums.LoginMode;
import com.lordalin.speed.interfaces.IFacebook;
import com.lordalin.speed.modals.EmailModal;
import com.lordalin.speed.modals.LoadingModal;
import com.lordalin.speed.modals.LoginModal;
import com.lordalin.speed.modals.NotificationsBar;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.ui.SingleTouchStage;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.LoginUtils;
import com.lordalin.speed.utils.RankUtils;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.Tools;

/**
 * Shows the stored profile: avatar, name, rank level, and the local and online games played and
 * won, efficiency and points. Its login button is where a logged-in player reaches the login
 * modal; a finished login reloads the texts from the new profile.
 */
public class ProfileScreen extends BaseScreen implements InputProcessor {

	private SingleTouchStage mStage;

	private final Image mAvatar;
	private final Label mLabelName;
	private final Label mLabelLevel;
	private final Label mLabelLocalWon, mLabelLocalEf, mLabelLocalPts;
	private final Label mLabelOnlineWon, mLabelOnlineEf, mLabelOnlinePts;

	private final LoginModal mLoginModal;
	private final EmailModal mEmailModal;
	private final LoadingModal mLoadingModal;
	private final Callback<Object> mEndLoginCallback;

	public ProfileScreen() {
		mStage = new SingleTouchStage(Tools.getViewport());
		Tools.addMenuBackground(mStage);
		Tools.addBackButton(mStage);
		Group header = Tools.addHeader(mStage, Tools.getString("profile"));

		// Avatar inside its box, as the user modal draws it: the box goes in after the image so
		// its frame covers the image edges.
		Image userBox = new Image(AssetsHandler.getInstance().findRegion("user_box"));
		userBox.setPosition(Tools.getScreenPixels(80), header.getY() - userBox.getHeight() - Tools.getScreenPixels(40));
		mAvatar = new Image(AssetsHandler.getInstance().findRegion("avatar_m-1"));
		mAvatar.setScale(1.42f);
		mAvatar.setPosition(userBox.getX() + userBox.getWidth() / 2 - mAvatar.getWidth() * mAvatar.getScaleX() / 2,
				userBox.getY() + userBox.getHeight() / 2 - mAvatar.getHeight() * mAvatar.getScaleY() / 2);
		mStage.addActor(mAvatar);
		mStage.addActor(userBox);

		// Name in the upper half beside the box, level in the lower half.
		float textX = userBox.getX() + userBox.getWidth() + Tools.getScreenPixels(40);
		float textWidth = mStage.getWidth() - textX - Tools.getScreenPixels(40);
		Label.LabelStyle westStyle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("west"), Color.WHITE);
		mLabelName = new Label("", westStyle);
		mLabelName.setName("label_name");
		mLabelName.setEllipsis(true);
		mLabelName.setAlignment(Align.left);
		mLabelName.setBounds(textX, userBox.getY() + userBox.getHeight() / 2, textWidth, userBox.getHeight() / 2);
		mStage.addActor(mLabelName);

		// Same colour as the multiplayer menu's rows (RGB 215, 172, 113).
		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("kristy");
		Label.LabelStyle labelStyle = new Label.LabelStyle(bmpFont, new Color(215.0f / 255, 172.0f / 255, 113.0f / 255, 1));
		mLabelLevel = new Label("", labelStyle);
		mLabelLevel.setName("label_level");
		mLabelLevel.setAlignment(Align.left);
		mLabelLevel.setBounds(textX, userBox.getY(), textWidth, userBox.getHeight() / 2);
		mStage.addActor(mLabelLevel);

		// Local games against the CPU first, then the online ones under a multiplayer title.
		// Each row's static part is the caption, its value is set in updateProfile.
		float y = userBox.getY() - Tools.getScreenPixels(40);
		mLabelLocalWon = addRow("won", y -= rowHeight(), labelStyle);
		mLabelLocalEf = addRow("efficiency_shorter", y -= rowHeight(), labelStyle);
		mLabelLocalPts = addRow("pts_caps", y -= rowHeight(), labelStyle);

		Label onlineTitle = new Label(Tools.getString("multiplayer").toUpperCase(),
				new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("winslett_bold"), Color.WHITE));
		onlineTitle.setAlignment(Align.center);
		onlineTitle.setTouchable(Touchable.disabled);
		onlineTitle.setBounds(0, y -= rowHeight(), mStage.getWidth(), rowHeight());
		mStage.addActor(onlineTitle);

		mLabelOnlineWon = addRow("won", y -= rowHeight(), labelStyle);
		mLabelOnlineEf = addRow("efficiency_shorter", y -= rowHeight(), labelStyle);
		mLabelOnlinePts = addRow("pts_caps", y -= rowHeight(), labelStyle);

		TextButton loginButton = Tools.getMenuButton(Tools.getString("login").toUpperCase(), 1);
		loginButton.setName("button_login");
		loginButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				showLoginModal();
			}
		});
		loginButton.setPosition(mStage.getWidth() / 2 - loginButton.getWidth() / 2, y - loginButton.getHeight() - Tools.getScreenPixels(30));
		mStage.addActor(loginButton);

		// Modals come last so they draw over the screen.
		mEmailModal = new EmailModal(mStage);
		mLoginModal = new LoginModal(mStage);
		mLoadingModal = new LoadingModal(mStage);

		// 0 is a failed login; an existing guest logging in again reports null.
		mEndLoginCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				if (Long.valueOf(0).equals(callbackValue)) {
					mLoadingModal.close();
					new NotificationsBar(mStage).show(Tools.getString("generic_error"), true);
				} else {
					updateProfile();
				}
			}
		};
	}

	private float rowHeight() {
		return Tools.getScreenPixels(90);
	}

	/**
	 * One row on the multiplayer menu's input background: caption on the left, value on the
	 * right. Returns the value label.
	 */
	private Label addRow(String pKey, float pY, Label.LabelStyle pStyle) {
		Image image = new Image(AssetsHandler.getInstance().findRegion("input_rounds"));
		image.setScaleX(2.5f);
		image.setPosition(mStage.getWidth() / 2 - image.getWidth() * image.getScaleX() / 2, pY);
		image.setTouchable(Touchable.disabled);
		mStage.addActor(image);

		Label caption = new Label(Tools.getString(pKey) + ":", pStyle);
		caption.setAlignment(Align.left);
		caption.setTouchable(Touchable.disabled);
		caption.setBounds(image.getX() + Tools.getScreenPixels(50), image.getY() - Tools.getScreenPixels(5), image.getWidth() * image.getScaleX(), image.getHeight());
		mStage.addActor(caption);

		Label value = new Label("-", pStyle);
		value.setAlignment(Align.right);
		value.setTouchable(Touchable.disabled);
		value.setBounds(image.getX() - Tools.getScreenPixels(50), image.getY() - Tools.getScreenPixels(5), image.getWidth() * image.getScaleX(), image.getHeight());
		mStage.addActor(value);
		return value;
	}

	/**
	 * Reads the stored profile again. Played and won are shown as played/won, as on the map.
	 */
	private void updateProfile() {
		Profile profile = Profile.getProfile();
		mAvatar.setDrawable(new TextureRegionDrawable(Tools.getAvatarRegion(profile)));
		if (profile.hasFacebook()) {
			Tools.loadFixedSizeFacebookImage(profile, mAvatar, LocalCache.imagesCache);
		}
		mLabelName.setText(profile.getName());
		mLabelLevel.setText(Tools.getString("level") + " " + RankUtils.getRankByPoints(profile.getTotalPoints()).level);
		mLabelLocalWon.setText(profile.singleTotalPlayed + "/" + profile.singleTotalWon);
		mLabelLocalEf.setText(profile.getLocalEficciency() + "%");
		mLabelLocalPts.setText("" + profile.getTotalLocalPoints());
		mLabelOnlineWon.setText(profile.multiplayerTotalPlayed + "/" + profile.multiplayerTotalWon);
		mLabelOnlineEf.setText(profile.getMultiplayerEficciency() + "%");
		mLabelOnlinePts.setText("" + profile.multiplayerTotalPts);
	}

	/**
	 * Same wiring as the menu's login, but a finished login stays here and reloads the profile.
	 */
	private void showLoginModal() {
		mLoginModal.noConnectionCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				mLoginModal.close();
				new NotificationsBar(mStage).show(Tools.getString("no_internet_connection"), true);
			}
		};
		ScreenManager.getFacebook().setCallback(new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				int result = (Integer) callbackValue;
				if (result == IFacebook.LOGGED_IN.intValue()) {
					LoginUtils.loginMode = LoginMode.FACEBOOK;
					LoginUtils.doResume(mLoadingModal, mEndLoginCallback);
				} else if (result == IFacebook.ERROR.intValue()) {
					new NotificationsBar(mStage).show(Tools.getString("generic_error"), true);
				}
			}
		});
		LoginUtils.stage = mStage;
		LoginUtils.showLoginModal(mLoadingModal, mLoginModal, mEmailModal, mEndLoginCallback);
	}

	@Override
	public void render(final float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		mStage.act(delta);
		mStage.draw();

		super.render(delta);
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	/**
	 * BACK closes an open modal first, otherwise it returns to the menu.
	 */
	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Input.Keys.BACK) {
			if (mLoginModal.isShowing()) {
				mLoginModal.close();
			} else if (mEmailModal.isShowing()) {
				mEmailModal.close();
			} else {
				ScreenManager.getInstance().popScreen();
			}
			return true;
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
	public void show() {
		// The stage comes first, so its actors handle input before this screen's key handling.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		updateProfile();
	}

	@Override
	public void hide() { }

	@Override
	public void pause() {
		super.pause();
	}

	/**
	 * Coming back from the Google account chooser or Facebook ends a login started here.
	 */
	@Override
	public void resume() {
		super.resume();
		LoginUtils.doResume(mLoadingModal, mEndLoginCallback);
	}

	@Override
	public void dispose() {
		mStage.dispose();
	}
}
