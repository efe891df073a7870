/*
 * Connects the game to a remote key-value store through the ShotMap client held in the static
 * field shot, and reads and writes player profiles and rankings through it. instance() or
 * disconnectCurrentUser() must run first and leave shot non-null, because the data methods call
 * shot directly. Each profile lives in a hash keyed speed_profile_ plus its emailId. saveProfile
 * writes one hash field per Profile attribute, getProfile reads the hash back, and parseProfile
 * turns it into a Profile with defaults. getRanking reads the top entries of a sorted set,
 * resolves each member through getProfile, and answers once every lookup has returned.
 */
package com.lordalin.speed.services;

import com.badlogic.gdx.utils.Array;
import com.lordalin.shot.Shot;
import com.lordalin.shot.ShotMap;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.User;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.Tools;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Iterator;

public class JedisService {
    public static final String BASE = "http://cards.example";
    public static final String BASE_SECURE="https://cards.example";
    /**
     * The speed.shot.url system property overrides the server address; the given default applies
     * otherwise.
     */
    public static final String SHOT_URL = System.getProperty("speed.shot.url", "http://server.example:22");
    private static final String PASSWORD_HASH = "PASSWORD_HASH_PLACEHOLDER";
    private static final String BASE_URL = JedisService.BASE + "/api/";

    /**
     * Shared by every method here; it stays null until instance() or disconnectCurrentUser()
     * builds a client, and again when building fails.
     */
    public static ShotMap shot;

    /**
     * Logged-in users connect under their profile emailId, others anonymously. The handlers are
     * attached after connect() is called. A connection that can't be built leaves shot null: the
     * game runs offline, as isShotAvailable() tells the screens.
     */
    public static void instance(){
        if(Tools.isLoggedIn()){
            shot=getShot();
            if(shot==null) return;
            shot.connect();
        }else{
            shot=getUnloggedShot();
            if(shot==null) return;
            shot.connect();
        }
        // Any error sets LocalCache.ERROR_SHOT, and nothing here clears it again; connect errors
        // are only logged.
        shot.onError(new Shot.Callback() {
            @Override
            public void call(JsonValue v) {
                LogUtil.remark("onError");
                LogUtil.i(v);
                LocalCache.ERROR_SHOT=true;
            }
        });

        shot.onConnectError(new Shot.Callback() {
            @Override
            public void call(JsonValue v) {
                LogUtil.i("onConnectError: "+v);
            }
        });
    }

    /**
     * Drops the current connection and reconnects anonymously, so logging out keeps the game
     * online; if the anonymous client can't be built, shot ends up null.
     */
    public static void disconnectCurrentUser(){
        if(shot!=null) shot.disconnect();
        shot=null;
        shot=getUnloggedShot();
        if(shot!=null) shot.connect();
    }

    /**
     * An exception from the constructor is logged and becomes a null return, which callers treat
     * as offline.
     */
    private static ShotMap getUnloggedShot(){
        ShotMap shot;
        try{
            shot = new ShotMap(SHOT_URL, "APP_ID_PLACEHOLDER");
            LogUtil.i("---- NON LOGGED Shot library initialized ---");
        }catch (Exception ex){
            LogUtil.remark("could not init shot library");
            shot=null;
        }
        return shot;
    }



    /**
     * Same as getUnloggedShot but bound to the stored profile's emailId; a failure in
     * Profile.getProfile or the constructor, including a null profile, also yields null.
     */
    public static ShotMap getShot(){
        ShotMap shot;
        try{
            Profile prof=Profile.getProfile();
            shot = new ShotMap(SHOT_URL, prof.emailId, "APP_ID_PLACEHOLDER");
            LogUtil.i("---- Shot library initialized --- for: "+prof.emailId);
        }catch (Exception ex){

            LogUtil.remark("could not init shot library: "+ex);
            shot=null;
        }
        return shot;
    }


    /**
     * Available only means a client object exists, while connected also asks that client whether
     * its link is up.
     */
    public static boolean isShotConnected(){
        return shot==null ? false:shot.isConnected();
    }

    public static boolean isShotAvailable(){
        return shot==null ? false:true;
    }

    public static String getBaseUrl() {
        return BASE;
    }

