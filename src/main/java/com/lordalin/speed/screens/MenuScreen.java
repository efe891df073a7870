package com.lordalin.speed.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.InApp;
import com.lordalin.speed.enums.LoginMode;
import com.lordalin.speed.enums.Mode;
import com.lordalin.speed.interfaces.IFacebook;
import com.lordalin.speed.modals.EmailModal;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.modals.IOSInappModal;
import com.lordalin.speed.modals.LoadingModal;
import com.lordalin.speed.modals.LoginModal;
import com.lordalin.speed.modals.NotificationsBar;
import com.lordalin.speed.model.CPU;
import com.lordalin.speed.model.GameData;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.User;
import com.lordalin.speed.ui.SingleTouchStage;
import com.lordalin.speed.utils.AchievementManager;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.ListenersUtil;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.LoginUtils;
import com.lordalin.speed.utils.NotificationService;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.SoundsPlayer;
import com.lordalin.speed.utils.Tools;

/**
 * Acts as the second InputProcessor behind the stage: only keyUp does any work, and every other
 * input callback returns false so events stay with the stage.
 */
public class MenuScreen extends BaseScreen implements InputProcessor {

	/**
	 * Holds every actor of the menu and is the parent passed to each modal; dispose() releases it.
	 */
	private final SingleTouchStage mStage = new SingleTouchStage(Tools.getViewport());

	private final ImageButton mBtnSound;
	private final Group mMainButtonsGroup;
	private final Group mPlayButtonsGroup;
	private final Group mAdGroup;
	private final GenericModal mGenericModal;
	private final NotificationsBar mNotificationsBar;
	private final GenericModal mInappModal;
	/**
	 * The login and email modals are built anew on each showLoginModal call and stay null until
	 * the first one, which is why keyUp tests them for null.
	 */
	private LoginModal mLoginModal;
	private EmailModal mEmailModal;
	private final LoadingModal mLoadingModal;
	private final TextButton mPlayButton;

	/**
	 * Used as a factor on button sizes and group positions below; at 1f every product equals the
	 * unscaled size.
	 */
	private final float scale = 1f;
	/**
	 * Replaced by a new instance each time showIOSInappModal runs, and null before then.
	 */
	private IOSInappModal mIOSInappModal;
	private final NotificationService mNotifService;

	/**
	 * True while the play column is slid in; the back button reads it to choose between sliding
	 * back and showing the exit dialog.
	 */
	private boolean mShowingPlay;

	/**
	 * Set by showLoginModal and also passed to LoginUtils.doResume by resume(), so resume() passes
	 * null until a login modal has been opened.
	 */
	private Callback<Object> mEndLoginCallback;

