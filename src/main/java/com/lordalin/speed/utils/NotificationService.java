/*
 * Fetches remote notification instructions and applies them. runNotificationService sends device
 * and app details in a GET request and stores the parsed JSON reply in the static
 * notificationData. proccessNotificationMessage later walks its signal array, writing pref entries
 * to preferences and showing at most one modal entry through showNotificationModal. Each modal's
 * hash is stored as a preference, so a message is shown only once per device. The Stage passed to
 * getInstance is kept statically and replaced on every call.
 */
package com.lordalin.speed.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.lordalin.speed.interfaces.IPlatformUtils;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.model.Profile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NotificationService {
	
	private static NotificationService instance;
	private static Stage mStage;			
	public static JsonValue notificationData;
	/**
	 * Limits each processing pass to one modal. It is reset at the start of a pass and set only
	 * when a modal is actually shown.
	 */
	private boolean showedOneModal;
	private GenericModal modal;
	
	/**
	 * Returns the shared instance, always replacing the stored stage with the one given, so modals
	 * go to the caller's stage.
	 */
	public static NotificationService getInstance(final Stage stage){
		mStage = stage;
		if(instance == null)
			instance = new NotificationService();
		return instance;
	}
	
	public void runNotificationService(final int counter){
		try{

			final IPlatformUtils platformUtils = ScreenManager.getPlatformUtils();
			boolean hasWifi = platformUtils.hasWifiConnection();
			String deviceId = platformUtils.getPhoneId();			
			if(deviceId == null)
				deviceId = "";
			
			//Override deviceId with email if any
			final Profile prof = Profile.getProfile();
			// A profile's email replaces the device id, so the request identifies the account
			// rather than the device.
			if(prof != null)
				deviceId = prof.emailId;
			
	    	LogUtil.i("Phone id: " + deviceId);
			// SHA-1 of the id plus a fixed suffix, sent alongside the id.
			final String hash = ScreenManager.getPlatformUtils().encodeToSHA1(deviceId + "SALT_PLACEHOLDER");			
			final Map<String, String> parameters = new HashMap<String, String>();						
			parameters.put("phone_id", deviceId);
			parameters.put("app_package", "com.lordalin.speed");
			parameters.put("provider", Configuration.provider.toString().toLowerCase(Locale.ENGLISH));
			parameters.put("app_version", String.valueOf(platformUtils.getVersionCode()));
			parameters.put("device_model", platformUtils.getModel());	
			parameters.put("os_version", String.valueOf(platformUtils.getSDKVersion()));						
			parameters.put("platform", Gdx.app.getType().toString());
			parameters.put("wifi", String.valueOf(hasWifi));
			parameters.put("carrier", platformUtils.getCarrierName().toLowerCase(Locale.ENGLISH));
			parameters.put("run_count", String.valueOf(counter));	
			parameters.put("is_xlarge", String.valueOf(Tools.isTablet()));
			parameters.put("hash", hash);						
            final Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);           	           	       			
            // The speed.notification.url system property overrides the default URL.
            final String url = System.getProperty("speed.notification.url", "https://notifications.example/service/notification/index.php");  						
            request.setUrl(url);  
            // The parameters are form-encoded into the request content.
            final String content = HttpParametersUtils.convertHttpParameters(parameters);            
            request.setContent(content);  
            

			Gdx.net.sendHttpRequest (request, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					// Failures and cancellations are ignored and leave notificationData as it was;
					// a reply that does not parse is logged.
					final String result = httpResponse.getResultAsString();						
					try{
						NotificationService.notificationData = new JsonReader().parse(result);
					}
					catch(final Exception e){
						LogUtil.e(e);
					}					
				}
				@Override
				public void failed(Throwable t) {}
				@Override
				public void cancelled() {}
			});
        } catch(final Exception e) {
        	LogUtil.e(e);
        }
    }	
	
	public void proccessNotificationMessage(){
		final Group modalGroup = mStage.getRoot().findActor("generic_modal");
		if(notificationData != null){
			showedOneModal = false;
			try{
				final Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
				final JsonValue notifsArray = notificationData.get("signal");
				for(final JsonValue notification : notifsArray){
					final String type = notification.getString("type");
					// showedOneModal is set only inside the posted runnable, so one pass may post
					// several modal entries. showNotificationModal checks the flag again, so only
					// the first of them is shown. Modal entries are skipped while the generic
					// modal is visible.
					if("modal".equals(type) && !showedOneModal && !modalGroup.isVisible()){
						Gdx.app.postRunnable(new Runnable() {
							public void run() {
								try{
									showNotificationModal(notification);
								}
								catch(final Exception e){
									LogUtil.e(e);
								}
							}
						});
						
					}
					else if("pref".equals(type)){												
						final String key = notification.getString("key");
						final String var = notification.getString("var");										
						// Each pref entry carries key, var and value, with var choosing the type.
						// For example, var "int" with value 3 stores integer 3 under the key. An
						// unknown var writes nothing.
						if("int".equals(var)){
							final int value = notification.getInt("value");
							prefs.putInteger(key, value);
						}
						else if("bool".equals(var)){
							final boolean value = notification.getBoolean("value");
							prefs.putBoolean(key, value);
						}
						else if("str".equals(var)){
							final String value = notification.getString("value");
							prefs.putString(key, value);
						}
						else if("json".equals(var)){//it's actually a string									
							final String value = notification.getString("value");
							prefs.putString(key, value);										

						}
						prefs.flush();		
					}
				}					
			} catch (final Exception e) { 
				LogUtil.i("NotificationService", "Processing of Notification Sercvice failed: " + e);
			}	
		}			
	}
	
	private void showNotificationModal(JsonValue messageData) throws Exception{
		final Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
		final String title = messageData.getString("title");
		final String body = messageData.getString("body");												
		final String hash = messageData.getString("hash");	
		
		// A hash never seen defaults to true, so the message shows once; after that its hash is
		// stored as false.
		final boolean showModal = prefs.getBoolean(hash, true);
		if(showModal && !showedOneModal) {
			showedOneModal = true;
			prefs.putBoolean(hash, false);
			prefs.flush();
			final GenericModal modal = this.modal = new GenericModal(mStage, null);
			modal.setName("notif_modal");
			modal.setBody(body);
			modal.setTitle(title);

			final JsonValue buttons = messageData.get("option");								
			// Each option configures a button: link opens its href, cancel and not_again only
			// close, and cancelable makes the negative button exit the game. Off desktop,
			// cancelable also calls setCancelable(false). A later option of the same kind
			// overrides an earlier one.
			for (final JsonValue option : buttons){
				final String type = option.getString("type");
				final String label = option.getString("label");
				if("link".equals(type)){										
					final String href = option.getString("href");
					modal.setPositiveButtonText(label);
					modal.positiveCallback = new Callback<Object>(){
						@Override
						public void onCallback(Object pCallbackValue) {
							Gdx.net.openURI (href);	
							modal.close();
						}

					};
				}
				else if("cancel".equals(type) || "not_again".equals(type)){
					modal.setNegativeButtonText(label);
					modal.negativeCallback = new Callback<Object>(){
						@Override public void onCallback(Object pCallbackValue) {
							modal.close();
						}
					};	
				}
				else if("cancelable".equals(type)){
					if(!Tools.isDesktop())
						modal.setCancelable(false);

					modal.setNegativeButtonText(label);
					modal.negativeCallback = new Callback<Object>(){
						@Override
						public void onCallback(Object pCallbackValue) {
							
							final IPlatformUtils platformUtils = ScreenManager.getPlatformUtils();
							platformUtils.exitGame();
						}
					};	
				}
			}
			modal.show();
		}	
	}

	/**
	 * Returns the last modal built, or null before any has been shown.
	 */
	public GenericModal getModal() {
		return modal;
	}
	
	
}