    /**
     * Asks for ranks 0 to 99 of the set in descending score order, with scores, so at most 100
     * players come back; shot must be non-null. The callback gets the players whose profile was
     * found, in the order the getProfile answers arrive, which need not follow the score order.
     */
    public static void getRanking(String set, final Callback<Object> callback){
        final Array<User> players=new Array<User>();
        shot.zrevrange(set, 0, 99, true, new Shot.Callback() {
            @Override
            public void call(JsonValue v) {
                JsonArray entries=v.asArray();
                if(entries.isEmpty()){
                    callback.onCallback(players);
                }else{
                    // entries alternate: member, then its score
                    final int[] pending={entries.size()/2};
                    Iterator<JsonValue> it=entries.iterator();
                    while (it.hasNext()){
                        JsonValue val=it.next();
                        // The score is taken before the member is checked, so the iterator stays
                        // on pair boundaries.
                        final JsonValue valInt=it.next();
                        if(val.isString()){
                            final String email=val.asString();
                            getProfile(email, new Callback<Profile>() {
                                @Override
                                public void onCallback(Profile pProfile) {
                                    int score=valInt.asInt();
                                    // A missing profile still counts down pending, so an unknown
                                    // member is left out without holding back the callback.
                                    if(pProfile!=null){
                                        User user=new User();
                                        user.profile=pProfile;
                                        user.score=score;
                                        players.add(user);
                                    }
                                    // The profiles come after the loop has ended: completion
                                    // is decided by counting them.
                                    if(--pending[0]==0){
                                        callback.onCallback(players);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Issues a separate hset for each field. The callback gets true once all calls return without
     * throwing, and false on any exception, including a null shot or profile; fields written
     * before the failure keep their new values.
     */
    public static void saveProfile(Profile profile, Callback<Object> callback ){
        try {
            String set="speed_profile_"+profile.emailId;
            shot.hset(set, "name", profile.name);
            shot.hset(set, "facebookId", profile.facebookId);
            shot.hset(set, "gender", profile.gender);
            shot.hset(set, "shoot", profile.shoot);
            shot.hset(set, "version", profile.version);
            shot.hset(set, "emailId", profile.emailId);
            shot.hset(set, "creationDate", profile.creationDate);
            shot.hset(set, "avatar", profile.avatar);
            shot.hset(set, "lang", profile.lang);
            shot.hset(set, "lastLogin", profile.lastLogin);
            shot.hset(set, "singleLevel", profile.singleLevel);
            shot.hset(set, "singleTotalPlayed", profile.singleTotalPlayed);
            shot.hset(set, "singleTotalPts", profile.singleTotalPts);
            shot.hset(set, "singleTotalWon", profile.singleTotalWon);
            shot.hset(set, "multiplayerTotalPts", profile.multiplayerTotalPts);
            shot.hset(set, "multiplayerTotalPlayed", profile.multiplayerTotalPlayed);
            shot.hset(set, "multiplayerAbandoned", profile.multiplayerAbandoned);
            shot.hset(set, "multiplayerTotalWon", profile.multiplayerTotalWon);
            shot.hset(set, "rounds", profile.rounds);
            if(callback!=null)callback.onCallback(true);
        } catch (Exception e) {
            LogUtil.logExceptionToString(e);
            if(callback!=null)callback.onCallback(false);
        }
    }

    /**
     * Missing keys take defaults: version 1, lang en, singleLevel 1, shoot true, rounds 2, and 0
     * or an empty string for the rest. Null or empty input gives null, and so does any exception
     * while reading, such as a value whose JSON type doesn't match its getter.
     */
    public static Profile parseProfile(JsonObject map){
        Profile profile=null;
        try{
        if(map==null || map.size()==0) return null;
            profile = new Profile();
            profile.name=map.getString("name", "");
            profile.facebookId = map.getString("facebookId", "");
            profile.gender=map.getString("gender","");
            profile.version=map.getInt("version", 1);
            profile.emailId=map.getString("emailId", "");
            profile.lang=map.getString("lang", "en");
            profile.creationDate=map.getLong("creationDate", 0);
            profile.avatar=map.getString("avatar","");
            profile.lastLogin=map.getLong("lastLogin",0);
            profile.singleLevel=map.getInt("singleLevel", 1);
            profile.singleTotalPlayed=map.getInt("singleTotalPlayed", 0);
            profile.singleTotalWon=map.getInt("singleTotalWon", 0);
            profile.singleTotalPts=map.getInt("singleTotalPts", 0);
            profile.multiplayerTotalPts=map.getInt("multiplayerTotalPts", 0);
            profile.multiplayerTotalPlayed=map.getInt("multiplayerTotalPlayed", 0);
            profile.multiplayerTotalWon=map.getInt("multiplayerTotalWon", 0);
            profile.multiplayerAbandoned=map.getInt("multiplayerAbandoned", 0);
            profile.shoot=map.getBoolean("shoot", true);
            profile.rounds=map.getInt("rounds", 2);
        } catch (Exception e) {
            LogUtil.logExceptionToString(e);
            profile=null;
        }
        return profile;
    }

    public static void getProfile(String pEmailId, final Callback<Profile> callback) {

        // A missing hash arrives as JSON null and yields null. Otherwise the reply must be a JSON
        // object for asObject, and a parse failure also yields null.
        shot.hgetall("speed_profile_"+pEmailId, new Shot.Callback() {
            @Override
            public void call(JsonValue v) {
                if(v.isNull()){
                    callback.onCallback(null);
                }else{
                    Profile profile=parseProfile(v.asObject());
                    if(profile==null){
                        callback.onCallback(null);
                    }else{
                        callback.onCallback(profile);
                    }
                }
            }
        });
    }



}
