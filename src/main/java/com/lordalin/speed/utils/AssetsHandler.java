package com.lordalin.speed.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

/**
 * Singleton over the asset manager. Atlases and fonts are read from gfx/ and the folder that
 * Tools.getDefFolder picks, sounds from sfx/ and the menu music from mfx/.
 */
public class AssetsHandler {

    /** Set to null by SplashScreen, so the next getInstance starts a new asset manager. */
    public static AssetsHandler instance;

    public AssetManager assetManager;

    /** Atlases loaded by loadGenericAssets, in the order findRegion looks through them. */
    private static final String[] ATLASES = {
        "commons.atlas", "backgrounds.atlas", "map.atlas", "avatars.atlas", "card_extras.atlas",
        "cards_clubs.atlas", "cards_spades.atlas", "cards_hearts.atlas", "cards_diamonds.atlas",
        "loader.atlas", "pistol.atlas", "pistol_2.atlas", "arch.atlas", "shotgun.atlas", "shotgun_chiv.atlas"
    };

    private static final String[] FONTS = {
        "kristy", "west", "west_big", "winslett", "winslett_bold", "burbank_bold", "menu_font_large",
        "main_buttons_font", "helvetical"
    };

    private static final String[] SOUNDS = {
        "menu_click", "generic_click", "dialog", "yeehaw", "bell", "shot_2", "revolver_load", "card_effect_1",
        "card_effect_2", "time_warn", "bullet_off", "bullet_off_2", "shot", "bow", "shotgun", "achievement_alert_1",
        "no_ammo", "stunned", "reload_shotgun", "reload", "request_match",
        // map icon sounds
        "horseshoe", "two", "back", "bridge", "chivalry", "tnt", "cow", "old_river_guy", "boss",
        "grunt_1", "grunt_2", "grunt_3", "grunt_4", "grunt_5", "grunt_6", "grunt_7",
        "gp_fx_1", "gp_fx_2", "gp_fx_3", "gp_fx_4", "gp_fx_5", "gp_fx_6", "gp_fx_7", "gp_fx_8",
        "gp_fx_9", "gp_fx_10", "gp_fx_11", "gp_fx_12", "gp_fx_13", "gp_fx_14", "gp_fx_15", "gp_fx_16"
    };

    private AssetsHandler() {
        assetManager = new AssetManager();
    }

    public static AssetsHandler getInstance() {
        if (instance == null) {
            instance = new AssetsHandler();
        }
        return instance;
    }

    /**
     * Queues everything the screens use after the splash. Nothing is loaded here: SplashScreen
     * calls assetManager.update until it returns true.
     */
    public void loadGenericAssets() {
        String folder = "gfx/" + Tools.getDefFolder();
        for (String atlas : ATLASES) {
            assetManager.load(folder + atlas, TextureAtlas.class);
        }
        for (String font : FONTS) {
            assetManager.load(folder + font + ".fnt", BitmapFont.class);
        }
        for (String sound : SOUNDS) {
            assetManager.load("sfx/" + sound + ".mp3", Sound.class);
        }
        assetManager.load("mfx/menu_theme.mp3", Music.class);
    }

    /** A loaded atlas by file name, e.g. "pistol.atlas". */
    public TextureAtlas getTextureAtlas(String pName) {
        return assetManager.get("gfx/" + Tools.getDefFolder() + pName, TextureAtlas.class);
    }

    /** The region from the first loaded atlas that has it, or null. */
    public AtlasRegion findRegion(String pName) {
        for (String atlas : ATLASES) {
            AtlasRegion region = getTextureAtlas(atlas).findRegion(pName);
            if (region != null) {
                return region;
            }
        }
        return null;
    }

    /** A loaded font by name, e.g. "kristy". */
    public BitmapFont findBitmapFont(String pName) {
        return assetManager.get("gfx/" + Tools.getDefFolder() + pName + ".fnt", BitmapFont.class);
    }

    /** Unloads and disposes everything the asset manager holds. */
    public void clear() {
        assetManager.clear();
    }
}
