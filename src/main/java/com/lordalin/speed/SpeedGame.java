/*
 * Acts as the libGDX game object. It carries the platform service interfaces that the launcher
 * fills in before start, plus the ad request handler passed to its constructor. On create it
 * captures the back key and starts the ScreenManager with a SplashScreen. On dispose it tears down
 * screens, the deck and loaded assets before libGDX's own cleanup.
 */
package com.lordalin.speed;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.lordalin.speed.interfaces.IActivityRequestHandler;
import com.lordalin.speed.interfaces.IBluetooth;
import com.lordalin.speed.interfaces.IFacebook;
import com.lordalin.speed.interfaces.IGooglePlayServices;
import com.lordalin.speed.interfaces.ILanguagesManager;
import com.lordalin.speed.interfaces.IPlatformUtils;
import com.lordalin.speed.model.Deck;
import com.lordalin.speed.screens.SplashScreen;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.ScreenManager;

public class SpeedGame extends Game {

	public IPlatformUtils platformUtils;

	public ILanguagesManager languagesManager;

	/**
	 * The Android launcher never sets this, so it stays null there.
	 */
	public IBluetooth bluetoothInterface;

	public IGooglePlayServices googlePlay;

	public IFacebook facebookInterface;

	
	//--> For Android ads
	private IActivityRequestHandler myRequestHandler = null;

	/**
	 * Returns the handler given to the constructor, which the screens use to control ads.
	 */
	public IActivityRequestHandler getHandler() {
		return myRequestHandler;
	}

	/**
	 * Constructor of the Game class
	 * @param handler The ads handler to communicate with Android
	 */
	public SpeedGame(IActivityRequestHandler handler) {
		this.myRequestHandler = handler;
	}
	
	@Override
	public void create() {
		//Catches the back key from android
		Gdx.input.setCatchBackKey(true);
		//Then initializes the screen manager
		ScreenManager.getInstance().initialize(this);
		ScreenManager.getInstance().pushScreen(new SplashScreen());
	}

	@Override
	public void dispose() {
		//Disposes of everything
		LogUtil.i("Objects disposed!!");
		// Screens are disposed first, then the shared deck and asset caches are cleared, and only
		// then does the base class dispose the current screen.
		ScreenManager.getInstance().dispose();
		Deck.getInstance().clear();
		AssetsHandler.getInstance().clear();
		
		super.dispose();
	}

}
