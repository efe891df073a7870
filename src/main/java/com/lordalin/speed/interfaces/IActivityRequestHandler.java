package com.lordalin.speed.interfaces;

/**
 * Default interface for platform utilities that should be acessible 
 * from the core code. 
 */
public interface IActivityRequestHandler {
    public boolean showInterAds();

    public void loadInterstitial();
    
    /**
     * One call covers both directions: true shows the ads and false hides them.
     */
    public void showAds(final boolean show);
    
    public void loadAds();

    public void removeAds();
    
    public int getAdHeight();
    
    public void showLikeButton();
    
    public void alphaLikeButton(float pAlpha);
    
    public void hideLikeButton();
}
