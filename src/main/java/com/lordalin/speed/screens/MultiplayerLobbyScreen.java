/*
 * Runs a multiplayer lobby where the player can flag themselves as waiting, see other waiting
 * players in a grid and challenge one of them to a match. Presence is kept as Shot tags through
 * JedisService: Online alone means not listed, and Online plus Lobby means listed. Lobby listings
 * and direct messages arrive on Shot callbacks and are posted to the render thread. There,
 * updateList keeps the grid in step and processMessage drives a GameStatus handshake: BLOCK_LIST
 * when a profile is opened, REQUEST_GAME, then START_GAME from the challenged side answered with
 * CONFIRM_GAME, or REJECT_GAME, CANCEL_GAME, ADD_TO_LIST and LEAVE_LIST to back out. Flags such as
 * mUpdateList, mCancelled and mStartingMatch are shared between these paths and the show, hide,
 * pause and resume lifecycle, and startGameplay ends the lobby by pushing a GameplayScreen.
 */
package com.lordalin.speed.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.shot.Shot;
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.ConnectionMode;
import com.lordalin.speed.enums.GameStatus;
import com.lordalin.speed.enums.MessageType;
import com.lordalin.speed.enums.Mode;
import com.lordalin.speed.enums.Tag;
import com.lordalin.speed.modals.ChallengeModal;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.modals.LoadingModal;
import com.lordalin.speed.modals.NotificationsBar;
import com.lordalin.speed.modals.UserModal;
import com.lordalin.speed.modals.WaitingModal;
import com.lordalin.speed.model.CPU;
import com.lordalin.speed.model.FacebookData;
import com.lordalin.speed.model.GameData;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.User;
import com.lordalin.speed.services.JedisService;
import com.lordalin.speed.ui.GridUserList;
import com.lordalin.speed.ui.SingleTouchStage;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.SoundsPlayer;
import com.lordalin.speed.utils.Tools;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Also acts as an InputProcessor placed after the stage in the multiplexer, so it sees the Back
 * key only when the stage has not handled it.
 */
public class MultiplayerLobbyScreen extends BaseScreen implements InputProcessor{
	private final SingleTouchStage mStage;
	private User mUser;
	private Profile mProfile;
	private GridUserList mGridUserList;
	private String mLobbyString;
	private Array<User> mUsers;
	private TextButton mAddButton;
	private final ImageButton mBackButton;
	/**
	 * True while this player holds the Lobby tag set by addOrLeaveList; the main button reads
	 * "exit" then, and tapping a grid user is refused.
	 */
	protected boolean mWaiting;
	/**
	 * False while a negotiation with mFutureOpponent is pending, for example while a profile is
	 * open or after BLOCK_LIST was received; pauseGame sends LEAVE_LIST and the BLOCK_LIST handler
	 * sends ALREADY_TAKEN only in that state.
	 */
	protected boolean mUpdateList;
	private UserModal mUserInfoModal;
	private Timer mModalTimer;
	private LoadingModal mLoadingModal;
	private WaitingModal mWaitingModal;
	private CPU mOpponent;
	private Timer.Task mModalTimerTask;
	/**
	 * Set when waiting times out, is cancelled or the screen goes away, and cleared when a new
	 * challenge is shown or sent; startGameplay refuses to start while it is set.
	 */
	protected boolean mCancelled;
	/**
	 * Set once this side accepted a challenge and sent START_GAME, and cleared when the gameplay
	 * screen is pushed or on resume; resumeGame reports a failed start if it is still set.
	 */
	protected boolean mStartingMatch;
	private ChallengeModal mRequestMatchModal;
	/**
	 * Profile of the player this side is currently negotiating with, either the one it opened or
	 * the one that opened it; it becomes the opponent in startGameplay.
	 */
	private Profile mFutureOpponent;
	private boolean mIamHost;
	private boolean mFastMatch;
	private NotificationsBar mNotificationsBar;
	private Group mNoPlayersGroup;
	private ImageButton backButton;
	private GenericModal mGenericModal;
	/**
	 * Users built from fetched profiles, kept after they leave the grid so a returning player can
	 * be shown again on the next frame, before the fresh profile fetch returns.
	 */
	private ArrayList<User> mCachedUsers;
	/** The latest Lobby listing; a profile that arrives after its player has left is not shown. */
	private JsonObject mLobbyList = new JsonObject();
	/**
	 * Set by startGameplay so that the hide caused by pushing the gameplay screen does not send
	 * LEAVE_LIST; cleared again in show.
	 */
	private boolean mLeavingForGameplay;
	/**
	 * Seconds accumulated toward the next queued Facebook image load.
	 */
	private float deltaSum;

