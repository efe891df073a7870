/*
 * Store or platform targets, each with a display name and two link fields. Every constant gives
 * both links the same value, and two constants leave both empty.
 */
package com.lordalin.speed.enums;

public enum Provider {
	
    GOOGLE_PLAY("Google Play", "market://details?id=com.lordalin.speed", "market://details?id=com.lordalin.speed"),
    AMAZON_APPSTORE("Amazon", "", ""),
    iTUNES("iTunes Store", "https://itunes.apple.com/us/app/speed-west/id1246333665?ls=1&mt=8", "https://itunes.apple.com/us/app/speed-west/id1246333665?ls=1&mt=8"),
    DESKTOP("Desktop", "http://www.facebook.com/examplegamepage", "http://www.facebook.com/examplegamepage"),
    HTML5("HTML5", "", ""),
    ;

    public String uriFree;
    public String uriFull;
    public String name;

    /**
     * The name comes first, then the free link, then the full link.
     */
    private Provider(String pName, String pUriFree, String pUriFull) {
    	this.uriFree = pUriFree;
    	this.uriFull = pUriFull;
    	this.name = pName;
    }

}
