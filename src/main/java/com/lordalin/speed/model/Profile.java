/*
 * Stores a player's identity, settings, win and point counters, and report counts. It is saved as
 * JSON with the libGDX Json class under one key in the PREFS_SPEED preferences, and can also be
 * pushed through JedisService. Derived values such as efficiency, rank level, draw speed and
 * wanted level come from the counters, with rank level from RankUtils applied to total points. The
 * display name and first name switch to censored text once name reports pass 20.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.Gender;
import com.lordalin.speed.enums.Mode;
import com.lordalin.speed.services.JedisService;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.RankUtils;
import com.lordalin.speed.utils.Tools;

public class Profile {

    public String name;
    public String avatar;
    public String emailId;
    public String facebookId;
    public String gender;

    public int starLevel;
    public int singleLevel;
    public int singleTotalPlayed;
    public int singleTotalWon;
    public int singleTotalPts;

    public String lang;
    public boolean shoot;
    public int rounds;
    public long lastLogin;

    public long creationDate;
    public int version;

    public int multiplayerAbandoned;
    public int multiplayerTotalPlayed;
    public int multiplayerTotalPts;
    public int multiplayerTotalWon;

    /**
     * Report counts received by this player; summed by getTotalDenounces, and denouncesName above
     * 20 censors the shown name.
     */
    public int denouncesLanguage;
    public int denouncesAvatar;
    public int denouncesCheat;
    public int denouncesName;

    /**
     * Reads and parses the stored JSON. Any exception during the read or parse is swallowed and
     * null is returned, so callers must handle null.
     */
    public static Profile getProfile() {
        Profile profile = null;
        try {
            String prof = Gdx.app.getPreferences("PREFS_SPEED").getString("prefs_profile");
            Json json = new Json();
            json.setOutputType(JsonWriter.OutputType.json);
            profile = json.fromJson(Profile.class, prof);
        } catch (Exception e) {
        }
        return profile;
    }

    /**
     * Reads the same local preference through getProfile; any failure yields null.
     */
    public static Profile getRedisProfile() {
        Profile profile = null;
        try {
            profile = getProfile();
        } catch (Exception e) {

        }
        return profile;
    }

    /**
     * Parses a JSON string into a profile, returning null on any parse error.
     */
    public static Profile toProfile(String prof) {
        Profile profile = null;
        try {
            Json json = new Json();
            json.setOutputType(JsonWriter.OutputType.json);
            profile = json.fromJson(Profile.class, prof);
        } catch (Exception e) {
        }
        return profile;
    }

    /**
     * Writes this profile as JSON under the shared key. flush is needed for the preferences to be
     * saved.
     */
    public void saveLocal() {
        String s = getJson();
        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        prefs.putString("prefs_profile", s);
        prefs.flush();
        LogUtil.i("Local profile updated: " + s);
    }

    /**
     * Skipped for the default placeholder email or when JedisService reports it is unavailable.
     * The result callback ignores its value, so a failed remote save goes unnoticed here.
     */
    public void saveInRedis() {
        if (!"default@game.example".equals(emailId) && JedisService.isShotAvailable()) {
            JedisService.saveProfile(this, new Callback<Object>() {

                @Override
                public void onCallback(Object pCallbackValue) {

                }
            });
        }
    }

    public String getJson() {
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        return json.toJson(this);
    }

    public static String getJson(Profile pProfile) {
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        return json.toJson(pProfile);
    }

    public static String getJsonFromPrefs(){
        return Gdx.app.getPreferences("PREFS_SPEED").getString("prefs_profile");
    }

    /**
     * Static twin of saveLocal for a given profile, without the log line.
     */
    public static void save(Profile pProfile) {
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        String s = json.toJson(pProfile);
        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        prefs.putString("prefs_profile", s);
        prefs.flush();
    }

    public String getEmail() {
        return emailId;
    }

    /**
     * Win percentage of single-player games, rounded to the nearest integer: 3 won of 7 played
     * gives 42.857, which rounds to 43. No games played gives 0. Converting to Double avoids
     * integer division, which would give 0.
     */
    public int getLocalEficciency() {
        double ef = 0;
        if (singleTotalPlayed != 0) {
            ef = Double.valueOf(singleTotalWon) / singleTotalPlayed * 100;
        }
        return (int) (Math.round(ef));
    }

    /**
     * Same rounding as getLocalEficciency, applied to the multiplayer counters.
     */
    public int getMultiplayerEficciency() {
        double ef = 0;
        if (multiplayerTotalPlayed != 0) {
            ef = Double.valueOf(multiplayerTotalWon) / multiplayerTotalPlayed * 100;
        }
        return (int) (Math.round(ef));
    }

    public int getTotalLocalPoints() {
        return singleTotalPts;
    }

    public int getTotalPoints() {
        return singleTotalPts + multiplayerTotalPts;
    }

    public int getTotalPlayed() {
        return singleTotalPlayed + multiplayerTotalPlayed;
    }

    public boolean hasFacebook() {
        return facebookId != null && !facebookId.equals("");
    }

    @Override
    public String toString() {
        return "Profile email id: " + emailId;
    }

    public String getFirstName() {
        // Above 20 name reports, the localized censored string replaces the name.
        return denouncesName > 20 ? Tools.getString("censored") : Tools.getFirstName(name);
    }

    public int getTotalDenounces() {
        return denouncesAvatar + denouncesCheat + denouncesLanguage + denouncesName;
    }

    public boolean isFemale() {
        return Gender.FEMALE.toString().equals(this.gender);
    }

    public String getName() {
        // Censoring takes precedence. Otherwise a profile linked to Facebook shows the shortened
        // name from Tools.getShortName, and any other profile shows the name as stored.
        return denouncesName > 20 ? Tools.getString("censored") : (hasFacebook() ? Tools.getShortName(this.name) : this.name);
    }

    public boolean isGuest() {
        return emailId.contains("guest");
    }

    /**
     * Loads the stored profile, sets the one counter named by key, and saves it back. An unknown
     * key changes nothing but still saves. A value that is not an integer makes Integer.valueOf
     * throw before saving.
     */
    public static void updateField(String key, String value) {
        Profile prof = getProfile();
        if ("singleTotalPlayed".equals(key)) {
            prof.singleTotalPlayed = Integer.valueOf(value);
        } else if ("singleTotalWon".equals(key)) {
            prof.singleTotalWon = Integer.valueOf(value);
        } else if ("singleLevel".equals(key)) {
            prof.singleLevel = Integer.valueOf(value);
        } else if ("multiplayerTotalPlayed".equals(key)) {
            prof.multiplayerTotalPlayed = Integer.valueOf(value);
        } else if ("multiplayerTotalWon".equals(key)) {
            prof.multiplayerTotalWon = Integer.valueOf(value);
        } else if ("multiplayerAbandoned".equals(key)) {
            prof.multiplayerAbandoned = Integer.valueOf(value);
        } else if ("denouncesLanguage".equals(key)) {
            prof.denouncesLanguage = Integer.valueOf(value);
        } else if ("denouncesAvatar".equals(key)) {
            prof.denouncesAvatar = Integer.valueOf(value);
        } else if ("denouncesCheat".equals(key)) {
            prof.denouncesCheat = Integer.valueOf(value);
        } else if ("denouncesName".equals(key)) {
            prof.denouncesName = Integer.valueOf(value);
        }
        prof.saveLocal();
    }

    public boolean isDefaultEmail() {
        return "default@game.example".equals(emailId);
    }

    public String getAvatar() {
        // Missing or empty avatars fall back by gender: only the MALE value gets avatar_m-1, and
        // any other gender, including null, gets avatar_f-1. The two legacy default names map to
        // those same two assets, and any other name is returned unchanged.
        return this.avatar != null && !"".equals(avatar) ? ("default_man".equals(avatar) ? "avatar_m-1" : ("default_woman".equals(avatar) ? "avatar_f-1" : avatar)) : (Gender.MALE.toString().equals(this.gender) ? "avatar_m-1" : "avatar_f-1");
    }

    @Override
    public boolean equals(Object obj) {
        // Two profiles are equal when their emailId values match.
        Profile p = (Profile)obj;
        return p.emailId.equals(this.emailId);
    }

    /**
     * Live and exhibition matches use the generic boss draw speed. Otherwise the value shrinks as
     * rank level rises: 0.4 up to level 5, 0.35 up to 10, 0.25 up to 15, 0.20 up to 20, 0.18 up to
     * 25 and 0.10 after that. For example, level 12 gives 0.25.
     */
    public float getDrawSpeed(Mode mode) {
        if(Tools.isLiveMatch(mode) || Tools.isExhibition(mode)){
            return Boss.map.get(Boss.Type.GENERIC).drawSpeed;
        }
        int level = RankUtils.getRankByPoints(getTotalPoints()).level;
        return level <= 5 ? 0.4f : level <= 10 ? 0.35f : level <= 15 ? 0.25f : level <= 20 ? 0.20f : level <= 25 ? 0.18f : 0.10f;
    }

    public int getLevel() {
        return RankUtils.getRankByPoints(getTotalPoints()).level;
    }

    /**
     * Maps rank level to a value from 1 to 10. Levels below 5 give 1, 5–7 give 2, 8–9 give 3,
     * 10–11 give 4, 12–14 give 5, 15–16 give 6, 17–19 give 7, 20–22 give 8, 23–25 give 9, and 26
     * and up give 10. For example, level 13 gives 5.
     */
    public int getWantedLevel() {
        int level = RankUtils.getRankByPoints(getTotalPoints()).level;
        return level < 3 ? 1 : level < 5 ? 1 : level < 8 ? 2 :
                (level < 10 ? 3 : level < 12 ? 4 : level < 15 ? 5 :
                        (level < 17 ? 6: (level < 20 ? 7 : (level < 23 ? 8 : (level < 26 ? 9 : 10)))));
    }

}
