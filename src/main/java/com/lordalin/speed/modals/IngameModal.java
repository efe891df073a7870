/*
 * Builds a result dialog once in the constructor, hidden, and then fills and shows it for each
 * round or match result. The dialog has a half-transparent full-stage dimmer and a centred panel,
 * and show() finds each part of the panel by the actor name given in the constructor. show() reads
 * a Match, sets names, capped win counts, title, winner and loser markers, avatars, buttons and
 * sounds, and updates achievements and a stored multiplayer win streak. Each button either runs
 * its public callback or, when that callback is null, calls close(). For a multiplayer end of
 * round, a Timer presses the positive button by itself after a countdown.
 */
package com.lordalin.speed.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.speed.model.Match;
import com.lordalin.speed.model.User;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AchievementManager;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.Tools;

/**
 * In-game modal showing round and match results for both players.
 */
public class IngameModal {

	/**
	 * Countdown length in seconds for the automatic close. The timer task runs at once and then
	 * once per second, so with 5 it fires at roughly t=5 s, on its sixth run.
	 */
	private static final int END_OF_ROUND_MODAL_TIME = 5;

	/**
	 * Callback for when the positive button is clicked.
	 */
	public Callback<Object> positiveCallback;

	/**
	 * Callback for when the negative button is clicked.
	 */
	public Callback<Object> negativeCallback;

	/**
	 * Both buttons are placed in show(), not here, because where they sit depends on whether a
	 * negative text is given.
	 */
	private TextButton mPositiveButton;
	private final TextButton mNegativeButton;

	/**
	 * Panel the size of the background image, centred on the stage; show() looks up its children
	 * by name.
	 */
	private Group mModal;

	private Stage mStage;
	/**
	 * Holds the dimmer and the panel; this group is what is shown, hidden and brought to the
	 * front.
	 */
	private Group mModalGroup;

	/**
	 * Title label.
	 */
	private Label mLabelTitle;

	/**
	 * Is the modal cancelable
	 */
	private boolean mCancelable;

	/**
	 * Is the modal currently showing.
	 */
	private boolean mIsShowing;
	/**
	 * Type passed to the last show(); isEndOfRoundShowing reads it together with mIsShowing.
	 */
	private Type mType;
	/**
	 * Created only by startTimer; both close() and the positive action stop it when it is not
	 * null.
	 */
	private Timer mTimer;
	/**
	 * Decremented once per timer tick; the positive action fires on the tick where it reads 0.
	 */
	private int mRemainingTime;

	public enum Type {END_OF_ROUND, END_OF_MATCH, BEGIN_OF_MATCH}

