/*
 * Bridges the game's achievement interface to Google Play Games through a GameHelper, which holds
 * the sign-in state and the API client. Sign-in, sign-out and unlocks are posted with
 * Gdx.app.postRunnable, so they run later on the libGDX render thread instead of in the caller.
 * isSignIn and showAchivements act at once.
 */
package com.lordalin.speed.utils;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.games.Games;

public class PlayAchievementManager implements AchievementManager{

    private GameHelper mGameHelper;
    /**
     * Each constructor call sets this, so it holds the most recently built manager.
     */
    private static AchievementManager instance = null;


    public PlayAchievementManager(GameHelper pGameHelper){
        mGameHelper = pGameHelper;
        instance = this;
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isSignIn() {
        return mGameHelper.isSignedIn();
    }

    @Override
    public void signIn() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                mGameHelper.beginUserInitiatedSignIn();
            }
        });
    }

    @Override
    public void signOut() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                mGameHelper.signOut();
            }
        });
    }

    @Override
    public void clearAchivements() {

    }

    /**
     * Returns false at once, before the posted task runs. When the task runs it unlocks only if
     * the player is signed in, and it drops any exception the unlock throws.
     */
    @Override
    public boolean saveAchievement(final Achievement pAchievement) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("saveAchievement: " + pAchievement.name());
                try {
                    if(isSignIn()){
                        Games.Achievements.unlock(mGameHelper.getApiClient(), pAchievement.id);
                    }

                }catch (Exception e){
                }
            }
        });
        return false;
    }


    @Override
    public void showAchivements() {
        // The result comes back under request code 101. The API client's context must be an
        // AndroidApplication, or the cast throws.
        Intent intent = Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient());
        ((AndroidApplication)mGameHelper.getApiClient().getContext()).startActivityForResult(intent, 101);
    }


    @Override
    public void dispose() {

    }

}
