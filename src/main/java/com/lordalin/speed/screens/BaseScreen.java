/*
 * Base class for the game's screens. It stores a screen id and gives no-op defaults for most
 * Screen callbacks. On pause and resume it updates the user's presence tag through
 * JedisService.shot. This happens only when that service is available and the user is logged in.
 */
package com.lordalin.speed.screens;

import com.badlogic.gdx.Screen;
import com.lordalin.speed.enums.Tag;
import com.lordalin.speed.services.JedisService;
import com.lordalin.speed.utils.Tools;

public abstract class BaseScreen implements Screen {
    /**
     * These are distinct screen ids; setScreen stores one of them in mScreen.
     */
    public static final int EXHIBITION = 1;
    public static final int HELP = 2;
    public static final int BLUETOOTH = 3;
    public static final int NATIONAL_TOUR = 4;
    public static final int TIMEOUT = 5;
    public static final int GROUP_PLAY = 11;

    public static final int FRIENDS_MULTIPLAYER = 6;
    public static final int PLAYER_DETAIL = 7;
    public static final int MULTIPLAYER_MENU = 8;
    public static final int MULTIPLAYER_LOBBY = 9;
    public static final int BLUETOOTH_GAMEPLAY = 10;
    public static final int PROFILE = 12;
    
    public static final int TWOVSTWO = 13;

    protected int mScreen;
    public boolean mLoadingResources;

    @Override
    public void hide () { }

    public void setScreen(int pScreen) {
        mScreen = pScreen;
    }

    @Override
    public void resize(int pWidth, int pHeight) {}

    @Override
    public void render(float pDelta) {
    }

    @Override
    public void dispose() { }

    @Override
    public void show() {
    }

    @Override
    public void pause () {
        // Calls tagSet with no tag when the app goes to the background. Subclasses that override
        // pause must call super to keep this step.
        if (JedisService.isShotAvailable()) {
            if (Tools.isLoggedIn()) {
                JedisService.shot.tagSet();
            }
        }
    }

    @Override
    public void resume() {
        if (JedisService.isShotAvailable()) {
            if (Tools.isLoggedIn()) {
                // Puts the Online tag back when the app returns. This pairs with the call in
                // pause.
                JedisService.shot.tagSet(Tag.Online);
            }
        }
    }

    private boolean mUpdatingBase;
    float deltaSumBase = 0;
}
