package com.lordalin.speed.interfaces;

/**
 * Default interface for platform utilities that should be acessible 
 * from the core code. 
 */
public interface ILanguagesManager {
    public boolean loadLanguage(String pLanguage);

    public boolean exists(String pLanguage);

    /**
     * Implicitly public static final, so every implementation shares this one fallback code.
     */
    public final static String DEFAULT_LANGUAGE = "en";

    public String getLanguage();

    public String getString(String pName);

    public String getLanguageName();

    public boolean isPortuguese();

    /**
     * Varargs overload that fills the looked-up string with any number of format arguments.
     */
    public String getString(String pKey, Object... args);
    
    public void update();

    public void init();
}
