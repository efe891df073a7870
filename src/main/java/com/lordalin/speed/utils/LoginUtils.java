/*
 * Drives the login flows of the game through shared static state. The login modal's buttons start
 * Facebook, Google Play Services or manual email login, or hand out a guest account. Each flow
 * that gets an identity stores it in info and then calls processFinalLogin. That method fetches
 * the stored profile for the email, merges it or creates one, and saves it locally and remotely.
 * On the render thread it then saves the login preferences, logs the shot connection in and
 * reports 1L to the ending callback, or 0L on failure. Facebook and Google Play results are picked
 * up in doResume, which relies on loginMode and loginAction being set before the external login
 * starts.
 */
package com.lordalin.speed.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lordalin.shot.Shot;
import com.lordalin.speed.enums.Gender;
import com.lordalin.speed.enums.LoginMode;
import com.lordalin.speed.interfaces.IFacebook;
import com.lordalin.speed.interfaces.IGooglePlayServices;
import com.lordalin.speed.modals.EmailModal;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.modals.LoadingModal;
import com.lordalin.speed.modals.LoginModal;
import com.lordalin.speed.modals.NotificationsBar;
import com.lordalin.speed.model.LoginInfo;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.services.JedisService;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Common utilities for login. Contains utilities on google play services, facebook and email.
 * Also holds a common variable regarding the logged in user.
 */
public class LoginUtils {

	/**
	 * Identity produced by the current login attempt. It is set by callbackInfo or by the email
	 * and guest flows, and processFinalLogin reads it without a null check.
	 */
	public static LoginInfo info;
	/**
	 * Mode of the attempt in progress, as distinct from the saved mode read through
	 * Tools.getLoginMode(). saveLoginInfo writes this value to preferences, so it must be set
	 * before a login completes.
	 */
	public static LoginMode loginMode;
	/**
	 * Stage that the notification bars and confirmation modals are added to. It must be assigned
	 * before any modal here is shown.
	 */
	public static Stage stage;
	/**
	 * Set when an external login is launched, so doResume knows there is a result to process.
	 * doResume clears it after one use.
	 */
	public static boolean loginAction;

	/**
	 * Lets platform code hand in the outcome of a Facebook or Google Play login. The response
	 * handlers treat a null value as cancelled or failed.
	 */
	public static void callbackInfo(LoginInfo pInfo){
		LogUtil.i("Setting callback info: " + pInfo);
		info = pInfo;
	}

	/**
	 * Wires the four login modal buttons, then shows the modal. Every callback captures the same
	 * modals and endingCallback, so each later step reports to the one caller.
	 */
	public static void showLoginModal(final LoadingModal pLoadingModal, final LoginModal pLoginModal, final EmailModal pEmailModal, final Callback<Object> endingCallback){

		pLoginModal.facebookCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {						
				final IFacebook fb = ScreenManager.getFacebook();
				if(fb.isAvailable()){
					@SuppressWarnings("unused")
					final Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
					pLoginModal.close();
					// Raised before launching because the result arrives after the app resumes,
					// and doResume processes it only while this flag is set.
					loginAction = true;
					ScreenManager.getFacebook().login();
				}
			}
		};

