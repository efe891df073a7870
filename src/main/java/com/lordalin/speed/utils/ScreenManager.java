/*
 * Keeps one lazily created, app-wide stack of libGDX screens tied to a SpeedGame. It also exposes
 * the game's platform services through static getters. initialize must run before pushScreen or
 * changeScreen do anything, since both skip their work while no game is set. The screen on top of
 * the stack is the one shown. Replacing or popping it disposes the old screen only after the new
 * one is set.
 */
package com.lordalin.speed.utils;

import com.badlogic.gdx.Screen;
import com.lordalin.speed.SpeedGame;
import com.lordalin.speed.interfaces.IActivityRequestHandler;
import com.lordalin.speed.interfaces.IBluetooth;
import com.lordalin.speed.interfaces.IFacebook;
import com.lordalin.speed.interfaces.IGooglePlayServices;
import com.lordalin.speed.interfaces.ILanguagesManager;
import com.lordalin.speed.interfaces.IPlatformUtils;

import java.util.Stack;

public class ScreenManager {

    /** REFERENCE TO THE SINGLETON INSTANCE **/
    private static ScreenManager instance;

    public boolean resumeFromInterAd;
    private SpeedGame mGame;

    private Stack<Screen> mScreens;

	public ScreenManager()
	{
        mScreens = new Stack<Screen>();
	}
	
	/**
	 * Not synchronized. The first call creates the instance, and a call after dispose creates a
	 * fresh one with no game set.
	 */
	public static ScreenManager getInstance() 
	{
        if(instance == null) instance = new ScreenManager();
        return instance;
	}

	public void initialize(SpeedGame pGame)
	{
        mGame = pGame;
	}

    public void pushScreen(Screen pScreen)
    {
        if(mGame != null){
            mScreens.push(pScreen);
            mGame.setScreen(pScreen);
        }
    }

    /**
     * Swaps the top screen, showing the new one before disposing the old. On an empty stack it
     * acts like pushScreen.
     */
    public void changeScreen(Screen pScreen)
    {
        if(mGame != null){
            Screen prevScreen = null;
            if(!mScreens.empty()){
                prevScreen = mScreens.pop();
            }
            mScreens.push(pScreen);
            mGame.setScreen( pScreen );
            //Dispose prev screen
            if(prevScreen != null){
                prevScreen.dispose();
            }
        }
    }

    /**
     * Throws EmptyStackException when the stack holds no screen, so check isEmptyScreens first.
     */
    public Screen peekScreen(){
        return mScreens.peek();
    }

    public boolean isEmptyScreens(){
        return mScreens.empty();
    }

    /**
     * Shows the screen now on top, then disposes the popped one. Popping the last screen sets no
     * new screen.
     */
    public void popScreen()
    {
        Screen prevScreen = null;
        if(!mScreens.empty()){
            prevScreen = mScreens.pop();
        }
        if(!mScreens.empty()){
            mGame.setScreen( mScreens.peek() );
        }
        //Dispose prev screen
        if(prevScreen != null){
            prevScreen.dispose();
        }
    }

    public void dispose(){
        while(!mScreens.empty()){
            Screen screen = mScreens.pop();
            screen.dispose();
        }
        // With the singleton cleared, the next getInstance builds an empty manager that needs
        // initialize again.
        instance = null;
    }

    public SpeedGame getGame() {
        return mGame;
    }

    /**
     * Only this getter and getHandler return null before initialize. The other static getters need
     * a game to be set.
     */
    public static IPlatformUtils getPlatformUtils() {
        return getInstance().mGame == null ? null : getInstance().mGame.platformUtils;
    }

    public static ILanguagesManager getLanguagesManager() {
        return getInstance().mGame.languagesManager;
    }

    public static IFacebook getFacebook() {
        return getInstance().mGame.facebookInterface;
    }

    public static IGooglePlayServices getGooglePlayServices() {
        return getInstance().mGame.googlePlay;
    }

    public static IActivityRequestHandler getHandler() {
        return getInstance().mGame == null ? null :getInstance().mGame.getHandler();
    }


    public boolean showInterAds() {
        // The flag is set before the ad is shown, so the menu can tell it comes back from an
        // interstitial.
        this.resumeFromInterAd = true;
        return getInstance().mGame.getHandler().showInterAds();
    }

    public void loadAds(){
        getInstance().mGame.getHandler().loadAds();
    }


    public static IBluetooth getBluetooth(){
        return getInstance().mGame.bluetoothInterface;
    }
}
