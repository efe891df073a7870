/*
 * Declares the device services the core code reaches through the platform: connectivity and device
 * queries, key-state flags, logging, string encryption, an input dialog, purchases, analytics
 * tracking, remote image and data loading, and achievements. The input modal and the remote pixmap
 * loaders report through Callback arguments, while getRemoteData returns its bytes directly.
 */
package com.lordalin.speed.interfaces;

import com.badlogic.gdx.graphics.Pixmap;
import com.lordalin.speed.utils.AchievementManager;
import com.lordalin.speed.utils.Callback;

import java.net.URL;

/**
 * Default interface for platform utilities that should be acessible
 * from the core code.
 */
public interface IPlatformUtils {
    public void showFullAds();

    public boolean hasInternetConnection();

    public boolean hasWifiConnection();

    public void exitGame();

    public String getCarrierName();

    public String parseDoubleAsString(double d);

    public String getModel();

    public int getAndroidSDKNumber();

    public int getVersionCode();

    public boolean isTablet();

    public boolean isSamsungDevice();

    public boolean isCarrierPersonal();

    public boolean isKeyBackPressed();

    public boolean isKeyEnterPressed();

    /**
     * Setter paired with isKeyEnterPressed, so the flag can be set or cleared from the core side.
     */
    public void setKeyEnterPressed(boolean pValue);

    public boolean isBigPhoneScreen();

    public String getPhoneId();

    public int getSDKVersion();

    public boolean isFroyo();

    public void log(String pText);

    public String encrypt(String pString);

    public String decrypt(String pEncryptedString);

    public void showInputModal(String pTitle,
                               String pBody,
                               String pInput1,
                               String pInput2,
                               Callback<Object> pPositiveCallback,
                               Callback<Object> pNegativeCallback);

    /**
     * Declares the checked Exception, so every caller must catch or rethrow it; restorePurchase
     * below has the same rule.
     */
    public void requestPurchase() throws Exception;

    public void restorePurchase() throws Exception;

    public void setInAppCallback(Callback<Object> pCallback);

    public boolean isBillingSupported();

    public void trackPageView(String pPage);

    public void trackEvent(String pCategory, String pAction, String pLabel);

    public void updateDebugButton();

    public void getRemotePixmap(String pFilename, Callback<Pixmap> pCallback);

    /**
     * Unlike the two pixmap loaders, this returns the bytes to its caller instead of delivering
     * them through a callback.
     */
    public byte[] getRemoteData(URL pUrl);

    public void getSingleRemotePixmap(String pFilename, Callback<Pixmap> pCallback);

    public boolean isServiceRunning();

    public String encodeToSHA1(String pMask);

    public boolean isKeyboardHidden();

    public boolean isFacebookAppInstalled();
    
    public void init();

    /**
     * Without a modifier, interface methods are still implicitly public and abstract.
     */
    AchievementManager getAchievementManager();

    void saveAchievement(AchievementManager.Achievement pAchievement);
}