	/**
	 * With pFastMatch true, the first player added from a listing is challenged automatically, and
	 * an empty listing ends fast mode and puts this player on the list instead.
	 */
	public MultiplayerLobbyScreen(final boolean pFastMatch){
		mStage = new SingleTouchStage(Tools.getViewport());
		Tools.addMenuBackground(mStage);
		this.mFastMatch = pFastMatch;
		mProfile = Profile.getProfile();
		this.mLobbyString =  "waiting";
		mUsers = new Array<User>();
		mCachedUsers = new ArrayList<User>();
		mAddButton = Tools.getMenuButton(Tools.getString("add_me").toUpperCase(), 2);
		mAddButton.padBottom(Tools.getScreenPixels(15));
		mAddButton.setName("add_button");
		mAddButton.setPosition(mStage.getWidth()/2 - mAddButton.getWidth()/2 , mStage.getHeight() - mAddButton.getHeight() - Tools.getScreenPixels(30));
		mAddButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Tools.playMenuClick();
				// showHelps runs before addOrLeaveList because it reads mWaiting before the
				// toggle: it shows help on leaving when the player is waiting and help on entering
				// when they are not.
				if(Tools.hasConnection()){
					showHelps();
					addOrLeaveList();
				}else{
					Tools.showDisconnectedModal(mStage);
				}
			}
		});
		mBackButton = Tools.addBackButton(mStage);
		mStage.addActor(mAddButton);
		mNoPlayersGroup = new Group();
		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("kristy");
		Label.LabelStyle labelStyle = new Label.LabelStyle(bmpFont, Color.WHITE);
		Label label = new Label(Tools.getString("no_players_waiting"), labelStyle);
		label.setWrap(true);
		label.setAlignment(Align.center);
		label.setBounds(0, 0, mStage.getWidth(), mStage.getHeight());
		mNoPlayersGroup.addActor(label);
		mNoPlayersGroup.setPosition(mStage.getWidth() / 2 - mStage.getWidth() / 2, mAddButton.getY() - Tools.getScreenPixels(200));
		mNoPlayersGroup.setTouchable(Touchable.disabled);
		mStage.addActor(mNoPlayersGroup);
		mLoadingModal = new LoadingModal(mStage);
		mWaitingModal = new WaitingModal(mStage);
		// The waiting modal hands back the profile being waited on, so closing it cancels that
		// challenge and releases the player.
		mWaitingModal.closeCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {
				LogUtil.i("CLOSE WAITING MODAL");
				Profile profile = (Profile) pCallbackValue;
				cancelWaitingClicked(profile);
			}
		};
		// Fires when the waiting countdown ends; mCancelled is set first so a START_GAME or
		// CONFIRM_GAME that arrives late is ignored by startGameplay.
		mWaitingModal.completeCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {
				LogUtil.i("TIME IS OVER FOR WAITING");
				mCancelled = true;
				Profile profile = (Profile) pCallbackValue;
				timeOver(profile);
			}
		};
		mUpdateList = true;
		mRequestMatchModal = new ChallengeModal(mStage);
		mNotificationsBar = new NotificationsBar(mStage);
		Tools.addBackButton(mStage);
		backButton = mStage.getRoot().findActor("back_button");
		backButton.toFront();
		mGenericModal  = new GenericModal(mStage, null);
		mGenericModal.disableClose();
	}
	/**
	 * Tells the silent opponent CANCEL_GAME and then ADD_TO_LIST, so it puts itself back on Lobby,
	 * which it had left on receiving BLOCK_LIST.
	 */
	protected void timeOver(Profile profile) {
		closeWaitingModal();
		mUpdateList = true;
		sendMessage(profile, GameStatus.CANCEL_GAME);
		mNotificationsBar.show(Tools.getString("opponent_no_answer_in_time", profile.getFirstName()));
		releaseAndAddOpponent(profile);
	}
	/**
	 * Shown on the challenged side. Accepting sends START_GAME; the challenger answers
	 * CONFIRM_GAME and starts as host, and this side starts as guest when the confirmation
	 * arrives. Declining goes through rejectGame.
	 */
	private void showRequestMatchModal(final Profile oppProfile) {
		if(mRequestMatchModal.isShowing()){
			LogUtil.i("REQUEST MODAL ALREADY SHOWING. IGNORE THIS REQUEST.");
		}else{
			LogUtil.i("showRequestMatchModal()");
			mCancelled = false;
			mFutureOpponent = oppProfile;
			mRequestMatchModal.positiveCallback = new Callback<Object>(){
				@Override
				public void onCallback(Object pCallbackValue) {
					mRequestMatchModal.close();
					mLoadingModal.show(Tools.getString("starting_match"));
					// Set before START_GAME is sent so that cancelWaitingClicked and resumeGame
					// can tell that a start was already under way.
					mStartingMatch = true;
					sendMessage(oppProfile, GameStatus.START_GAME);
				}
			};
			mRequestMatchModal.negativeCallback =  new Callback<Object>(){
				@Override
				public void onCallback(Object pCallbackValue) {
					rejectGame(oppProfile);
				}
			};
			SoundsPlayer.getInstance().playSound("request_match");
			mRequestMatchModal.show(oppProfile);
			mRequestMatchModal.toFront();
		}
	}
	/**
	 * Called from show each time the screen appears, after hide removed the previous grid.
	 */
	private void createGrid() {
		mGridUserList = new GridUserList(mStage);
		// A new grid is empty, so the next listing adds everyone again.
		mUsers.clear();
		mGridUserList.callback = new Callback<Object>() {
			@Override
			public void onCallback(Object pCallbackValue) {
				final User user = (User)pCallbackValue;
				try {
					// Tapping your own entry is refused, and so is any tap while you are listed as
					// waiting; only then does the profile modal open.
					if (mProfile.emailId.equals(user.profile.emailId)) {
						mNotificationsBar.show(Tools.getString("auto_challenge_denied"));
					} else {
						if (mWaiting == true) {
							mNotificationsBar.show(Tools.getString("challenge_denied_waiting"));
						} else {
							clickedUser(user);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		mBackButton.toFront();
	}
	/**
	 * Add user to the waiting list, or remove user from it if already waiting
	 */
	protected void addOrLeaveList() {
		// Leaving keeps only the Online tag; joining adds Lobby back. Both paths refresh the
		// button text afterwards.
		if(mWaiting){
			mWaiting = false;
			JedisService.shot.tagSet(Tag.Online);
			mUpdateList = false;
		}else{
			mWaiting = true;
			JedisService.shot.tagSet(Tag.Online, Tag.Lobby);
			mUpdateList = true;
		}
		updateMainButton();
	}
	/**
	 * Remove user from waiting list
	 */
	private void leaveWaitingList() {
		LogUtil.i("Removing myself from waiting list");
		JedisService.shot.tagSet(Tag.Online);
	}
	/**
	 * Remove user from all lists
	 */
	private void leaveLists() {
		LogUtil.i("Removing myself from waiting list");
		JedisService.shot.tagSet();
	}
	private void updateMainButton() {
		final String s = mWaiting ? Tools.getString("exit").toUpperCase() : Tools.getString("add_me").toUpperCase();
		mAddButton.setText(s);
	}
	private void clickedUser(final User user) {
		if(!Tools.hasConnection()){
			Tools.showDisconnectedModal(mStage);
		}else{
			showUserInfoModal(user);
		}
	}
	/**
	 * Sends BLOCK_LIST so the viewed player takes itself off Lobby while its profile is open, and
	 * starts a 12-second watch. Challenge stops the watch and opens the waiting modal; Cancel
	 * stops it and releases the player; if neither is pressed in time, the watch closes the modal
	 * and releases the player.
	 */
	protected void showUserInfoModal(final User user) {
		Tools.playPopupDilaog();
		mUserInfoModal = new UserModal(mStage);
		sendMessage(user.profile, GameStatus.BLOCK_LIST);
		mUpdateList = false;
		startModalWatchTimer(user.profile);
		mFutureOpponent = user.profile;
		mUserInfoModal.positiveCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {
				mUserInfoModal.close();
				mModalTimer.stop();
				showWaitingModal(user);
			}
		};
		mUserInfoModal.negativeCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {
				mUserInfoModal.close();
				mModalTimer.stop();
				cancelRequestDialog(user.profile);
			}
		};
		mUserInfoModal.show(user.profile, Tools.getString("challenge"), Tools.getString("cancel"));
		mUserInfoModal.toFront();
	}
	/**
	 * REQUEST_GAME makes the other side open its ChallengeModal; from here the waiting modal's
	 * close and complete callbacks handle giving up.
	 */
	protected void showWaitingModal(final User user) {
		mCancelled = false;
		sendMessage(user.profile, GameStatus.REQUEST_GAME);
		mWaitingModal.show(user.profile);
		mWaitingModal.toFront();
	}
	/**
	 * Stops the watch timer and cancels its task as well, so the 12-second timeout cannot release
	 * the opponent after the waiting has ended.
	 */
	protected void closeWaitingModal() {
		mWaitingModal.cancelProgressAction();
		mWaitingModal.close();
		if(mModalTimer != null){
			mModalTimer.stop();
		}
		if(mModalTimerTask != null){
			mModalTimerTask.cancel();
		}
		LogUtil.i("closeWaitingModal()");
	}
	/**
	 * Each call replaces mModalTimer and mModalTimerTask, so later stop and cancel calls act on
	 * the latest watch. The delay passed to scheduleTask is in seconds, so the task fires 12
	 * seconds later.
	 */
	private void startModalWatchTimer(final Profile profile) {
		mModalTimer = new Timer();
		mModalTimerTask = new Timer.Task() {
			@Override
			public void run() {
				mUpdateList = true;
				if(mUserInfoModal != null){
					mUserInfoModal.close();
				}
				releaseAndAddOpponent(profile);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						mNotificationsBar.show(Tools.getString("took_too_much_time"));
					}
				});
			}
		};
		mModalTimer.scheduleTask(mModalTimerTask, 12);
	}
	/**
	 * The null guard matters because pauseGame and the Back key pass mFutureOpponent, which may
	 * not be set yet.
	 */
	private void releaseAndAddOpponent(Profile pProfile) {
		if(pProfile != null){
			sendMessage(pProfile, GameStatus.ADD_TO_LIST);
		}
	}
	/**
	 * Add user to waiting list
	 */
	private void addToWaitingList() {
		LogUtil.i("Adding myself to waiting list");
		JedisService.shot.tagSet(Tag.Online,Tag.Lobby);
	}
	/**
	 * Each message is an object with type LOBBY, value set to the status name and data set to this
	 * player's profile; the receiver's processMessage reads them back with GameStatus.valueOf and
	 * Profile.toProfile. A null profile sends nothing, and failures are only logged.
	 */
	private void sendMessage(final Profile profile, final GameStatus pStatus) {
		if (profile != null) {
			try {
				LogUtil.i("SEND ************ " + pStatus + " ************** SEND");
				JsonObject js = Json.object();
				js.set("type", MessageType.LOBBY.toString());
				js.set("value", pStatus.toString());
				js.set("data", mProfile.getJson());
				JedisService.shot.userSend(profile.emailId, js);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
	/**
	 * Besides declining, this side puts itself back on Lobby, since opening its profile had taken
	 * it off through BLOCK_LIST.
	 */
	protected void rejectGame(Profile oppProfile) {
		sendMessage(oppProfile, GameStatus.REJECT_GAME);
		mUpdateList  = true;
		mRequestMatchModal.close();
		addToWaitingList();
	}
	/**
	 * Subscribes to the Lobby listing and to direct messages; show calls this on every appearance,
	 * and hide leaves the Lobby listing again.
	 */
	private void listenMessages() {
		LogUtil.i("listenMessages()");
		JedisService.shot.tagList(Tag.Lobby, new Shot.Callback() {
			@Override
			public void call(JsonValue arg) {
				LogUtil.i("JSON VALUE: " + arg);
				// The list and its cells belong to the render thread, as in regsterUserFromEmail. Shot
				// goes on changing the listing it hands in, so the render thread gets a copy.
				final JsonObject obj = new JsonObject(arg.asObject());
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						updateList(obj);
					}
				});
			}
		});
		JedisService.shot.userMessage(new Shot.Message() {
			@Override
			public void call(String from, final JsonValue jsonValue) {
				LogUtil.i("--- RECEIVED MESSAGE ON LOBBY ---");
				// Modals and the notifications bar are changed on the render thread, as in
				// GameplayScreen.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						processMessage(jsonValue);
					}
				});
			}
		});
	}
	/**
	 * The keys of obj are the emails of players holding the Lobby tag. For example, with mUsers
	 * holding a and c and a listing of a and b, b is looked up, c is removed and a stays. Users to
	 * remove are collected first so mUsers is not changed while it is being iterated.
	 */
	private void updateList(final JsonObject obj) {
		mLobbyList = obj;
		Iterator<JsonObject.Member> it = obj.iterator();
		ArrayList<String> emails = new ArrayList<String>();
		while (it.hasNext()) {
			JsonObject.Member mem = it.next();
			String email = mem.getName();
			emails.add(email);
			boolean inlist = alreadyInList(email);
			if (!inlist) {
				regsterUserFromEmail(email);
			}
		}
		Array<User> toRemoveUsers = new Array<User>();
		for (User user : mUsers) {
			if (!emails.contains(user.profile.emailId)) {
				toRemoveUsers.add(user);
			}
		}
		for (User user : toRemoveUsers) {
			mGridUserList.removeUser(user);
			mUsers.removeValue(user, false);
		}
		// Set here for the current grid; regsterUserFromEmail sets it again when its asynchronous
		// additions land.
		mNoPlayersGroup.setVisible(mUsers.size == 0);
		// In fast mode an empty listing ends the search: the player is told no opponent was found
		// and addOrLeaveList flips them onto the list to wait instead.
		if (obj.isEmpty()) {
			if (mFastMatch) {
				mFastMatch = false;
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						mNotificationsBar.show(Tools.getString("no_opponents_found"));
						addOrLeaveList();
					}
				});
				return;
			}
		}
	}
	/**
	 * Messages with an unknown status value or a profile that cannot be parsed are dropped before
	 * the switch.
	 */
	private void processMessage(final JsonValue jsonValue) {
		JsonObject json = jsonValue.asObject();
		String value = json.get("value").asString();
		String data = json.get("data").asString();
		GameStatus gameStatus = null;
		try{
			gameStatus = GameStatus.valueOf(value);
		}catch(Exception e){}
		final Profile profile = Profile.toProfile(data);
		if(profile == null){
			return;
		}
		if(gameStatus == null){
			return;
		}
		LogUtil.i("RECEIVED ************ " + gameStatus + " ************** RECEIVED");
		switch (gameStatus) {
		case REQUEST_GAME:
			// A second request while one is already on screen is ignored, leaving the first
			// challenger waiting until its own timeout.
			if(!mRequestMatchModal.isShowing()){
				showRequestMatchModal(profile);
			}
			break;
		case REJECT_GAME:
			LogUtil.i("Opponent rejected the match.");
			closeWaitingModal();
			mUpdateList = true;
			mNotificationsBar.show(Tools.getString("match_rejected",profile.getFirstName()));
			break;
		case CANCEL_GAME:
			mLoadingModal.close();
			mCancelled  = true;
			mRequestMatchModal.close();
			LogUtil.i("Opponent canceled the match.");
			mNotificationsBar.show(Tools.getString("match_canceled",profile.getFirstName()));
			break;
		case CONFIRM_GAME:
			startGameplay(profile, false);
			break;
		case START_GAME:
			// The challenger replies CONFIRM_GAME and starts as host; the accepting side starts as
			// guest when the confirmation arrives.
			sendMessage(profile, GameStatus.CONFIRM_GAME);
			startGameplay(profile, true);
			break;
		// Received when someone opens this player's profile. If another negotiation was pending,
		// that earlier counterpart is told ALREADY_TAKEN; then this player leaves Lobby and the
		// viewer becomes mFutureOpponent.
		case BLOCK_LIST:
			if(!mUpdateList){
				sendMessage(mFutureOpponent, GameStatus.ALREADY_TAKEN);
			}
			leaveWaitingList();
			mNotificationsBar.show(Tools.getString("viewing_profile",profile.getFirstName()));
			mFutureOpponent = profile;
			mUpdateList = false;
			break;
		// The counterpart left the screen during a negotiation, so any open profile or waiting
		// modal for it is closed.
		case LEAVE_LIST:
			if(mUserInfoModal != null){
				mUserInfoModal.close();
			}
			mNotificationsBar.show(Tools.getString("user_left_lobby",profile.getFirstName()));
			if(mWaitingModal.isShowing()){
				closeWaitingModal();
			}
			mUpdateList = true;
			break;
		case ALREADY_TAKEN:
			mNotificationsBar.show(Tools.getString("user_taken_lobby",profile.getFirstName()));
			if(mUserInfoModal != null && mUserInfoModal.isShowing()){
				mUserInfoModal.close();
			}
			if(mWaitingModal.isShowing()){
				closeWaitingModal();
			}
			break;
		// The viewer released this player without challenging, so it rejoins Lobby.
		case ADD_TO_LIST:
			addToWaitingList();
			mUpdateList = true;
			break;
		default:
			break;
		}
	}
	/**
	 * Takes two paths. A cached User is added on the next frame, and the profile is fetched again
	 * anyway. Each path checks again on the render thread that the email is still in mLobbyList
	 * and not yet shown, because the listing may have changed or the other path may already have
	 * added it. Only a freshly fetched user goes into mCachedUsers and can start a fast match.
	 */
	private void regsterUserFromEmail(final String pEmail) {
		if(alreadyInList(pEmail)){
			return;
		}
		final User cachedUser = alreadyCachedUser(pEmail);
		if(cachedUser != null){
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if(mLobbyList.get(pEmail) == null || alreadyInList(pEmail)){
						return;
					}
					mUsers.add(cachedUser);
					mGridUserList.addUser(cachedUser);
					mNoPlayersGroup.setVisible(mUsers.size == 0);
				}
			});
		}
		JedisService.getProfile(pEmail, new Callback<Profile>() {
			@Override
			public void onCallback(final Profile pProfile) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if(pProfile != null){
							final User user = new User();
							user.profile = pProfile;
							if(alreadyInList(user.profile.emailId) || mLobbyList.get(pEmail) == null){
								return;
							}
							mUsers.add(user);
							mCachedUsers.add(user);
							mGridUserList.addUser(user);
							mNoPlayersGroup.setVisible(mUsers.size == 0);
							if(mFastMatch){
								startFastMatchCheck();
							}
						}
					}
				});
			}
		});
	}
	private boolean alreadyInList(final String email){
		return findUser(email) != null;
	}
	/**
	 * Linear search that returns the first cached user with that email, or null.
	 */
	private User alreadyCachedUser(final String email){
		User inUser = null;
		for(User user : mCachedUsers){
			if(user.profile.emailId.equals(email)){
				inUser = user;
				break;
			}
		}
		return inUser;
	}
	/**
	 * Returns null when no shown user has that email.
	 */
	private User findUser(final String email){
		try {
			for (User user : mUsers) {
				if (user.profile.emailId.equals(email)) {
					return user;
				}
			}
		}catch(Exception e){}
		return null;
	}
	/**
	 * mFastMatch is cleared first so only one automatic challenge is made. It takes the first user
	 * in mUsers, runs the same BLOCK_LIST and watch setup as opening a profile, then stops the
	 * watch at once and goes straight to the waiting modal without showing the profile.
	 */
	private void startFastMatchCheck() {
		mFastMatch = false;
		User user = mUsers.get(0);
		sendMessage(user.profile, GameStatus.BLOCK_LIST);
		mUpdateList = false;
		startModalWatchTimer(user.profile);
		mFutureOpponent = user.profile;
		if(mUserInfoModal != null){
			mUserInfoModal.close();
		}
		mModalTimer.stop();
		showWaitingModal(user);
		
	}
	/**
	 * Aborts while mCancelled is set, closing the loading modal and reopening the list.
	 */
	private void startGameplay(final Profile pOpponentProfile, final boolean pIamHost) {
		LogUtil.i("startGameplay");
		if(mCancelled){
			mUpdateList = true;
			mLoadingModal.close();
			return;
		}
		// Used when this side never opened or received a profile, so the message sender becomes
		// the opponent.
		if(mFutureOpponent == null){
			mFutureOpponent = pOpponentProfile;
		}
		leaveWaitingList();
		SoundsPlayer.getInstance().pauseMenuMusic();
		LocalCache.connectionMode = ConnectionMode.REDIS;
		mUser = new User();
		mUser.profile = mProfile;
		mOpponent = new CPU();
		mOpponent.profile= mFutureOpponent;
		mWaiting = false;
		updateMainButton();
		closeModals();
		mNotificationsBar.cancelAction();
		LogUtil.i("I am hand: " + pIamHost);
		mIamHost = pIamHost;
		mLoadingModal.show(Tools.getString("loading"));
		LogUtil.i("startGamelay() finished here. Loading resources now.");
		JedisService.shot.tagListLeave(Tag.Lobby);
		LocalCache.connectionMode = ConnectionMode.REDIS;
		// Set before the screen push so that hide and pauseGame do not send LEAVE_LIST to the new
		// opponent.
		mLeavingForGameplay = true;
		GameData data = new GameData();
		LogUtil.i("I AM HOST: " +  mIamHost);
		// Both sides use the host's rounds and shoot settings: the host reads its own profile and
		// the guest reads the opponent's, which is the host's. For example, a host with 5 rounds
		// gives the guest 5 rounds as well.
		if(mIamHost){
			data.rounds = mProfile.rounds;
			data.shoot = mProfile.shoot;
		}else{
			data.rounds = pOpponentProfile.rounds;
			data.shoot = pOpponentProfile.shoot;
		}
		data.boss = Boss.map.get(Boss.Type.GENERIC);
		// The gameplay screen is pushed on a later frame, after the loading modal has been shown.
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				SoundsPlayer.getInstance().pauseMenuMusic();
				ScreenManager.getInstance().pushScreen(new GameplayScreen(Mode.MULTIPLAYER, data, mUser, mOpponent, mIamHost));
				mStartingMatch = false;
			}
		});
	}
	private void closeModals() {
		mLoadingModal.close();
		if(mUserInfoModal != null){
			mUserInfoModal.close();
		}
		mWaitingModal.close();
		mWaitingModal.cancelProgressAction();
	}
	/**
	 * Releases the viewed player with ADD_TO_LIST and marks the list as free again.
	 */
	protected void cancelRequestDialog(final Profile profile) {
		mUpdateList = true;
		if(profile != null){
			releaseAndAddOpponent(profile);
		}
	}
	/**
	 * Each help modal is shown once. Its key in the PREFS_SPEED preferences is set and flushed
	 * only when OK is pressed, so the help appears again until it is acknowledged.
	 */
	protected void showHelps() {
		final Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
		final boolean shownWait = prefs.getBoolean("prefs_help_lobby_wait");
		final boolean shownLeave = prefs.getBoolean("prefs_help_lobby_leave");
		if(mWaiting && !shownLeave){
			mGenericModal.positiveCallback = new Callback<Object>(){
				@Override
				public void onCallback(Object pCallbackValue) {
					mGenericModal.close();
					prefs.putBoolean("prefs_help_lobby_leave", true);
					prefs.flush();
				}
			};
			mGenericModal.show(Tools.getString("help_leave_room_title"), Tools.getString("help_leave_room_body"), Tools.getString("ok").toUpperCase());
		}else if(!mWaiting && !shownWait){
			mGenericModal.positiveCallback = new Callback<Object>(){
				@Override
				public void onCallback(Object pCallbackValue) {
					mGenericModal.close();
					prefs.putBoolean("prefs_help_lobby_wait", true);
					prefs.flush();
				}
			};
			mGenericModal.show(Tools.getString("help_enter_room_title"), Tools.getString("help_enter_room_body"), Tools.getString("ok").toUpperCase());
		}
	}
	@Override
	public void show() {
		// The stage gets input first and this screen second, so keyUp sees Back only when no stage
		// actor consumed it.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		mLoadingModal.close();
		// The grid is created before subscribing so the first listing has a grid to fill.
		createGrid();
		listenMessages();
		resumeGame();
		mLeavingForGameplay = false;
		super.show();
	}
	/**
	 * Restores the Online tag, and Lobby as well if the player was waiting. A match that was
	 * starting when the screen went away is reported as failed.
	 */
	private void resumeGame() {
		mUpdateList = true;
		if(JedisService.isShotAvailable()){
			JedisService.shot.tagSet(Tag.Online);
		}
		if(mWaiting){
			addToWaitingList();
		}
		if(mStartingMatch){
			mLoadingModal.close();
			mNotificationsBar.show(Tools.getString("match_could_not_start"));
		}
		mStartingMatch = false;
	}
	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		mStage.act(delta);
		mStage.draw();
		processFacebookImages(delta);
		super.render(delta);
	}
	/**
	 * Loads at most one queued Facebook image every half second. At 60 fps, with a delta of about
	 * 0.0167, around 30 frames fill deltaSum, and the next frame polls the queue and resets it.
	 */
	private void processFacebookImages(float delta) {
		if(deltaSum >= .5f){
			deltaSum = 0;
			try{
				final FacebookData data = mGridUserList.facebookQueue.poll();
				if(data!=null){
					Tools.loadFacebookImage(data.user.profile.facebookId, data.image, LocalCache.imagesCache);
				}
			}catch(Exception e){}
			
		}else{
			deltaSum+= delta;
		}
	}
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}
	/**
	 * Back is handled in order of precedence: the help modal, an incoming challenge (rejected), a
	 * friend request modal, an open profile (released), and finally leaving the screen. Leaving is
	 * skipped while the waiting modal is open, but the key is still consumed.
	 */
	@Override
	public boolean keyUp(int keycode) {
		if(keycode == Keys.BACK){
			if(mGenericModal.isShowing()){
				mGenericModal.close();
				return true;
			}else{
				if(mRequestMatchModal.isShowing()){
					rejectGame(mFutureOpponent);
					return true;
				}
				final Actor requestModal = mStage.getRoot().findActor("friend_request_modal");
				if(requestModal != null && requestModal.isVisible()){
					requestModal.setVisible(false);
					return true;
				}
				if(mUserInfoModal != null && mUserInfoModal.isShowing()){
					mUserInfoModal.close();
					mModalTimer.stop();
					cancelRequestDialog(mFutureOpponent);
					return true;
				}
				if(!mWaitingModal.isShowing()){
					ScreenManager.getInstance().popScreen();
				}
				return true;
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
	/**
	 * Stops the Lobby listing and removes the grid, which show recreates, then backs out of any
	 * negotiation through pauseGame.
	 */
	@Override
	public void hide() {
		if(JedisService.isShotAvailable()){
			LogUtil.i("tagListLeave: Lobby");
			JedisService.shot.tagListLeave(Tag.Lobby);;
		}
		mGridUserList.remove();
		pauseGame();
		
	}
	/**
	 * LEAVE_LIST goes out only mid-negotiation and not when leaving for gameplay. mCancelled is
	 * set so a late START_GAME or CONFIRM_GAME is ignored, and each open modal is closed with the
	 * matching message to the counterpart.
	 */
	private void pauseGame() {
		if(!mUpdateList && !mLeavingForGameplay){
			if(mFutureOpponent != null){
				sendMessage(mFutureOpponent, GameStatus.LEAVE_LIST);
			}
		}
		mCancelled  = true;
		if(mUserInfoModal!=null && mUserInfoModal.isShowing()){
			mUserInfoModal.close();
			mModalTimer.stop();
			cancelRequestDialog(mFutureOpponent);
		}
		if(mWaitingModal.isShowing()){
			cancelWaitingClicked(mFutureOpponent);
		}
		if(mRequestMatchModal.isShowing()){
			sendMessage(mFutureOpponent, GameStatus.REJECT_GAME);
			mRequestMatchModal.close();
		}
		
	}
	/**
	 * Releases the opponent with ADD_TO_LIST and sends CANCEL_GAME unless a start is already under
	 * way, then closes the waiting modal and its watch.
	 */
	protected void cancelWaitingClicked(final Profile profile) {
		LogUtil.i("cancelWaitingClicked()");
		mUpdateList = true;
		mCancelled = true;
		releaseAndAddOpponent(profile);
		if(!mStartingMatch){
			sendMessage(profile, GameStatus.CANCEL_GAME);
		}
		closeWaitingModal();
	}
	@Override
	public void pause() {
		if(Tools.isDesktop()){
			
		}
		super.pause();
		pauseGame();
	}
	@Override
	public void resume() {
		if(Tools.isDesktop()){
			
		}
		super.resume();
		resumeGame();
	}
	@Override
	public void dispose() {
		mStage.dispose();
	}
}
