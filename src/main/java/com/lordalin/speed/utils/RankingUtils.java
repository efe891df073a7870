/*
 * Applies a finished match to the local player's profile. updateRankings chooses map scoring,
 * multiplayer scoring or none from the match mode, then runs checkAchievements. A map match moves
 * the single-player level and adds points on a win. A multiplayer match over a Redis connection
 * updates counters and adds won points to a shared sorted-set leaderboard. Both scoring paths save
 * the profile locally and to Redis after changing it.
 */
package com.lordalin.speed.utils;

import com.lordalin.shot.Shot;
import com.lordalin.speed.model.Match;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.User;
import com.lordalin.speed.services.JedisService;
import com.eclipsesource.json.JsonValue;

public class RankingUtils {
    public static double userMultiRating;
    public static double opponentMultiRating;


    public static void updateRankings(Match pMatch){
        LogUtil.remark("******updateRankings()******");
        switch(pMatch.mode){
            case MAP:
                doMapRankings(pMatch);
                break;
            case MULTIPLAYER:
                doMultiplayerRankings(pMatch);
                break;
            case EXHIBITION:
                LogUtil.i("Exhibition mode. Ignore points and rankings.");
                break;
        }
        // Runs for every mode, exhibition included, after the scoring step returns.
        checkAchievements(pMatch);
    }


    private static void doMapRankings(Match pMatch) {
        LogUtil.i("----------- doSingleplayerRankings() ------------");
        LogUtil.i("PROFILE BEFORE UPDATE IS:");
        LogUtil.i(Profile.getProfile());

        User user = pMatch.user;
        User winner = pMatch.getWinner();
        boolean iWon = pMatch.user.equals(winner);


        int levels;
        // Every map match counts as played. Won and points grow only on a win, where the level
        // rises by the won levels and is capped at 60.
        user.profile.singleTotalPlayed++;
        if(iWon){
            user.profile.singleTotalWon++;
            levels = MapUtils.getWonLevels(pMatch);
            user.profile.singleLevel += levels;
            user.profile.singleTotalPts += getWinnerPoints(pMatch);
            if(user.profile.singleLevel > 60){
                user.profile.singleLevel = 60;
            }
            LogUtil.i("I won! Move forward " + levels + " levels");
        }else{
            levels = MapUtils.getLostLevels(pMatch);
            // A loss removes the lost levels and floors the level at 1, so level 3 losing 5 levels
            // becomes 1. Points stay unchanged.
            user.profile.singleLevel -= levels;
            if(user.profile.singleLevel < 1){
                user.profile.singleLevel = 1;
            }
            LogUtil.i("I lost! Move backwards " + levels + " levels");
        }
        // Keeps won no higher than played by raising played to match if the stored counts
        // disagree.
        if(user.profile.singleTotalWon > user.profile.singleTotalPlayed){
            user.profile.singleTotalPlayed = user.profile.singleTotalWon;
        }
        LogUtil.i("Level: " + user.profile.singleLevel);
        LogUtil.i("Won: " + user.profile.singleTotalWon);
        LogUtil.i("Played: " + user.profile.singleTotalPlayed);

        user.profile.saveLocal();
        user.profile.saveInRedis();

    }

    /**
     * Saves the shared profile again when the local player won a complete match. Incomplete wins
     * and losses are not saved here.
     */
    private static void checkAchievements(Match pMatch){
        User winner = pMatch.getWinner();
        boolean iWon = pMatch.user.equals(winner);
        if(iWon){
            if(!pMatch.isIncomplete()){
                Profile prof = Profile.getProfile();
                prof.saveLocal();
                prof.saveInRedis();
            }
        }
    }


    private static void doMultiplayerRankings(Match pMatch) {
        LogUtil.i("----------- doMultiplayerRankings() ------------");
        try{
            // Only a Redis connection scores. Bluetooth matches and any other connection mode
            // change nothing.
            switch(LocalCache.connectionMode){
                case REDIS:
                    // Breaking here leaves the switch before any counter changes, so very short
                    // matches are neither counted nor saved.
                    if(pMatch.isMatchTooShort()){
                        LogUtil.i("Match was too short. Avoid rankings.");
                        break;
                    }
                    final User winner = pMatch.getWinner();
                    final boolean userWinner = pMatch.user.equals(winner);
                    LogUtil.i("userWinner: " + userWinner);

                    User user = pMatch.user;
                    user.profile.multiplayerTotalPlayed++;
                    if(userWinner){
                        user.profile.multiplayerTotalWon++;
                    }

                    int pts;
                    // On a win, pts is added to the profile and to the player's score in the
                    // speed_ranking sorted set, keyed by email. The callback only logs the reply.
                    if(userWinner){
                        pts = getWinnerPoints(pMatch);
                        LogUtil.i("POINTS WON: " + pts);
                        user.profile.multiplayerTotalPts += pts;
                        // Floors the total at zero so the stored points never go negative.
                        if(user.profile.multiplayerTotalPts < 0){
                            user.profile.multiplayerTotalPts = 0;
                        }

                        //Updating  the general ranking
                        JedisService.shot.zincrby("speed_ranking", pts, user.profile.emailId, new Shot.Callback() {
                            @Override
                            public void call(JsonValue response) {
                                LogUtil.i("zincrby response: " + response);

                            }
                        });
                    }

                    user.profile.saveLocal();
                    user.profile.saveInRedis();
                    break;
                case BLUETOOTH:
                    LogUtil.i("Mode is Bluetooth. Ignore rankings.");
                    break;
            }
        }catch(Exception e){
            // Any failure is logged and swallowed, so checkAchievements still runs afterwards.
            LogUtil.e(e);
        }

    }

    /**
     * Worked example: maxWins 3 gives 60. An incomplete match gives 60/3 = 20 by integer division.
     * A multiplayer mode then adds another 60 after that cut, so an incomplete multiplayer match
     * scores 80.
     */
    public static int getWinnerPoints(Match pMatch) {
        int tot = pMatch.maxWins * 20;
        if(pMatch.isIncomplete()){
            tot = tot / 3;
        }
        if(Tools.isMultiplayer(pMatch.mode)){
            tot += pMatch.maxWins * 20;
        }
        return tot;
    }
}