		pLoginModal.emailCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {								
				// The email button prefers Google Play Services. It falls back to typing an
				// address when the service is null or unavailable.
				final IGooglePlayServices googlePlay = ScreenManager.getGooglePlayServices();	
				pLoginModal.close();
				loginAction = true;
				if(googlePlay != null && googlePlay.isAvailable()){
					pLoadingModal.show(Tools.getString("loading"));
					loginMode = LoginMode.GOOGLE_PLAY_SERVICES;
					// The result comes back through doResume, which routes GOOGLE_PLAY_SERVICES to
					// processGooglePlayResponse.
					googlePlay.start();
				}
				else{
					loginMode = LoginMode.EMAIL;
					showEmailModal(pLoadingModal, endingCallback, pEmailModal, pLoginModal);
				}
			}
		};

		pLoginModal.guestCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {
				final Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
				// A device may create at most four guest accounts. The counter is raised in
				// loginAsGuest each time a guest id is issued; a returning guest creates none.
				if(prefs.getInteger("prefs_cant_guest") >= 4 && !Tools.isUserGuest()){
					final NotificationsBar bar = new NotificationsBar(stage);
					bar.show(Tools.getString("max_guest_warning"));
				}
				else{
					loginMode = LoginMode.GUEST;
					loginAsGuest(pLoginModal, pLoadingModal, endingCallback);
					pLoginModal.close();
				}
			}
		};

		// Ends the current mode: Facebook's session too, then the shot connection under the
		// user's email. The player is left logged out.
		pLoginModal.logoutCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {
				pLoginModal.close();
				// Checks the saved mode, not loginMode, so the Facebook session is ended only when
				// the last saved login was Facebook.
				if(LoginMode.FACEBOOK.equals(Tools.getLoginMode()))
					ScreenManager.getFacebook().logout();
				final Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
				prefs.putBoolean("prefs_logged_in", false);
				prefs.putString("prefs_login_mode", LoginMode.LOGGED_OUT.toString());
				// Without flush the logged-out flags would not be written to storage.
				prefs.flush();
				JedisService.disconnectCurrentUser();
				new NotificationsBar(stage).show(Tools.getString("logout_successful"));
			}
		};

		pLoginModal.show();
	}

	/**
	 * Clears the confirmed-email flag before asking for an address, so any new address must be
	 * confirmed again. Validation happens in the positive callback: empty input and malformed
	 * addresses each show a different notification and leave the modal open.
	 */
	public static void showEmailModal(final LoadingModal pLoadingModal, final Callback<Object> endingCallback, final EmailModal pEmailModal, final LoginModal pLoginModal){
		final Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
		prefs.putBoolean("prefs_confirmed_email_key", false); //Confirmed email empty
		prefs.flush();

		pEmailModal.positiveCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {
				final String email = (String)pCallbackValue;
				if(Tools.isValidString(email)){
					if(Tools.isValidEmailAddress(email)){
						processManualEmail(pLoadingModal, endingCallback, email);
						pEmailModal.close();
					}
					else{
						final NotificationsBar b = new NotificationsBar(stage);
						b.toFront();
						b.show(Tools.getString("modal_email_valid_error_1"));
					}
				}	
				else{
					final NotificationsBar b = new NotificationsBar(stage);
					b.toFront();
					b.show(Tools.getString("modal_email_valid_error_2"));
				}
				// The keyboard is hidden on every submit, whether the address was accepted or not.
				Gdx.input.setOnscreenKeyboardVisible(false);
			}
		};

		pEmailModal.negativeCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {
				pEmailModal.close();			}
		};

		pEmailModal.show();
	}	

	/**
	 * Registers the address for confirmation, then branches on whether a profile already exists. A
	 * new address logs in at once, with a name cut from the address prefix; an existing one must
	 * be confirmed first. Removing the address from the confirmed set first means an earlier
	 * confirmation does not count for this attempt. Queue errors are only logged, and the profile
	 * lookup still runs.
	 */
	private static void processManualEmail(final LoadingModal pLoadingModal, final Callback<Object> endingCallback, final String email){
		pLoadingModal.show(Tools.getString("loading"));
		try{
			JedisService.shot.srem("speed_users_confirmed", email);
			final JsonObject obj = Json.object();
			obj.set("email", email);
			obj.set("lang", Profile.getProfile().lang);
			JedisService.shot.rpush("speed_users_pending", obj);
		}
		catch(final Exception e){
			LogUtil.e(e);
		}

		JedisService.getProfile(email, new Callback<Profile>(){
			public void onCallback(Profile pProfile) {
				if(pProfile == null){
					LogUtil.i("Manual email login profile is empty. Adding user to pending email list.");
					String name = Tools.getEmailPrefix(email);
					name = Tools.cutName(name);
					final LoginInfo info = new LoginInfo();
					info.emailId = email;
					info.name = name;
					info.gender = Gender.valueOf(Profile.getProfile().gender);
					LoginUtils.info = info;
					processFinalLogin(pLoadingModal, endingCallback);
				}
				else{
					// Posted to the render thread because the confirmation modal creates UI.
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							showConfirmationEmailModal(pLoadingModal, endingCallback, email);
						}
					});
				}
			}
		});
	}

	/**
	 * Asks the user to confirm the address; OK retries by checking the confirmed set. A member
	 * (sismember returns 1) is marked confirmed, removed from the set and logged in. Otherwise the
	 * address is queued again and the same modal reopens, so the loop lasts until confirmation or
	 * Cancel.
	 */
	public static void showConfirmationEmailModal(final LoadingModal pLoadingModal, final Callback<Object> endingCallback, final String email){
		pLoadingModal.close();

		final GenericModal genericModal = new GenericModal(stage, null);
		final Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");

		final Callback<Object> positiveCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {
				genericModal.close();
				pLoadingModal.show(Tools.getString("retrying"));
				LogUtil.i("Retrying with this email: " + email);
				JedisService.shot.sismember("speed_users_confirmed", email, new Shot.Callback(){
					@Override
					public void call(final JsonValue v) {
						LogUtil.i("sismember: " + v);
						if(v.asInt() == 1){
							prefs.putBoolean("prefs_confirmed_email_key", true);
							prefs.flush();

							String name = Tools.getEmailPrefix(email);
							name = Tools.cutName(name);
							final LoginInfo info = new LoginInfo();
							info.emailId = email;
							info.name = name;
							info.gender = Gender.valueOf(Profile.getProfile().gender);
							LoginUtils.info = info;

							// Removed so one confirmation is used only once.
							JedisService.shot.srem("speed_users_confirmed", email);
							processFinalLogin(pLoadingModal, endingCallback);
						}
						else{
							try{
								final JsonObject obj = Json.object();
								obj.set("email", email);
								obj.set("lang", Profile.getProfile().lang);
								JedisService.shot.rpush("speed_users_pending", obj);
							}
							catch(final Exception e){
							}
							pLoadingModal.close();
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									showConfirmationEmailModal(pLoadingModal, endingCallback, email);						
								}
							});
						}
					}
				});
			}
		};

		final Callback<Object> negativeCallback = new Callback<Object>(){
			@Override
			public void onCallback(Object pCallbackValue) {
				genericModal.close();
				// Cancel leaves the user logged out and clears the guest warning flag.
				prefs.putBoolean("prefs_logged_in", false);
				prefs.putBoolean("prefs_guest_login_warning", false);
				prefs.flush();
			}
		};

		genericModal.positiveCallback = positiveCallback;
		genericModal.negativeCallback = negativeCallback;
		genericModal.show(Tools.getString("modal_confirm_email_title"), Tools.getString("modal_confirm_email_body", email), Tools.getString("ok"), Tools.getString("cancel"));
		genericModal.toFront();
	}

	public static void loginAsGuest(final LoginModal pLoginModal, final LoadingModal pLoadingModal, final Callback<Object> endingCallback){
		// An existing guest re-saves the login state and logs the connection in again. No new id
		// is requested.
		if(Tools.isUserGuest()){
			LogUtil.i("User is already logged in as guest.");
			saveLoginInfo();
			JedisService.shot.login(Profile.getProfile().emailId);
			pLoginModal.close();
			endingCallback.onCallback(null);
		}
		else{
			pLoadingModal.show(Tools.getString("loading"));
			LogUtil.i("loggin in as guest...");
			try{		
				LogUtil.i("JedisService.shot: " + JedisService.shot.isConnected());
				JedisService.shot.incr("identifier", new Shot.Callback(){
					@Override
					public void call(final JsonValue v) {
						try{
							final int val = v.asInt();							
							if(val > 0){
								// The device's guest count is raised only after the server returns
								// a positive id, so failed requests do not use up the four allowed
								// guests.
								int cantGuest = Tools.getPreferenceInt("prefs_cant_guest");
								cantGuest++;
								Tools.savePreference("prefs_cant_guest", cantGuest);

								final String email = "guest_" + val + "@guests.example";						
								final LoginInfo info = new LoginInfo();
								info.emailId = email; 			 
								info.name = Tools.getNoName();					
								info.gender = Gender.valueOf(Profile.getProfile().gender);
								LoginUtils.info = info;
								LogUtil.i("processFinalLogin for login...");
								processFinalLogin(pLoadingModal, endingCallback);
							}
							else if(endingCallback != null)
								endingCallback.onCallback(0L);
						}
						catch(final Exception e){
							if(endingCallback != null)
								endingCallback.onCallback(0L);
						}
					}
				});
			}
			catch(final Exception e){
				LogUtil.i(e);
				if(endingCallback != null)
					endingCallback.onCallback(0L);
			}
		}
	}

	public static void processGooglePlayResponse(LoadingModal pLoadingModal, Callback<Object> endingCallback){
		// The loading modal is closed first; processFinalLogin reopens it when info is set.
		pLoadingModal.close();
		if(info == null)
			LogUtil.i("Google cancelled or failed");
		else
			processFinalLogin(pLoadingModal, endingCallback);		
	}

	/**
	 * Continues only when Facebook returned an identity whose login flag is set. A null info or a
	 * logged-out result is only logged.
	 */
	public static void processFacebookResponse(LoadingModal pLoadingModal, Callback<Object> endingCallback){
		if(info == null)
			LogUtil.i("processFacebookResponse: Facebook cancelled or failed");
		else if(info != null && !info.login)
			LogUtil.i("processFacebookResponse: Facebook logged out");
		else{
			LogUtil.i("processFinalLogin");
			processFinalLogin(pLoadingModal, endingCallback);
		}
	}

	/**
	 * Completes every login mode for the identity in info. A null info throws on the first log
	 * line, and the outer catch reports 0L. actualProfile is captured before the lookup so the
	 * local profile can either be deleted remotely or carried over.
	 */
	public static void processFinalLogin(final LoadingModal pLoadingModal, final Callback<Object> endingCallback){
		if(pLoadingModal != null)
			pLoadingModal.show(Tools.getString("loading"));
		try{			
			LogUtil.i("Email: " + info.emailId);
			LogUtil.i("Facebook id: " + info.facebookId);
			LogUtil.i("Login: " + info.login);
			LogUtil.i("Name: " + info.name);
			LogUtil.i("Gender: " + info.gender);						
			final Profile actualProfile = Profile.getProfile();
			LogUtil.i("actualProfile: " + actualProfile);
			JedisService.getProfile(info.emailId, new Callback<Profile>(){
				@Override
				public void onCallback(final Profile pCallbackValue) {
					try{
						LogUtil.i("getProfile callback: " + pCallbackValue);
						Profile profile = pCallbackValue;

						// Uses the saved mode: when the previous login was a guest, that guest's
						// denounce entry, profile and ranking are removed from the server before
						// switching.
						if(LoginMode.GUEST.equals(Tools.getLoginMode())){
							LogUtil.i("I was logged in as guest, but now changed to email/fb. Delete guest.");
							JedisService.shot.zrem("denounces", actualProfile.emailId); //Delete current guest
							JedisService.shot.del("speed_profile_" + actualProfile.emailId); //Delete guest profile							
							JedisService.shot.zrem("speed_ranking", actualProfile.emailId); 
						}

						if(profile == null){							
							LogUtil.i("FIRST TIME: No redis profile found");
							// When there is no remote profile, a fresh one is made only if neither
							// the current attempt nor the saved login is guest or logged out.
							// Otherwise the local profile is adopted under the new name and email.
							if(!LoginMode.GUEST.equals(loginMode) && !LoginMode.LOGGED_OUT.equals(Tools.getLoginMode()) && !LoginMode.GUEST.equals(Tools.getLoginMode()))
								profile = Tools.createNewProfile();
							else{
								LogUtil.i("Guest or non logged in is actual login. Transfer profile");
								profile = actualProfile;
							}
							profile.name = info.name;
							profile.emailId = info.emailId;
						}
						else{
							LogUtil.i("REDIS profile found! Update it to Prefs.");
							LogUtil.i("Profile: " + profile);
						}

						// Only Facebook login sets gender and facebookId. It resets the avatar to
						// that gender's default and maps the Facebook id to the email; other modes
						// clear facebookId.
						if(LoginMode.FACEBOOK.equals(loginMode)){ 
							profile.gender = info.gender.toString();
							profile.facebookId = info.facebookId;
							profile.name = info.name;
							if(profile.isFemale())
								profile.avatar = "avatar_f-1";						
							else
								profile.avatar = "avatar_m-1";

							if(profile.hasFacebook())
								JedisService.shot.hset("facebook_ids", profile.facebookId, profile.emailId);

						}
						else{
							profile.facebookId = "";
						}				

						// The profile is saved before the login state is written, so an exception
						// here reports 0L and leaves the old login preferences as they were.
						profile.saveLocal();	
						profile.saveInRedis();
						Tools.removeSavedGame();

						//Call all UI on Render thread
						final String email = profile.emailId;
						// Saving preferences, logging the shot connection in and closing the modal
						// run on the render thread; 1L to endingCallback marks success.
						Gdx.app.postRunnable(new Runnable(){
							@Override
							public void run(){
								saveLoginInfo();							
								JedisService.shot.login(email);
								LogUtil.i("SHOT LOGGED IN: " + email);
								if(pLoadingModal != null)
									pLoadingModal.close();
								if(endingCallback != null)
									endingCallback.onCallback(1L);
							}
						});
					}
					catch(final Exception e){
						LogUtil.i("ERROR en login");
						LogUtil.i(LogUtil.exceptionToString(e));
						if(endingCallback != null)
							endingCallback.onCallback(0L);
					}
				}
			});
		}
		catch(final Exception e){
			LogUtil.e(e);
			if(endingCallback != null)
				endingCallback.onCallback(0L);
		}
	}

	/**
	 * loginMode must be non-null, since its toString is stored as the saved mode.
	 */
	public static void saveLoginInfo(){
		final Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
		prefs.putBoolean("prefs_logged_in", true);		
		prefs.putString("prefs_login_mode", loginMode.toString());
		prefs.flush();
		LogUtil.i("saveLoginInfo");
	}

	/**
	 * Called on resume to process a pending Facebook or Google Play login once. Email and guest
	 * modes reach the default branch because their own callbacks complete them. loginAction is
	 * cleared for every mode, so a second resume does not repeat the login.
	 */
	public static void doResume(LoadingModal pLoadingModal, Callback<Object> endingCallback){
		LogUtil.i("doResume called, login action is: " + loginAction);
		if(loginMode != null && loginAction){
			if(loginAction){
				switch(loginMode){
				case GOOGLE_PLAY_SERVICES:
					processGooglePlayResponse(pLoadingModal, endingCallback);
					break;
				case FACEBOOK:
					processFacebookResponse(pLoadingModal, endingCallback);					
					break;
				default:
					break;
				}
				loginAction = false;
			}
		}
	}
}