	public MenuScreen() {

		Tools.addMenuBackground(mStage);

		// LOGO
		Image logo = new Image(AssetsHandler.getInstance().findRegion("logo"));
		// Centred horizontally and placed getScreenPixels(120f) below the top edge; its Y later
		// bounds the area used to centre the button columns.
		logo.setPosition(
			mStage.getWidth() / 2 - logo.getWidth() / 2,
			mStage.getHeight() - logo.getHeight() - Tools.getScreenPixels(120f));
		mStage.addActor(logo);

		// BACK
		ImageButton backButton = new ImageButton(new TextureRegionDrawable(AssetsHandler
			.getInstance().findRegion("btn_menu_back")),
			new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(
				"btn_menu_back_over")));
		// The same back button either closes the play column or asks to quit, depending on
		// mShowingPlay.
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				if(mShowingPlay) {
					hidePlayGroup();
				} else {
					showExitDialog();
				}
			}
		});
		backButton.setTransform(true);
		backButton.setScale(scale);
		mStage.addActor(backButton);

		// FACEBOOK
		ImageButton fbButton = new ImageButton(new TextureRegionDrawable(AssetsHandler
			.getInstance().findRegion("btn_facebook")),
			new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(
				"btn_facebook_over")));
		fbButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				Gdx.net.openURI("http://www.facebook.com/examplepage");
			}
		});
		fbButton.setTransform(true);
		fbButton.setScale(scale);
		// Centred at the bottom of the stage; the sound and back buttons are placed relative to it
		// further down, so it must be positioned first.
		fbButton.setPosition(
			mStage.getWidth() / 2 - (fbButton.getWidth() * scale) / 2,
			Tools.getScreenPixels(15f));
		mStage.addActor(fbButton);

		// SOUNDS
		SoundsPlayer.SoundsState soundsState = SoundsPlayer.getInstance().getState();
		// The region name is built from the current sound state in lower case, so the atlas needs
		// one region per SoundsState value; the same region is used for both the up and the down
		// image.
		String soundsStateRegion = "btn_menu_sound_" + soundsState.toString().toLowerCase();
		mBtnSound = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(
			soundsStateRegion)),
			new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion)));
		mBtnSound.addListener(ListenersUtil.getMenuSoundsListener("btn_menu_sound_"));
		mBtnSound.setTransform(true);
		mBtnSound.setScale(scale);
		mStage.addActor(mBtnSound);
		mBtnSound.setPosition(
			fbButton.getX() - (mBtnSound.getWidth() * scale) - Tools.getScreenPixels(15f),
			fbButton.getY());

		backButton.setPosition(
			fbButton.getX() + (fbButton.getWidth() * scale) + Tools.getScreenPixels(15f),
			fbButton.getY());

		final Group contaninerGroup = new Group();
		mStage.addActor(contaninerGroup);

		// The first two terms reduce to logo.getY(), so h is the gap from the top of the web
		// button up to the logo, plus getScreenPixels(10f); with the logo at 600, the button at 15
		// with height 100 and the pad taken as 10, this gives 600 - 15 - 100 + 10 = 495.
		float h = mStage.getHeight()
			- (mStage.getHeight() - logo.getY())
			- fbButton.getY()
			- (fbButton.getHeight() * scale)
			+ Tools.getScreenPixels(10f);
		// Starts 20 units above the web button; the group holds no actors and serves only as the
		// box on whose vertical centre both button columns are centred.
		contaninerGroup.setBounds(
			0,
			fbButton.getY() + (fbButton.getHeight() * scale) + Tools.getScreenPixels(20f),
			mStage.getWidth(),
			h);

		TextButton helpButton = Tools.getMenuButton(Tools.getString("help").toUpperCase(), 3);
		// updateLanguageMenu looks these buttons up by the names set here, so a renamed button
		// would not be found when show() relabels it.
		helpButton.setName("button_help");
		helpButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				ScreenManager.getInstance().pushScreen(new HelpScreen());
			}
		});

		TextButton profileButton = Tools.getMenuButton(Tools.getString("profile").toUpperCase(), 2);
		profileButton.setName("button_profile");
		profileButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				ScreenManager.getInstance().pushScreen(new ProfileScreen());
			}
		});

		mPlayButton = Tools.getMenuButton(Tools.getString("play").toUpperCase(), 1);
		mPlayButton.setName("button_play");
		mPlayButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				showPlayButtons();
			}
		});

		float span = Tools.getScreenPixels(13f);

		mMainButtonsGroup = new Group();
		// Three buttons plus two gaps: with 80-unit buttons and a 13-unit span the group is 266
		// tall, assuming all three share the play button's height.
		mMainButtonsGroup.setHeight(mPlayButton.getHeight() * scale * 3 + 2 * span);
		mMainButtonsGroup.setWidth(mStage.getWidth());

		mMainButtonsGroup.addActor(profileButton);
		mMainButtonsGroup.addActor(mPlayButton);
		mMainButtonsGroup.addActor(helpButton);

		// Centres the column horizontally using the play button's width, and vertically on the
		// middle of the container group.
		mMainButtonsGroup.setPosition(
			mStage.getWidth() / 2 - (mPlayButton.getWidth() * scale) / 2,
			contaninerGroup.getY() + contaninerGroup.getHeight() / 2
				- (mMainButtonsGroup.getHeight() * scale) / 2);

		// Buttons are stacked top-down inside the group: with the numbers above, play sits at 186,
		// profile at 93 and help at 0.
		mPlayButton.setPosition(0, mMainButtonsGroup.getHeight() - mPlayButton.getHeight());
		profileButton.setPosition(0, mPlayButton.getY() - profileButton.getHeight() - span);
		helpButton.setPosition(0, profileButton.getY() - helpButton.getHeight() - span);

		mStage.addActor(mMainButtonsGroup);
		mMainButtonsGroup.setScale(scale);

		TextButton quickButton = Tools.getMenuButton(Tools.getString("fast_match").toUpperCase(), 2);
		quickButton.setName("button_quick");
		quickButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				// The quick-match help appears only once, because the preference is saved before
				// the modal is shown; if the modal is closed without OK, for example with the back
				// key, no match starts and the help does not come back.
				boolean shown = Tools.getPreferenceBool("prefs_help_quick_match", false);
				if(!shown) {
					Tools.savePreference("prefs_help_quick_match", true);
					mGenericModal.positiveCallback = new Callback<Object>() {
						@Override
						public void onCallback(Object callbackValue) {
							mGenericModal.close();
							doSingleClick();
						}
					};
					Tools.playSound("achievement_alert_1");
					mGenericModal.show(Tools.getString("modal_quick_match_title"),
						Tools.getString("modal_quick_match_body"), Tools.getString("ok"));
				} else {
					doSingleClick();
				}
			}
		});
		TextButton mapButton = Tools.getMenuButton(Tools.getString("map").toUpperCase(), 2);
		mapButton.setName("button_map");
		mapButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				ScreenManager.getInstance().pushScreen(new MapScreen());
			}
		});
		TextButton samePhoneButton = Tools.getMenuButton(
			Tools.getString("same_phone").toUpperCase(), 3);
		samePhoneButton.setName("button_same_phone");
		samePhoneButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				doLiveClick();
			}
		});
		TextButton multiplayerButton = Tools.getMenuButton(Tools.getString("multiplayer").toUpperCase(), 1);
		multiplayerButton.setName("button_multiplayer");
		multiplayerButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				doMultiplayerClick();
			}
		});

		mPlayButtonsGroup = new Group();
		// Four buttons, three gaps and an extra 40 units: with 80-unit buttons and a 13-unit span
		// the group is 399 tall.
		mPlayButtonsGroup.setHeight(quickButton.getHeight() * scale * 4 + 3 * span
			+ Tools.getScreenPixels(40f));
		mPlayButtonsGroup.setWidth(mStage.getWidth());

		mPlayButtonsGroup.addActor(quickButton);
		mPlayButtonsGroup.addActor(mapButton);
		mPlayButtonsGroup.addActor(samePhoneButton);
		mPlayButtonsGroup.addActor(multiplayerButton);

		// Starts with its left edge at the stage's right edge, fully off screen, until
		// showPlayButtons slides it in.
		mPlayButtonsGroup.setPosition(
			mStage.getWidth(),
			contaninerGroup.getY() + contaninerGroup.getHeight() / 2
				- (mPlayButtonsGroup.getHeight() * scale) / 2);

		mPlayButtonsGroup.setScale(scale);

		mStage.addActor(mPlayButtonsGroup);

		// Stacked top-down as in the main column; with the numbers above, quick sits at 319, map
		// at 226, same phone at 133 and multiplayer at 40, leaving the extra 40 units empty below
		// the last button.
		quickButton.setPosition(0, mPlayButtonsGroup.getHeight() - quickButton.getHeight());
		mapButton.setPosition(0, quickButton.getY() - mapButton.getHeight() - span);
		samePhoneButton.setPosition(0, mapButton.getY() - samePhoneButton.getHeight() - span);
		multiplayerButton.setPosition(0, samePhoneButton.getY() - multiplayerButton.getHeight() - span);

		// COPYRIGHTS
		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("kristy");
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_empty"));
		style.down = new TextureRegionDrawable(
			AssetsHandler.getInstance().findRegion("btn_empty_over"));
		style.font = bmpFont;
		style.disabledFontColor = Color.GRAY;
		style.fontColor = new Color(0.16862746f, 0.03529412f, 0.02745098f, 1f);

		ImageButton copyrightButton = new ImageButton(new TextureRegionDrawable(AssetsHandler
			.getInstance().findRegion("btn_copyright")),
			new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(
				"btn_copyright_over")));
		copyrightButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				// Both callbacks are cleared because this modal is shared with the exit dialog and
				// the quick-match help, whose callbacks would otherwise still be attached.
				mGenericModal.positiveCallback = null;
				mGenericModal.negativeCallback = null;
				mGenericModal.show(Tools.getString("modal_copyright_title"),
					Tools.getString("modal_copyright_body"), Tools.getString("ok"));
			}
		});
		copyrightButton.setName("copyright_button");
		copyrightButton.setTransform(true);
		// Anchored to the top-right corner by its scaled size; createGooglePlayButtons finds this
		// button by name and places its buttons below it.
		copyrightButton.setPosition(
			mStage.getWidth() - (copyrightButton.getWidth() * copyrightButton.getScaleX())
				- Tools.getScreenPixels(32.5f),
			mStage.getHeight() - (copyrightButton.getHeight() * copyrightButton.getScaleY())
				- Tools.getScreenPixels(20f));
		mStage.addActor(copyrightButton);

		Profile prof = Profile.getProfile();
		LogUtil.i("PROFILE: " + prof);
		// When no profile is stored yet, a new one is created before the constructor continues.
		if(prof == null) {
			Tools.createNewProfile();
		}

		if(Tools.isAndroid() || Tools.isDesktop()) {
			createGooglePlayButtons();
		}

		mAdGroup = new Group();

		ImageButton removeAdsImage = new ImageButton(new TextureRegionDrawable(AssetsHandler
			.getInstance().findRegion("remove_ads")),
			new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("remove_ads_over")));
		removeAdsImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playGenericClick();
				doInApp();
			}
		});
		// Pinned to the top-left corner of the stage.
		removeAdsImage.setPosition(0, mStage.getHeight() - removeAdsImage.getHeight());

		BitmapFont bmpFontLabel = AssetsHandler.getInstance().findBitmapFont("kristy");
		Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFontLabel, Color.WHITE);
		Label adsLabel = new Label(Tools.getString("ads"), lblStyle);
		adsLabel.setName("ads_label");

		adsLabel.setWrap(true);
		adsLabel.setFontScale(0.65f);
		adsLabel.setAlignment(Align.left);
		adsLabel.setWidth(removeAdsImage.getWidth());

		Group adsTextGroup = new Group();
		adsTextGroup.addActor(adsLabel);
		// The text group is added after the image, so it lies on top; disabling touch lets taps on
		// the text fall through to the remove-ads button.
		adsTextGroup.setTouchable(Touchable.disabled);
		// The label is offset 10 units right and 150 units up from the image's corner, and it
		// wraps at the image's width.
		adsTextGroup.setBounds(removeAdsImage.getX() + Tools.getScreenPixels(10f),
			removeAdsImage.getY() + Tools.getScreenPixels(150f),
			removeAdsImage.getWidth(),
			removeAdsImage.getHeight());

		mAdGroup.addActor(removeAdsImage);
		mAdGroup.addActor(adsTextGroup);

		mStage.addActor(mAdGroup);

		// Needs mAdGroup to exist, since it hides the panel straight away when a purchase is
		// already recorded.
		setupInApp();

		// The click listeners above refer to mGenericModal, which is only assigned here; this
		// works because a click cannot arrive before the constructor returns.
		mGenericModal = new GenericModal(mStage, null);
		mNotificationsBar = new NotificationsBar(mStage);
		mInappModal = new GenericModal(mStage, null);

		SoundsPlayer.getInstance().playMenuMusic();

		mLoadingModal = new LoadingModal(mStage);

		mNotifService = NotificationService.getInstance(mStage);
		// The notification service is bound to this stage; keyUp checks its modal first when the
		// back key is pressed.
		mNotifService.proccessNotificationMessage();
	}

	private void doLiveClick() {
		User user = User.getInstance();
		CPU opponent = CPU.getInstance();
		// Same-phone matches take the player's own rounds and shoot settings and open a LIVE
		// GameplayScreen after pausing the menu music.
		GameData data = new GameData();
		data.rounds = user.profile.rounds;
		data.shoot = user.profile.shoot;
		// A copy, so these values stay out of the GENERIC boss that quick matches and the map use.
		data.boss = Boss.map.get(Boss.Type.GENERIC).copy();
		// These overrides change only the copy taken above.
		data.boss.dodge = 0;
		data.boss.miss = 0;
		data.boss.bloodDelay = 3;
		SoundsPlayer.getInstance().pauseMenuMusic();
		ScreenManager.getInstance().pushScreen(
			new GameplayScreen(Mode.LIVE, data, user, opponent, true));
	}

	private void doInApp() {
		// iOS skips the connectivity check and goes straight to the billing check; on other
		// platforms a missing connection stops here with a notification.
		if(!Tools.isIOS() && !ScreenManager.getPlatformUtils().hasInternetConnection()) {
			new NotificationsBar(mStage).show(Tools.getString("modal_no_conection_title"), true);
		} else {

			// Billing support decides which platform modal opens; without it only an error
			// notification is shown.
			boolean isBillingSupported = ScreenManager.getPlatformUtils().isBillingSupported();
			if(isBillingSupported) {
				if(Tools.isIOS()) {
					showIOSInappModal();
				} else {
					showAndroidInappModal();
				}

			} else {
				new NotificationsBar(mStage).show(Tools.getString("billing_error"), true);
			}
		}
	}

	/**
	 * Dims the like button to half alpha while the purchase prompt is open; OK closes the modal,
	 * requests the purchase and restores full alpha, and if the request throws, an error
	 * notification is shown and the method returns without that alpha change.
	 */
	private void showAndroidInappModal() {
		Callback<Object> dialogCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				mInappModal.close();
				try {
					ScreenManager.getPlatformUtils().requestPurchase();
				} catch(Exception e) {
					LogUtil.e(e);
					new NotificationsBar(mStage).show(Tools.getString("billing_error"));
					return;
				}
				ScreenManager.getHandler().alphaLikeButton(1.0f);
			}
		};
		mInappModal.positiveCallback = dialogCallback;
		mInappModal.negativeCallback = null;
		String title = Tools.getString("modal_purchase_title");
		String body = Tools.getString("modal_purchase_body");
		ScreenManager.getHandler().alphaLikeButton(0.5f);
		mInappModal.show(title, body, Tools.getString("ok"), Tools.getString("cancel"));
	}

	/**
	 * A fresh modal with three actions: the positive one requests a purchase, the middle one
	 * restores earlier purchases, and the negative one only closes it; billing exceptions end in a
	 * notification on the shared bar.
	 */
	private void showIOSInappModal() {
		mIOSInappModal = new IOSInappModal(mStage);
		mIOSInappModal.positiveCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				mIOSInappModal.close();
				try {
					ScreenManager.getPlatformUtils().requestPurchase();
				} catch(Exception e) {
					LogUtil.e(e);
					mNotificationsBar.show(Tools.getString("billing_error"));
				}
			}
		};
		mIOSInappModal.middleCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				mIOSInappModal.close();
				try {
					ScreenManager.getPlatformUtils().restorePurchase();
				} catch(Exception e) {
					mNotificationsBar.show(Tools.getString("billing_error"));
				}
			}
		};
		mIOSInappModal.negativeCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				mIOSInappModal.close();
			}
		};
		mIOSInappModal.show();
	}

	private void setupInApp() {
		// Amazon and desktop builds return here, so no purchase callback is registered and the ad
		// panel's visibility is not changed.
		if(Tools.isAmazon() || Tools.isDesktop()) return;

		// A purchase already recorded hides the ad panel at start-up.
		if(Tools.hasPurchased()) {
			mAdGroup.setVisible(false);
		}

		// Results from the platform billing flow arrive here; the loading modal is closed first,
		// whatever the outcome.
		Callback<Object> inAppCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				mLoadingModal.close();
				LogUtil.i("IN APP CALLBACK: " + callbackValue);
				// The value must be an InApp: the cast fails for any other type, and a null value
				// makes the switch throw.
				InApp inAppEnum = (InApp)callbackValue;
				switch(inAppEnum) {
				case ERROR:
				case CANCEL:
					new NotificationsBar(mStage).show(Tools.getString("transaction_failed"), true);
					break;
				case ALREADY_PURCHASED:
				case RESTORE:
					restorePremium();
					break;
				// A new purchase shows the purchase modal through updateToPremium and then also
				// runs restorePremium, which writes the same preference again and hides the panel.
				case PURCHASE:
					updateToPremium();
					restorePremium();
					break;
				default:
					break;
				}
			}
		};
		ScreenManager.getPlatformUtils().setInAppCallback(inAppCallback);
	}

	/**
	 * Records the purchase by storing the MD5 of a fixed literal under prefs_purchased, or the
	 * literal itself when MD5 returns null, then hides the ad panel without showing anything.
	 */
	private void restorePremium() {
		String hash = Tools.MD5("1912");
		if(hash == null) {
			hash = "1912";
		}
		Tools.savePreference("prefs_purchased", hash);
		mAdGroup.setVisible(false);
	}

	/**
	 * Writes the same preference as restorePremium, then reuses mInappModal with a single OK
	 * button whose callback only closes it.
	 */
	private void updateToPremium() {
		String hash = Tools.MD5("1912");
		if(hash == null) {
			hash = "1912";
		}
		Tools.savePreference("prefs_purchased", hash);
		mInappModal.positiveCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				mInappModal.close();
			}
		};
		mInappModal.show(Tools.getString("modal_purchase_exit_title"),
			Tools.getString("modal_purchase_exit_body"),
			Tools.getString("ok"));
		mAdGroup.setVisible(false);
	}

	private void createGooglePlayButtons() {

		ImageButton btnCopy = mStage.getRoot().findActor("copyright_button");

		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("kristy");
		ImageTextButton.ImageTextButtonStyle imgTextButtonStyle = new ImageTextButton.ImageTextButtonStyle(
			new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_gplay")),
			new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_gplay_feed")),
			null, bmpFont);
		imgTextButtonStyle.fontColor = new Color(0.654902f, 0.32156864f, 0.14901961f, 1.000f);

		// Starts with empty text; updateGooglePlayButtons at the end of this method sets the
		// sign-in or sign-out label.
		ImageTextButton btnGooglePlay = new ImageTextButton("", imgTextButtonStyle);
		btnGooglePlay.setName("btn_gplay");

		// A top pad of 125 units and a right pad of 10 units move the label lower inside the
		// button, below its image.
		btnGooglePlay.getLabelCell().pad(Tools.getScreenPixels(125f),
			0,
			0,
			Tools.getScreenPixels(10f));

		btnGooglePlay.setPosition(mStage.getWidth() - btnGooglePlay.getWidth()
			- Tools.getScreenPixels(20f),
			btnCopy.getY() - btnGooglePlay.getHeight() - Tools.getScreenPixels(20f));

		btnGooglePlay.getLabel().setFontScale(.4f);
		btnGooglePlay.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				clickGooglePlayButton();
			}

		});

		mStage.addActor(btnGooglePlay);

		ImageButton btnAchivements = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_gachi")),
			new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_gachi_feed")));
		btnAchivements.setName("btn_gachi");
		// The achievements button sits 15 units right of the sign-in button's left edge and 50
		// units below it.
		btnAchivements.setPosition(btnGooglePlay.getX() + Tools.getScreenPixels(15f), btnGooglePlay.getY() - btnAchivements.getHeight() - Tools.getScreenPixels(50f));

		btnAchivements.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ScreenManager.getPlatformUtils().getAchievementManager().showAchivements();
			}
		});

		mStage.addActor(btnAchivements);

		updateGooglePlayButtons();

	}

	/**
	 * Only updates labels and visibility; it needs both buttons added by createGooglePlayButtons,
	 * which runs only on Android and desktop, and updateLanguageMenu calls it under that same
	 * check.
	 */
	public void updateGooglePlayButtons() {

		LogUtil.i("updateGooglePlayButtons");

		ImageTextButton btnGooglePlay = mStage.getRoot()
			.findActor("btn_gplay");
		ImageButton btnAchivements = mStage.getRoot().findActor("btn_gachi");

		// Desktop always counts as signed out, so there the button offers sign-in and the
		// achievements button stays hidden.
		if(!Tools.isDesktop() && ScreenManager.getPlatformUtils().getAchievementManager().isSignIn()) {
			LogUtil.i("isSignIn()");
			String strSignOut = Tools.getString("menu_gplay_signout");
			btnGooglePlay.setText(strSignOut);
			btnAchivements.setVisible(true);
		} else {
			LogUtil.i("NOT isSignIn()");
			String strSignIn = Tools.getString("menu_gplay_signin");
			btnGooglePlay.setText(strSignIn);
			btnAchivements.setVisible(false);
		}
	}

	/**
	 * Sign-in changes no UI here, so the label follows on the next updateGooglePlayButtons call,
	 * such as the one from show(); sign-out updates the buttons at once through signOutGooglePlay.
	 */
	private void clickGooglePlayButton() {
		AchievementManager aManager = ScreenManager.getPlatformUtils().getAchievementManager();
		if(!aManager.isSignIn()) {
			aManager.signIn();
		} else {
			aManager.signOut();
			signOutGooglePlay();
		}
	}

	private void signOutGooglePlay() {

		// Clears the stored sign-in flag and sets the same state that updateGooglePlayButtons
		// shows when signed out.
		Tools.setPreferenceBool("key_gplaysign", false) ;

		ImageTextButton btnGooglePlay = mStage.getRoot().findActor(
			"btn_gplay");
		ImageButton btnAchivements = mStage.getRoot().findActor("btn_gachi");

		btnGooglePlay.setText(Tools.getString("menu_gplay_signin"));
		btnAchivements.setVisible(false);

	}

	protected void doMultiplayerClick() {
		// Only the LOGGED_OUT mode opens the login flow; any other mode, null included, goes
		// straight to the multiplayer menu.
		boolean loggedOut = LoginMode.LOGGED_OUT.equals(Tools.getLoginMode());
		if(loggedOut) {
			showLoginModal();
		} else {
			ScreenManager.getInstance().pushScreen(new MultiplayerMenuScreen());
		}
	}

	private void showLoginModal() {
		// Fresh modals on each call replace the fields that keyUp tests and that the login flow
		// uses.
		mEmailModal = new EmailModal(mStage);
		mLoginModal = new LoginModal(mStage);
		mEndLoginCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				// A user id of 0 signals a failed login; any other value, null included, opens the
				// multiplayer menu.
				Long userId = (Long)callbackValue;
				if(Long.valueOf(0).equals(userId)) {
					mLoadingModal.close();
					mNotificationsBar.show(Tools.getString("generic_error"), true);
				} else {
					ScreenManager.getInstance().pushScreen(new MultiplayerMenuScreen());
				}
			}
		};
		mLoginModal.noConnectionCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				mLoginModal.close();
				new NotificationsBar(mStage).show(Tools.getString("no_internet_connection"), true);
			}
		};
		Callback<Object> fbCallback = new Callback<Object>() {

			@Override
			public void onCallback(Object callbackValue) {

				// The result code is compared with the IFacebook constants; a code matching none
				// of the three is ignored.
				int result = (Integer)callbackValue;

				if(result == IFacebook.LOGGED_IN.intValue()) {
					// A successful login continues the login flow with mEndLoginCallback, which
					// ends in the multiplayer menu or the error notification.
					LoginUtils.loginMode = LoginMode.FACEBOOK;
					LoginUtils.doResume(mLoadingModal, mEndLoginCallback);
				} else if(result == IFacebook.LOGGED_OUT.intValue()) {
					new NotificationsBar(mStage).show(Tools.getString("logout_successful"), true);
				} else if(result == IFacebook.ERROR.intValue()) {
					new NotificationsBar(mStage).show(Tools.getString("generic_error"), true);
				}
			}
		};
		ScreenManager.getFacebook().setCallback(fbCallback);
		LoginUtils.stage = mStage;
		LoginUtils.showLoginModal(mLoadingModal, mLoginModal, mEmailModal, mEndLoginCallback);
	}

	private void showExitDialog() {

		// Only the positive callback is set; OK closes the modal and quits through the platform
		// utilities.
		mGenericModal.positiveCallback = new Callback<Object>() {
			@Override
			public void onCallback(Object callbackValue) {
				mGenericModal.close();
				exitGame();
			}
		};

		String title = Tools.getString("exit");
		String body = Tools.getString("modal_exit_body");

		mGenericModal.show(title, body, Tools.getString("ok"), Tools.getString("cancel"));
	}

	private void exitGame() {
		ScreenManager.getPlatformUtils().exitGame();
	}

	private void showPlayButtons() {
		// Both columns animate for 0.5 seconds with exp10Out: the main column moves fully past the
		// left edge while the play column moves to the centred X that the main column had.
		mMainButtonsGroup.addAction(Actions.moveTo(-mMainButtonsGroup.getWidth() * scale,
			mMainButtonsGroup.getY(),
			.5f, Interpolation.exp10Out));
		mPlayButtonsGroup.addAction(Actions.moveTo(mStage.getWidth() / 2 - (mPlayButton.getWidth() * scale) / 2,
			mPlayButtonsGroup.getY(), .5f, Interpolation.exp10Out));

		mShowingPlay = true;
	}

	protected void hidePlayGroup() {

		// Reverses showPlayButtons: the main column returns to the centre, and the play column
		// moves to the stage width plus its own width, further right than its starting X at the
		// stage width.
		mMainButtonsGroup.addAction(Actions.moveTo(mStage.getWidth() / 2 - (mPlayButton.getWidth() * scale) / 2,
			mMainButtonsGroup.getY(),
			.5f, Interpolation.exp10Out));
		mPlayButtonsGroup.addAction(Actions.moveTo(mStage.getWidth() + mPlayButtonsGroup.getWidth() * scale,
			mPlayButtonsGroup.getY(), .5f, Interpolation.exp10Out));

		mShowingPlay = false;
	}

	/**
	 * Quick matches use the quick-match difficulty and a random avatar; unlike doLiveClick, no
	 * copy is taken, so the avatar is written onto the GENERIC boss object held in Boss.map.
	 */
	private void doSingleClick() {
		User user = User.getInstance();
		CPU opponent = CPU.getInstance();
		SoundsPlayer.getInstance().pauseMenuMusic();
		GameData data = new GameData();
		data.difficulty = Tools.getQuickMatchDifficulty();
		data.shoot = user.profile.shoot;
		data.boss = Boss.map.get(Boss.Type.GENERIC);
		data.boss.avatar = Tools.getRandomAvatar();
		data.rounds = user.profile.rounds;
		ScreenManager.getInstance().pushScreen(
			new GameplayScreen(Mode.EXHIBITION, data, user, opponent, true));
	}

	@Override
	public void render(float delta) {

		// Clears only the colour buffer, then advances and draws the stage before the base screen
		// renders.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		mStage.act(delta);
		mStage.draw();

		super.render(delta);
	}

	@Override
	public void show() {
		// The stage comes first in the multiplexer, so it receives touches before this screen,
		// which only reacts in keyUp.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		// Resets the static login state each time the menu becomes visible.
		LoginUtils.loginMode = null;
		LoginUtils.loginAction = false;
		// The flag is cleared before the music restarts, so the restart happens once for each
		// return flagged this way.
		if(ScreenManager.getInstance().resumeFromInterAd) {
			ScreenManager.getInstance().resumeFromInterAd = false;
			SoundsPlayer.getInstance().playMenuMusic();
		}
		// Refreshes the sound icon and all button texts, so a sound or language change made on
		// another screen shows when the menu returns.
		updateSoundButton();
		updateLanguageMenu();
	}

	private void updateLanguageMenu() {
		// MAIN
		TextButton prof = mMainButtonsGroup.findActor("button_profile");
		prof.setText(Tools.getString("profile").toUpperCase());
		TextButton play = mMainButtonsGroup.findActor("button_play");
		play.setText(Tools.getString("play").toUpperCase());
		TextButton help = mMainButtonsGroup.findActor("button_help");
		help.setText(Tools.getString("help").toUpperCase());

		// PLAY
		TextButton quick = mPlayButtonsGroup.findActor("button_quick");
		quick.setText(Tools.getString("fast_match").toUpperCase());
		TextButton map = mPlayButtonsGroup.findActor("button_map");
		map.setText(Tools.getString("map").toUpperCase());
		TextButton samePhone = mPlayButtonsGroup.findActor("button_same_phone");
		samePhone.setText(Tools.getString("same_phone").toUpperCase());
		TextButton multiplayer = mPlayButtonsGroup.findActor("button_multiplayer");
		multiplayer.setText(Tools.getString("multiplayer").toUpperCase());

		// AD
		Label ad = mAdGroup.findActor("ads_label");
		ad.setText(Tools.getString("ads"));

		if(Tools.isAndroid() || Tools.isDesktop()) {
			updateGooglePlayButtons();
		}
	}

	/**
	 * Rebuilds the button style from the current sound state: the same region serves as both the
	 * up and the down image, and the background drawables are null.
	 */
	private void updateSoundButton() {

		SoundsPlayer.SoundsState soundsState = SoundsPlayer.getInstance().getState();

		String soundsStateRegion = "btn_menu_sound_" + soundsState.toString().toLowerCase();
		Drawable down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(
			soundsStateRegion));
		Drawable up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(
			soundsStateRegion));
		mBtnSound.setStyle(new ImageButton.ImageButtonStyle(null, null, null, up, down, null));

	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void dispose() {
		// Only the stage is disposed here.
		mStage.dispose();
	}

	@Override
	public void resume() {
		super.resume();
		// On every resume LoginUtils.doResume receives the loading modal and mEndLoginCallback,
		// which is null until showLoginModal has run.
		LoginUtils.doResume(mLoadingModal, mEndLoginCallback);
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		boolean handled = false;
		// Only the back key is handled; every other key returns false.
		switch(keycode) {
		case Keys.BACK:

			// BACKBUTTON MODALS

			handled = true;
			// A showing notification modal that is not cancelable swallows the back key and stays
			// open.
			if(mNotifService != null
				&& mNotifService.getModal() != null
				&& mNotifService.getModal().isShowing()
				&& !mNotifService.getModal().isCancelable()) {
				break;
			}
			// Otherwise the first showing modal in this order is closed: notification, generic,
			// in-app, login, email; with none open, the exit dialog is shown and the key is
			// reported as unhandled.
			if(mNotifService != null
				&& mNotifService.getModal() != null
				&& mNotifService.getModal().isShowing()) {
				mNotifService.getModal().close();
			} else if(mGenericModal.isShowing()) {
				mGenericModal.close();
			} else if(mInappModal.isShowing()) {
				mInappModal.close();
			} else if(mLoginModal != null && mLoginModal.isShowing()) {
				mLoginModal.close();
			} else if(mEmailModal != null && mEmailModal.isShowing()) {
				mEmailModal.close();
			} else {
				showExitDialog();
				handled = false;
			}
			break;
		}
		return handled;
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

}