	/**
	 * Builds the whole modal hidden. show() later finds its parts by the names set here, so a
	 * renamed actor makes the matching findActor in show() come back null.
	 */
	public IngameModal(Stage pStage, Group group) {
		mStage = pStage;

		// The background region's size decides the panel's size, so the centring below uses it:
		// for example, a stage 800 wide and an image 600 wide give modalX = 100.
		Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_bkg"));

		float modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
		float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;

		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mBkgImage.getWidth());
		mModal.setHeight(mBkgImage.getHeight());
		mModal.addActor(mBkgImage);

		Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("winslett_bold"), Color.WHITE);
		mLabelTitle = new Label("", lblStyleTitle);
		// top label alignment, centered lines
		mLabelTitle.setAlignment(Align.top, Align.center);
		// The title spans the whole panel, and its top alignment keeps the text near the top edge;
		// wrap lets long titles break onto centred lines.
		mLabelTitle.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(45), mModal.getWidth(), mModal.getHeight());
		mLabelTitle.setWrap(true);
		mLabelTitle.setTouchable(Touchable.disabled);

		BitmapFont bmpFontLight = AssetsHandler.getInstance().findBitmapFont("kristy");

		mModal.addActor(mLabelTitle);

		TextButton.TextButtonStyle style = Tools.getGenericModalPositiveButtonStyle();
		mPositiveButton = new TextButton("", style);
		mPositiveButton.getLabel().setFontScale(.85f);
		mPositiveButton.padRight(Tools.getScreenPixels(5));
		// Clicks go through doButtonPositiveClicked, so a click and the timer share one path,
		// including the mIsShowing guard.
		mPositiveButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				doButtonPositiveClicked();
			}
		});
		mModal.addActor(mPositiveButton);

		mNegativeButton = new TextButton("", Tools.getGenericModalNegativeButtonStyle());
		mNegativeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// With no callback the button just closes; with a callback set, closing is left to
				// that callback.
				if (negativeCallback == null) {
					close();
				} else {
					negativeCallback.onCallback(null);
				}
			}
		});
		mNegativeButton.getLabel().setFontScale(.85f);
		mNegativeButton.padRight(Tools.getScreenPixels(5));
		// This position only applies until show(), which either repositions this button or hides
		// it.
		mNegativeButton.setPosition(mModal.getWidth() / 2 - mNegativeButton.getWidth() / 2, -Tools.getScreenPixels(20));
		mNegativeButton.setVisible(false);
		mModal.addActor(mNegativeButton);

		Image guns = new Image(AssetsHandler.getInstance().findRegion("modal_guns"));
		guns.setPosition(mModal.getWidth() / 2 - guns.getWidth() / 2, mModal.getHeight() - Tools.getScreenPixels(62));
		mModal.addActor(guns);

		// User

		Group userGroup = new Group();

		// The user frame's right edge sits 45 screen pixels left of the panel's centre; the
		// opponent frame mirrors it 45 pixels to the right.
		Image userFrame = new Image(AssetsHandler.getInstance().findRegion("modal_user_frame"));
		userFrame.setPosition(mModal.getWidth() / 2 - userFrame.getWidth() - Tools.getScreenPixels(45),
				mModal.getHeight() / 2 - userFrame.getHeight() / 2 + Tools.getScreenPixels(50));

		// glow behind avatar
		Image userGlow = new Image(AssetsHandler.getInstance().findRegion("modal_user_frame_glow"));
		// The glow and the bullet holes are each centred on the frame, so all three share one
		// centre point.
		userGlow.setPosition(userFrame.getX() + userFrame.getWidth() / 2 - userGlow.getWidth() / 2, userFrame.getY() + userFrame.getHeight() / 2 - userGlow.getHeight() / 2);
		userGlow.setName("user_glow");

		// bullets
		Image userBullets = new Image(AssetsHandler.getInstance().findRegion("modal_user_frame_holes"));
		userBullets.setName("user_bullets");
		userBullets.setPosition(userFrame.getX() + userFrame.getWidth() / 2 - userBullets.getWidth() / 2, userFrame.getY()
				+ userFrame.getHeight() / 2 - userBullets.getHeight() / 2);

		Image userAvatar = new Image(AssetsHandler.getInstance().findRegion("avatar_m-1"));
		userAvatar.setName("user_avatar");
		userAvatar.setScale(1.4f);
		// setScale does not change getWidth/getHeight, so the scaled size is worked out by hand to
		// centre the avatar; the vertical term also uses getScaleX, which equals the Y scale here
		// because the scale is uniform (1.4).
		userAvatar.setPosition(userFrame.getX() + userFrame.getWidth() / 2 - userAvatar.getWidth() * userAvatar.getScaleX() / 2 - Tools.getScreenPixels(0),
				userFrame.getY() + userFrame.getHeight() / 2 - userAvatar.getHeight() * userAvatar.getScaleX() / 2 + Tools.getScreenPixels(6));

		userBullets.setVisible(false);
		userGlow.setVisible(false);

		// Add order is draw order: glow behind the avatar, frame over the avatar, bullet holes on
		// top.
		userGroup.addActor(userGlow);
		userGroup.addActor(userAvatar);
		userGroup.addActor(userFrame);
		userGroup.addActor(userBullets);

    /* Names */
		Label.LabelStyle styleName = new Label.LabelStyle(bmpFontLight, Color.WHITE);
		Label.LabelStyle styleRound = new Label.LabelStyle(bmpFontLight, new Color(0.92156863f, 0.79607844f, 0.2901961f, 1));

		// Placeholder text; show() always overwrites both names and both round counts.
		Label labelUserName = new Label("Jugador 1", styleName);
		labelUserName.setName("label_name_user");
		// bottom alignment
		labelUserName.setAlignment(Align.bottom);
		labelUserName.setEllipsis(true);
		labelUserName.setFontScale(.90f);
		labelUserName.setTouchable(Touchable.disabled);
		// The name box is 15 pixels wider than the frame on each side and sits 65 pixels lower,
		// bottom-aligned; ellipsis cuts long names instead of wrapping them.
		labelUserName.setBounds(userFrame.getX() - Tools.getScreenPixels(15), userFrame.getY() - Tools.getScreenPixels(65), userFrame.getWidth() + Tools.getScreenPixels(30), userFrame.getHeight());

		Label labelUserRound = new Label("1/2", styleRound);
		labelUserRound.setName("label_round_user");
		labelUserRound.setAlignment(Align.bottom);
		labelUserRound.setWrap(true);
		labelUserRound.setFontScale(.80f);
		labelUserRound.setTouchable(Touchable.disabled);
		// Same width as the frame and 125 pixels below it, so the round count is drawn under the
		// name.
		labelUserRound.setBounds(userFrame.getX(), userFrame.getY() - Tools.getScreenPixels(125), userFrame.getWidth(), userFrame.getHeight());

		userGroup.addActor(labelUserName);
		userGroup.addActor(labelUserRound);

		mModal.addActor(userGroup);

		// Opponent
		Group opponentGroup = new Group();

		Image opponentFrame = new Image(AssetsHandler.getInstance().findRegion("modal_user_frame"));
		opponentFrame.setPosition(mModal.getWidth() / 2 + Tools.getScreenPixels(45), mModal.getHeight() / 2 - opponentFrame.getHeight() / 2 + Tools.getScreenPixels(50));

		// glow behind avatar
		Image opponentGlow = new Image(AssetsHandler.getInstance().findRegion("modal_user_frame_glow"));
		// The vertical position comes from the user frame, which sits at the same height as the
		// opponent frame because both use the same region and the same y formula.
		opponentGlow.setPosition(opponentFrame.getX() + opponentFrame.getWidth() / 2 - opponentGlow.getWidth() / 2,
				userFrame.getY() + userFrame.getHeight() / 2 - opponentGlow.getHeight() / 2);
		opponentGlow.setName("opponent_glow");

		// bullets
		Image opponentBullets = new Image(AssetsHandler.getInstance().findRegion("modal_user_frame_holes"));
		opponentBullets.setName("opponent_bullets");
		opponentBullets.setPosition(opponentFrame.getX() + opponentFrame.getWidth() / 2 - opponentBullets.getWidth() / 2, opponentFrame.getY() + opponentFrame.getHeight() / 2
				- opponentBullets.getHeight() / 2);

		// avatar
		Image opponentAvatar = new Image(AssetsHandler.getInstance().findRegion("avatar_m-1"));
		opponentAvatar.setName("opponent_avatar");
		opponentAvatar.setScale(1.4f);
		opponentAvatar.setPosition(opponentFrame.getX() + opponentFrame.getWidth() / 2 - opponentAvatar.getWidth() * opponentAvatar.getScaleX() / 2 - Tools.getScreenPixels(0),
				opponentFrame.getY() + opponentFrame.getHeight() / 2 - opponentAvatar.getHeight() * opponentAvatar.getScaleX() / 2 + Tools.getScreenPixels(6));

		opponentBullets.setVisible(false);
		opponentGlow.setVisible(false);

		opponentGroup.addActor(opponentGlow);
		opponentGroup.addActor(opponentAvatar);
		opponentGroup.addActor(opponentFrame);
		opponentGroup.addActor(opponentBullets);

    /* Names */
		Label labelOpponentName = new Label("Jugador 2", styleName);
		labelOpponentName.setName("label_name_opponent");
		labelOpponentName.setAlignment(Align.bottom);
		labelOpponentName.setEllipsis(true);
		labelOpponentName.setFontScale(.90f);
		labelOpponentName.setTouchable(Touchable.disabled);
		labelOpponentName.setBounds(opponentFrame.getX() - Tools.getScreenPixels(15), opponentFrame.getY() - Tools.getScreenPixels(65), opponentFrame.getWidth() + Tools.getScreenPixels(30),
				opponentFrame.getHeight());

		Label labelOpponentRound = new Label("0/2", styleRound);
		labelOpponentRound.setName("label_round_opponent");
		labelOpponentRound.setAlignment(Align.bottom);
		labelOpponentRound.setWrap(true);
		labelOpponentRound.setFontScale(.80f);
		labelOpponentRound.setTouchable(Touchable.disabled);
		labelOpponentRound.setBounds(opponentFrame.getX(), opponentFrame.getY() - Tools.getScreenPixels(125), opponentFrame.getWidth(), opponentFrame.getHeight());

		opponentGroup.addActor(labelOpponentName);
		opponentGroup.addActor(labelOpponentRound);

		mModal.addActor(opponentGroup);

		// Shown only when the user loses a match; show() toggles it by its name.
		Group groupBlood = new Group();
		groupBlood.setName("group_blood");

		Image blood = new Image(AssetsHandler.getInstance().findRegion("modal_blood-1"));
		blood.setPosition(-Tools.getScreenPixels(15), mModal.getHeight() - blood.getHeight() + Tools.getScreenPixels(3));
		groupBlood.addActor(blood);
		Image blood2 = new Image(AssetsHandler.getInstance().findRegion("modal_blood-2"));
		blood2.setPosition(mModal.getWidth() - blood2.getWidth() - Tools.getScreenPixels(10), mModal.getHeight() - blood2.getHeight() + Tools.getScreenPixels(3));
		groupBlood.addActor(blood2);
		groupBlood.setVisible(false);
		mModal.addActor(groupBlood);

		Image star = new Image(AssetsHandler.getInstance().findRegion("modal_star"));
		// Partly hangs off the panel's left edge; shown only when the user wins the match.
		star.setPosition(-star.getWidth() / 3 + Tools.getScreenPixels(25), mModal.getHeight() - star.getHeight() / 2 - Tools.getScreenPixels(70));
		star.setName("star");
		star.setVisible(false);
		mModal.addActor(star);

		// Added first, so it is drawn behind the panel and darkens the whole stage at 50% black.
		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, .5f));

		mModalGroup = new Group();
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		mModalGroup.setVisible(false);

		mCancelable = true;

		mModalGroup.setName("generic_modal");

		// With a null group the dialog goes straight onto the stage root; otherwise it becomes a
		// child of the given group.
		if (group == null) {
			mStage.addActor(mModalGroup);
		} else {
			group.addActor(mModalGroup);
		}
	}

	/* Modal showing */
	public void show(Match pMatch, Type type, String posText, String negText) {
		User winner = pMatch.getWinner();
		mType = type;

		// Each lookup depends on a name set in the constructor; a renamed actor makes it null, and
		// the first call on it then throws.
		Image userGlow = mModal.findActor("user_glow");
		Image userBullets = mModal.findActor("user_bullets");

		Image oppGlow = mModal.findActor("opponent_glow");
		Image oppBullets = mModal.findActor("opponent_bullets");

		Label labelName = mModal.findActor("label_name_user");
		labelName.setText(pMatch.user.profile.getFirstName());

		Label labelRound = mModal.findActor("label_round_user");
		// Caps the shown count at maxWins, so 3 wins with maxWins 2 reads "2/2".
		int userWins = pMatch.user.wins > pMatch.maxWins ? pMatch.maxWins : pMatch.user.wins;
		labelRound.setText(userWins + "/" + pMatch.maxWins);

		Label labelNameOpp = mModal.findActor("label_name_opponent");
		labelNameOpp.setText(pMatch.opponent.profile.getFirstName());

		Label labelRoundOpp = mModal.findActor("label_round_opponent");
		int oppWins = pMatch.opponent.wins > pMatch.maxWins ? pMatch.maxWins : pMatch.opponent.wins;
		labelRoundOpp.setText(oppWins + "/" + pMatch.maxWins);

		String titleText = "";

		Image star = mModal.findActor("star");
		Group blood = mModal.findActor("group_blood");

		// Title
		if (Type.END_OF_ROUND.equals(type)) {
			// Final round?
			if (pMatch.gameData.rounds - 1 == pMatch.user.wins && pMatch.gameData.rounds - 1 == pMatch.opponent.wins) {
				titleText = Tools.getString("final_round");
			} else {
				int played = pMatch.user.wins + pMatch.opponent.wins;
				int nextRound = played + 1;
				titleText = Tools.getString("round_num", nextRound);
			}
			star.setVisible(false);
			blood.setVisible(false);
			// Three shots at 0, 0.3 and 0.9 s, because playShotSequenceSound lets its delays add
			// up.
			playShotSequenceSound(3);

		} else if (Type.END_OF_MATCH.equals(type)) {
			// User won
			if (pMatch.user.equals(winner)) {
				titleText = Tools.getString("you_won");
				star.setVisible(true);
				blood.setVisible(false);
				Tools.playSound("yeehaw");
				playShotSequenceSound(4);
			} else {
				titleText = Tools.getString("you_lost");
				playLostSound();
				star.setVisible(false);
				blood.setVisible(true);
			}
		} else {
			// Every other type, which with this enum is BEGIN_OF_MATCH, is titled round 1; star
			// and blood keep whatever visibility they had before.
			titleText = Tools.getString("round_num", 1);
		}

		mLabelTitle.setText(titleText);

		// User won?
		if (Type.BEGIN_OF_MATCH.equals(type)) {
			userGlow.setVisible(false);
			userBullets.setVisible(false);
			oppGlow.setVisible(false);
			oppBullets.setVisible(false);
		} else if (pMatch.user.equals(winner)) {
			userGlow.setVisible(true);
			userBullets.setVisible(false);
			oppGlow.setVisible(false);
			oppBullets.setVisible(true);
		} else {
			userGlow.setVisible(false);
			userBullets.setVisible(true);
			oppGlow.setVisible(true);
			oppBullets.setVisible(false);
		}

		// achievements
		checkAchievements(pMatch);

		/* Set up portrait images */
		Image oppAvatar = mModal.findActor("opponent_avatar");

		String avatar;

		// In multiplayer the opponent's picture comes from their profile; otherwise it comes from
		// the game data's boss.
		if (Tools.isMultiplayer(pMatch.mode)) {
			avatar = pMatch.opponent.profile.getAvatar();
		} else {
			avatar = pMatch.gameData.boss.avatar;
		}

		// In map mode the opponent label shows the level boss's name instead of the profile first
		// name set earlier.
		if (Tools.isMap(pMatch.mode)) {
			labelNameOpp.setText(pMatch.gameData.level.boss.name);
		}

		// A new drawable is built from the atlas region each time, replacing the previous avatar.
		oppAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(AssetsHandler.getInstance().findRegion(avatar))));

		Image userAvatar = mModal.findActor("user_avatar");
		userAvatar.setDrawable(new TextureRegionDrawable(new TextureRegion(AssetsHandler.getInstance().findRegion(pMatch.user.profile.getAvatar()))));

		// Hands the same Image to Tools.loadFacebookImage with the shared image cache; the atlas
		// avatar set just above is what shows unless that call replaces it.
		if (pMatch.opponent.profile.hasFacebook()) {
			Tools.loadFacebookImage(pMatch.opponent.profile.facebookId, oppAvatar, LocalCache.imagesCache);
		}

		if (pMatch.user.profile.hasFacebook()) {
			Tools.loadFacebookImage(pMatch.user.profile.facebookId, userAvatar, LocalCache.imagesCache);
		}

		mPositiveButton.setText(posText);

		// With two buttons, the positive one sits left of centre and the negative one right of
		// centre at the same height; with one button, the positive one is centred and nudged 20
		// pixels right.
		if (negText != null) {
			mNegativeButton.setText(negText);
			mNegativeButton.setVisible(true);

			mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() - Tools.getScreenPixels(20), Tools.getScreenPixels(40));
			mNegativeButton.setPosition(mModal.getWidth() / 2 + Tools.getScreenPixels(50), mPositiveButton.getY());
		} else {
			mNegativeButton.setVisible(false);
			mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() / 2 + Tools.getScreenPixels(20), Tools.getScreenPixels(40));
		}

		// mIsShowing is set before the group appears, so the timer and click guards accept input
		// from here on.
		mIsShowing = true;
		mModalGroup.setVisible(true);
		mModalGroup.toFront();


		// if is multiplayer, ONLY show the modal during <END_OF_ROUND_MODAL_TIME> seconds in "end_of_round"
		if (Type.END_OF_ROUND.equals(type) && Tools.isMultiplayer(pMatch.mode)) {
			startTimer();
		}
	}

	/**
	 * Starts the timer to automatically close the modal
	 */
	private void startTimer() {
		// Trace with 5: the ticks at t=0..4 count down 5→0, and the tick at t=5 sees 0 and runs
		// the positive action. The 0 passed to scheduleTask makes the first tick happen at once.
		mRemainingTime = END_OF_ROUND_MODAL_TIME;
		mTimer = new Timer();
		mTimer.scheduleTask(new Timer.Task() {

			@Override
			public void run() {
				if (mRemainingTime == 0) {
					doButtonPositiveClicked();
				}
				mRemainingTime--;
			}
		}, 0, 1.0f);
	}

	/**
	 * Handles the positive click of the button.
	 */
	protected void doButtonPositiveClicked() {
		// The guard makes a late tick or a second click after close() do nothing. Stopping the
		// timer first keeps it from firing again while the callback runs.
		if (mIsShowing) {
			if (mTimer != null) {
				mTimer.stop();
			}
			if (positiveCallback == null) {
				close();
			} else {
				positiveCallback.onCallback(null);
			}
		}
	}

	/**
	 * Updates achievements and stored stats from the match outcome; the user has won only when
	 * they equal getWinner().
	 */
	private void checkAchievements(Match pMatch) {
		User winner = pMatch.getWinner();
		LogUtil.i("WINNER IS: " + winner);
		boolean userWon = pMatch.user.equals(winner);

		// ACHIEVEMENTS:
		if (Tools.isMap(pMatch.mode) && userWon && pMatch.opponent.shots == AchievementManager.Achievement.SURVIVOR.value) {
			Tools.saveAchievement(AchievementManager.Achievement.SURVIVOR);
		}

		if (Tools.isMap(pMatch.mode)) {
			// BEATING: a map-mode win where the opponent's pot holds more cards than the
			// achievement's value and the user has taken no shots.
			if (userWon && pMatch.opponent.potCards.size > AchievementManager.Achievement.BEATING.value && pMatch.user.shots == 0) {
				Tools.saveAchievement(AchievementManager.Achievement.BEATING);
			}
		}

		if (Tools.isMultiplayer(pMatch.mode)) {
			// Streak read with a default of 0; a win adds one, a loss resets it to 0, and the new
			// value is saved straight away.
			int streak = Tools.getPreferenceInt("prefs_multi_win_streak", 0);

			if (userWon) {
				streak++;
			} else {
				streak = 0;
			}

			Tools.savePreference("prefs_multi_win_streak", streak);
		}
	}

	/**
	 * The shot plays at once and the bell 0.4 s later, through a stage action so the delay follows
	 * the stage's act() updates.
	 */
	private void playLostSound() {
		Action playBell = Actions.run(new Runnable() {

			@Override
			public void run() {
				Tools.playSound("bell");
			}
		});
		Tools.playSound("shot_2");
		mStage.addAction(Actions.sequence(Actions.delay(.4f), playBell));
	}

	/**
	 * Closes the generic modal.
	 */
	public void close() {
		// Hides the dialog and stops the yeehaw and bell sounds and the timer; shot sounds already
		// queued on the stage still play.
		mIsShowing = false;
		mModalGroup.setVisible(false);
		Tools.stopSound("yeehaw");
		Tools.stopSound("bell");
		if (mTimer != null) {
			mTimer.stop();
		}
	}

	public void dispose() {
	}

	/**
	 * Checks if the modal is showing or not.
	 *
	 * @return true if showing.
	 */
	public boolean isShowing() {
		return mIsShowing;
	}

	/**
	 * Replaces the default group name "generic_modal", which is set in the constructor.
	 */
	public void setName(String name) {
		mModalGroup.setName(name);
	}

	/**
	 * Queues `rounds` shots in one stage sequence. Each delay waits after the one before it, so
	 * the shots land at running totals: for 4 shots, 0, 0.3, 0.9 and 1.8 s.
	 */
	private void playShotSequenceSound(int rounds) {
		SequenceAction seq = Actions.sequence();
		float delay = 0;
		for (int i = 0; i < rounds; i++) {
			Action playShot = Actions.run(new Runnable() {

				@Override
				public void run() {
					Tools.playSound("shot_2");
				}
			});
			seq.addAction(Actions.delay(delay));
			seq.addAction(playShot);
			delay += 0.3;
		}
		mStage.addAction(seq);
	}

	/**
	 * True only while the dialog is visible with END_OF_ROUND; mType alone stays set after
	 * close().
	 */
	public boolean isEndOfRoundShowing() {
		return isShowing() && Type.END_OF_ROUND.equals(mType);
	}

	/**
	 * Moves the whole dialog, dimmer included, to the top of its parent's draw order.
	 */
	public void toFront() {
		mModalGroup.toFront();
	}
}
