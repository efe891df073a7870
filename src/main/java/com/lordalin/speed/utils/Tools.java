/*
 * Static helpers shared by the game's screens: screen-density selection and pixel scaling, name
 * and text formatting, stage decoration, sounds, preference storage, remote avatar loading,
 * signed-request checking and fixed tables for the map levels. setGameDefinition picks usedDensity
 * from the screen size and platform, and getScreenPixels, getDefFolder, getViewport and the layout
 * helpers read that shared value, so it has to run before any of them. Persistent state lives in
 * one libGDX Preferences store named PREFS_SPEED, which the save, get, login-mode and purchase
 * helpers each open by name. Remote pictures are fetched through the platform utilities, turned
 * into drawables on the rendering thread and optionally cached by id.
 */
package com.lordalin.speed.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.ConnectionMode;
import com.lordalin.speed.enums.Difficulty;
import com.lordalin.speed.enums.Emoticon;
import com.lordalin.speed.enums.Gender;
import com.lordalin.speed.enums.LoginMode;
import com.lordalin.speed.enums.MapIcon;
import com.lordalin.speed.enums.Mode;
import com.lordalin.speed.enums.Provider;
import com.lordalin.speed.enums.Tag;
import com.lordalin.speed.interfaces.IPlatformUtils;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.model.Content;
import com.lordalin.speed.model.Data;
import com.lordalin.speed.model.MapLevel;
import com.lordalin.speed.model.Match;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.User;
import com.lordalin.speed.services.JedisService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static members, so callers use it without an instance and every field is shared by
 * the whole process.
 */
public class Tools {

    /**
     * Screen height in real pixels below which a non-desktop device gets medium density;
     * getAdsHeight also uses it as the tablet cutoff for extra banner room.
     */
    public final static int BASE_HEIGHT = 600;

    /**
     * Lower height threshold in real pixels, checked first in setGameDefinition.
     */
    public final static int BASE_LOW_HEIGHT = 450;

    /**
     * Virtual world width handed to getViewport; setGameDefinition rewrites it to 600 times
     * usedDensity, so before that call it stays 600.
     */
    public static float BASELINE_WIDTH = 600;

    /**
     * Virtual world height, rewritten to 900 times usedDensity by setGameDefinition; before that
     * call it stays 900.
     */
    public static float BASELINE_HEIGHT = 900;

    /**
     * Density chosen for this run, starting at the high-density value. getScreenPixels,
     * getDefFolder and the is*Density checks compare it by exact float equality with the three
     * constants below, so it should only ever hold one of them.
     */
    public static float usedDensity = 2.0f;

    /**
     * Quarter-scale density; getScreenPixels divides authored values by 4 when it is active.
     */
    public static float LOWDEF_DENSITY = 0.5f;

    /**
     * Half-scale density; authored pixel values are halved and assets come from the meddef folder.
     */
    public static float MEDDEF_DENSITY = 1f;

    /**
     * Full-scale density that layout numbers in this class are written for; getScreenPixels
     * returns them unchanged.
     */
    public static float HIDEF_DENSITY = 2f;

    /**
     * Length cap that getShortLastName applies to a single-word name.
     */
    public static final int MAX_NAME_CHARACTERS = 14;

    public static long latency;

    /**
     * Lowercase substrings that make isValidLanguage reject a text. Matching is by containment
     * after lowercasing, so a short entry rejects every longer text that contains it, and repeated
     * entries change nothing.
     */
    public static final String[] INSULTS = {"culieao", "culieado", "culiar", "erecto", "puta", "concha", "pija", "cojer", "coger",
        "trola", "trolo", "puto", "puta", "putito", "putita", "trolita", "coger", "cojo", "pijazo",
        "pijaso", "pijita", "verga", "garcha", "vagina",
        "pelotudo", "vergazo", "forro", "conchudo", "conchita", "idiota", "mierda", "pene",
        "culear", "anal", "pij", "pendejo", "pene", "sorete", "pajero", "paja",
        "lesbiana", "homosexual", "sexo", "gay", "chota", "lesbi", "lesb",
        "sexx", "sex", "sexxo", "caliente", "petera", "cogedor", "cogemos",
        "petero", "pij@", "pij-@", "bisex", "bisexual", "conch@",
        "pijudo", "larga", "gruesa", "pndja", "lesviana", "japi", "cola",
        "chupas", "chupa", "lesv", "sex", "pendja", "hot", "queres", "chupo",
        "chupa", "chupar", "whatsapp", "verg@", "verg", "peteame", "cojemos",
        "chat", "verg", "tedoy", "te.doy", "te..doy", "culo", "s.e.x", "grande",
        "tengo", "paji", "xxx", "tort", "amante", "leche", "veinte", "veintiuno", "pendej", "dura", "venosa",
        "veintidos", "veintitres", "veinticuatro", "veinticinco", "veintiseis", "veintisiete", "veintiocho",
        "veintinueve", "cinco", "cuatro", "seis", "diecisiete", "dieciocho", "diecinueve", "tocar", "tocandome",
        "tocando", "tocamos", "tocás", "tocas", "veinti", "venti", "casado", "mujer", "busca", "pajea",
        "pete", "ponerla", "semen", "pito", "pdjas", "pndjas", "pndejas", "pedejas", "tngo"
    };

    /**
     * Chooses usedDensity from the screen and platform, then sizes the virtual baseline from it.
     * Later steps override earlier ones, so the order of the checks below decides the result.
     */
    public static void setGameDefinition() {

        LogUtil.i("Using LOWDEF Density");

        // A height under 450 on a non-desktop platform gives medium density; otherwise, because &&
        // binds tighter than ||, medium is also chosen for any height under 600 off desktop, or
        // for HTML5 at any height. Example: an Android screen 540 pixels high falls to the second
        // branch and gets medium; one 1080 high gets high density.
        if (Gdx.graphics.getHeight() < BASE_LOW_HEIGHT && !Tools.isDesktop()) {

            LogUtil.i ("Using MEDIUM Density");
            usedDensity = MEDDEF_DENSITY;

        } else if (Gdx.graphics.getHeight() < BASE_HEIGHT && !Tools.isDesktop() || Tools.isHtml5()) {

            usedDensity = MEDDEF_DENSITY;
            LogUtil.i ("Using MEDIUM Density");

        } else {

            LogUtil.i ("Using HIDEF Density");
            usedDensity = HIDEF_DENSITY;

        }

        // Desktop always ends at high density, whatever the height checks chose.
        if (Tools.isDesktop()) {

            usedDensity = HIDEF_DENSITY;

        }

        // Applied last, so on iOS a width of at most 1000 with an aspect ratio under 1.5 forces
        // medium density even after the checks above.
        if (Tools.isIPadLow()) {

            usedDensity = MEDDEF_DENSITY;
            LogUtil.i ("Using MEDDEF_DENSITY");

        }

        // Baseline scales with density: at density 2 the world is 1200 by 1800, at density 1 it is
        // 600 by 900. The viewport from getViewport uses these values.
        BASELINE_WIDTH = 600 * usedDensity;
        BASELINE_HEIGHT = 900 * usedDensity;

    }

    /**
     * Returns true for any argument, so every helper below that branches on isLandscape takes its
     * landscape path.
     */
    public static boolean isLandscape(IPlatformUtils pUtils) {

        return true;

    }

    /**
     * Compares the raw backbuffer width in pixels, not a density-scaled value.
     */
    public static boolean isMediumSize() {
        return Gdx.graphics.getWidth() <= 480;
    }

    /**
     * True on iOS with a width of at least 768 pixels and a long-to-short side ratio under 1.5, as
     * computed by keepAspectRatio.
     */
    public static boolean isIPad() {
        return Tools.isIOS() && Gdx.graphics.getWidth() >= 768 && !keepAspectRatio();
    }

    /**
     * Like isIPad but with an upper width bound of 1000; a 768-wide iOS screen with a 4:3 shape
     * satisfies both.
     */
    public static boolean isIPadLow() {
        return Tools.isIOS() && Gdx.graphics.getWidth() <= 1000 && !keepAspectRatio();
    }

    public static boolean isBiggerBase() {
        return Gdx.graphics.getWidth() > 600;
    }

    /**
     * Converts a length written for high density into the active density: at medium 60 becomes 30,
     * at low 60 becomes 15, and at high it is returned as given.
     */
    public static float getScreenPixels(float pixels) {

        if (usedDensity == MEDDEF_DENSITY) {

            pixels = pixels / 2;

        } else if (usedDensity == LOWDEF_DENSITY) {

            pixels = pixels / 4;

        }

        return pixels;
    }

    public static boolean isHighDensity() {
        return usedDensity == HIDEF_DENSITY;
    }

    public static boolean isMedDensity() {
        return usedDensity == MEDDEF_DENSITY;
    }

    public static boolean isLowDensity() {
        return usedDensity == LOWDEF_DENSITY;
    }

    /**
     * Picks the asset subfolder by exact match on usedDensity; any value other than the high or
     * medium constant falls through to lowdef/.
     */
    public static String getDefFolder() {

        return usedDensity == HIDEF_DENSITY ? "hidef/" : (usedDensity == MEDDEF_DENSITY ? "meddef/" : "lowdef/");

    }

    /**
     * Returns the first space-separated word, except when that word has exactly two characters, in
     * which case it returns the second word through getLastName; "Jo Ann Fox" yields "Ann". A null
     * input makes split throw, the exception is swallowed and null comes back.
     */
    public static String getFirstName(String pFullname) {
        String ret = pFullname;

        try {

            String[] names = pFullname.split(" ");
            // A two-character first word with nothing after it still goes to getLastName, which
            // then returns the whole string.
            if (names[0].length() == 2) {

                ret = getLastName(pFullname);

            } else {

                ret = names[0];
            }

        } catch (Exception e) {

        }

        return ret;
    }

    public static boolean isLandscape() {

        return isLandscape(ScreenManager.getPlatformUtils());

    }

    public static boolean isTablet() {

        return ScreenManager.getPlatformUtils().isTablet();
    }

    public static boolean isTablet(IPlatformUtils pUtils) {

        return pUtils.isTablet();
    }

    /**
     * Returns the second word, not the final one: "red blue green" yields "blue". With a single
     * word the input comes back unchanged, and a null input returns null after the swallowed
     * exception.
     */
    public static String getLastName(String pFullname) {
        String ret = pFullname;

        try {

            String[] names = pFullname.split(" ");
            if (names.length > 1) {

                ret = names[1];
            }

        } catch (Exception e) {

        }

        return ret;
    }

    public static boolean isAndroid() {
        return Application.ApplicationType.Android.equals(Gdx.app.getType());
    }

    public static String getAppType() {
        return Gdx.app.getType().toString();
    }

    public static boolean isIOS() {
        return Application.ApplicationType.iOS.equals(Gdx.app.getType());
    }

    public static boolean isHtml5() {
        return Application.ApplicationType.WebGL.equals(Gdx.app.getType());
    }

    /**
     * Builds a short display form: first word plus the capitalised initial of the last word and a
     * dot, so "ana maria lopez" becomes "ana L.". A single word is only truncated to
     * MAX_NAME_CHARACTERS.
     */
    public static String getShortLastName(String pFullName) {

        String ret = pFullName;
        String[] names = pFullName.split(" ");
        ret = names[0];

        if (names.length > 1) {

            // Uses the last token from split, which drops trailing empty strings, so trailing
            // spaces do not produce an empty last word.
            ret += " " + names[names.length - 1].substring(0, 1).toUpperCase() + ".";

        } else {

            // Truncation applies only in the one-word case; the first word of a multi-word name is
            // kept at full length.
            if (names[0].length() > MAX_NAME_CHARACTERS) {

                ret = names[0].substring(0, MAX_NAME_CHARACTERS);

            }

        }

        return ret;
    }

    /**
     * Text before the first @; an input without @ comes back whole.
     */
    public static String getEmailPrefix(String pEmail) {
        return pEmail.split("@")[0];
    }

    /**
     * Keeps at most 12 characters; shorter names pass through untouched.
     */
    public static String cutName(String pName) {
        return pName.length() > 12 ? pName.substring(0, 12) : pName;
    }

    /**
     * Treats null and the literal words "null" and "error" as empty, besides the empty string, so
     * sentinel values from remote data count as missing.
     */
    public static boolean isEmptyString(String pStr) {
        boolean ret = false;

        if (pStr == null || "null".equals(pStr) || "".equals(pStr) || "error".equals(pStr)) {

            ret = true;

        }

        return ret;
    }

    /**
     * Shuffles in place with the forward Fisher–Yates scheme, giving each ordering equal chance;
     * an empty list leaves the loop at once.
     */
    public static void shuffle(List<?> pArray) {

        for (int i = 0; i < pArray.size(); i++) {

            // Swaps position i with a random index from i to size-1 inclusive, since nextInt(size
            // - i) returns 0 to size-i-1; for a list of 5, step 0 draws from 0 to 4.
            Collections.swap(pArray, i, i + MathUtils.random.nextInt(pArray.size() - i));

        }

    }

    public static boolean isDesktop() {
        return Application.ApplicationType.Desktop.equals(Gdx.app.getType());
    }

    /**
     * Builds a centred title banner: the header image with an uppercase wrapped label laid over
     * it, both in one group that ignores touches, placed 60 authored pixels below the stage top.
     * The group is added to the stage and also returned so callers can move or remove it.
     */
    public static Group addHeader(Stage pStage, String pHeader) {
        BitmapFont bmpFontHeader = AssetsHandler.getInstance().findBitmapFont("winslett_bold");
        Image header = new Image(AssetsHandler.getInstance().findRegion("header"));
        header.setName("header_image");
        Label.LabelStyle labelStyleHeader = new Label.LabelStyle(bmpFontHeader, Color.WHITE);
        Label labelHeader = new Label(pHeader.toUpperCase(), labelStyleHeader);
        labelHeader.setTouchable(Touchable.disabled);
        labelHeader.setWrap(true);
        labelHeader.setAlignment(Align.center);
        // Giving the label the image's own bounds makes centring and wrapping happen inside the
        // banner artwork.
        labelHeader.setBounds(0, 0, header.getWidth(), header.getHeight());

        Group g = new Group();
        g.setName("greoup_header");
        g.addActor(header);
        g.addActor(labelHeader);
        g.setTouchable(Touchable.disabled);

        g.setSize(header.getWidth(), header.getHeight());
        // Horizontal centring uses the group size set just above, which equals the image size.
        g.setPosition(pStage.getWidth() / 2 - g.getWidth() / 2, pStage.getHeight() - g.getHeight() - Tools.getScreenPixels(60));

        pStage.addActor(g);

        return g;
    }

    /**
     * Lays out the darker title style directly on the stage: a centred label, a decorative image
     * mirrored on each side, a bar along the top edge and a trim image under it. No group is
     * built, so each piece is a separate stage actor and nothing is returned.
     */
    public static void addDarkHeader(Stage pStage, String pHeader) {

        BitmapFont bmpFontHeader = AssetsHandler.getInstance().findBitmapFont("menu_font_large");
        Label.LabelStyle labelStyleHeader = new Label.LabelStyle(bmpFontHeader, Color.WHITE);
        Label labelHeader = new Label(pHeader, labelStyleHeader);

        labelHeader.setPosition(pStage.getWidth() / 2 - labelHeader.getWidth() / 2, pStage.getHeight() - labelHeader.getHeight() - Tools.getScreenPixels(30));

        Image firulet = new Image(AssetsHandler.getInstance().findRegion("firulet"));

        // A separate TextureRegion copy is flipped so the shared atlas region used by the other
        // side stays unflipped.
        TextureRegion tr = new TextureRegion(AssetsHandler.getInstance().findRegion("firulet"));
        tr.flip(true, false);
        Image firuletRight = new Image(tr);

        // Both ornaments are placed from the label's position before the lower-density nudge
        // below, so they keep their place when the label moves.
        firuletRight.setPosition(labelHeader.getX() - firulet.getWidth() - Tools.getScreenPixels(30), labelHeader.getY() + Tools.getScreenPixels(15));
        firulet.setPosition(labelHeader.getX() + labelHeader.getWidth() + Tools.getScreenPixels(30), labelHeader.getY() + Tools.getScreenPixels(15));

        Image bottomBar = new Image(AssetsHandler.getInstance().findRegion("bottom_bar"));
        bottomBar.setName("bottom_bar");

        String guardaRegionName = "guarda";

        float scale = 1f;

        // With isLandscape returning true, the bar is drawn at double width and the longer trim
        // region is used.
        if (isLandscape()) {

            scale = 2f;
            guardaRegionName = "guarda_long";

        }

        bottomBar.setScaleX(scale);
        // setScaleX does not change getWidth, so the centring multiplies by the scale itself; a
        // 400-wide bar at scale 2 starts 400 left of the stage centre.
        bottomBar.setPosition(pStage.getWidth() / 2 - (bottomBar.getWidth() * scale) / 2, pStage.getHeight() - bottomBar.getHeight());

        Image guardaImage = new Image(AssetsHandler.getInstance().findRegion(guardaRegionName));
        // The trim hangs under the bar and overlaps it by 35 authored pixels.
        guardaImage.setPosition(pStage.getWidth() / 2 - guardaImage.getWidth() / 2, bottomBar.getY() - guardaImage.getHeight()  + Tools.getScreenPixels(35));
        guardaImage.setName("guarda");

        // At medium or low density the label moves down and left by 7.5 authored pixels, which is
        // 3.75 at medium.
        if (!isHighDensity()) {

            labelHeader.setY(labelHeader.getY() - Tools.getScreenPixels(7.5f));
            labelHeader.setX(labelHeader.getX() - Tools.getScreenPixels(7.5f));

        }

        guardaImage.setTouchable(Touchable.disabled);
        labelHeader.setTouchable(Touchable.disabled);
        firuletRight.setTouchable(Touchable.disabled);
        firulet.setTouchable(Touchable.disabled);
        bottomBar.setTouchable(Touchable.disabled);

        // Actors drawn later sit on top, so the bar is behind the label and the trim is drawn over
        // everything else here.
        pStage.addActor(bottomBar);
        pStage.addActor(labelHeader);
        pStage.addActor(firulet);
        pStage.addActor(firuletRight);
        pStage.addActor(guardaImage);
    }

    /**
     * Adds a non-interactive background image, centred by default; in landscape it is pinned to
     * the origin and a second copy extends it to the right.
     */
    public static void addBaseBackground(Stage pStage) {
        Image bkgImage = new Image(AssetsHandler.getInstance().findRegion("background_base"));
        bkgImage.setPosition(pStage.getWidth() / 2 - bkgImage.getWidth() / 2, pStage.getHeight() / 2 - bkgImage.getHeight() / 2);
        bkgImage.setTouchable(Touchable.disabled);
        bkgImage.setName("background_base");

        if (isLandscape()) {

            bkgImage.setPosition(0, 0);
            Image bkgImageTwo = new Image(AssetsHandler.getInstance().findRegion("background_base"));
            // The second copy starts 60 authored pixels before the first one ends, overlapping to
            // hide the seam.
            bkgImageTwo.setPosition(bkgImage.getWidth() - Tools.getScreenPixels(60), 0);
            bkgImageTwo.setTouchable(Touchable.disabled);
            pStage.addActor(bkgImageTwo);

        }

        // The first image is added after the second copy, so it draws on top where the two
        // overlap.
        pStage.addActor(bkgImage);
    }

    /**
     * Adds a back button in the lower-right corner; a click plays the generic click and pops the
     * current screen from ScreenManager's stack.
     */
    public static ImageButton addBackButton(Stage pStage) {

        ImageButton backButton = new ImageButton( new TextureRegionDrawable(AssetsHandler.getInstance().findRegion ("btn_menu_back")),
                                                  new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_menu_back_over")));

        backButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                Tools.playGenericClick();
                ScreenManager.getInstance().popScreen();

            }

        });

        // Horizontal position keeps 60 authored pixels between the button and the right edge, and
        // the bottom gap is 20.
        backButton.setPosition(pStage.getWidth() - backButton.getWidth() - Tools.getScreenPixels(60), Tools.getScreenPixels(20));
        backButton.setName("back_button");
        pStage.addActor(backButton);

        return backButton;

    }


    /**
     * Matches only the first male and first female avatar, the defaults returned by
     * getStringAvatar and set by createNewProfile.
     */
    public static boolean isDefaultAvatar (String pAvatar) {

        return "avatar_m-1".equals (pAvatar) || "avatar_f-1".equals(pAvatar);

    }

    public static String getNoName() {

        // MathUtils.random(10) is inclusive, so keys run from def_name_0 to def_name_10, eleven in
        // all.
        int def = MathUtils.random(10);
        String key = "def_name_" + def;
        return ScreenManager.getLanguagesManager().getString(key);

    }

    /**
     * Maps a percentage to a 0–5 score in 20-point steps: 0 gives 0, 1–20 gives 1, 45 gives 3,
     * anything over 80 gives 5. Negative values fall in the first non-zero step and return 1.
     */
    public static int getNumberFromPercentage(int pPercentage) {

        return pPercentage == 0 ? 0 : (pPercentage <= 20 ? 1 : (pPercentage <= 40 ? 2 : (pPercentage <= 60 ? 3 : (pPercentage <= 80 ? 4 : 5))));

    }

    /*
     * SOUNDS
     */
    public static void playMenuClick() {

        // AssetManager.get throws if the sound is not loaded yet, so the click sounds require the
        // sfx assets to have finished loading.
        SoundsPlayer.getInstance().playSound(AssetsHandler.getInstance().assetManager.get("sfx/menu_click.mp3", Sound.class));

    }

    public static void playGenericClick() {

        SoundsPlayer.getInstance().playSound(AssetsHandler.getInstance().assetManager.get("sfx/generic_click.mp3", Sound.class));

    }

    public static void playPopupDilaog() {

        SoundsPlayer.getInstance().playSound(AssetsHandler.getInstance().assetManager.get("sfx/dialog.mp3", Sound.class));

    }

    /**
     * Delegates to JedisService's connection state; no network call happens here.
     */
    public static boolean hasConnection() {
        return JedisService.isShotConnected();
    }

    /**
     * Shortens scores above 10000 into thousands with one decimal, leaving 10000 and below as
     * plain digits.
     */
    public static String getSimplifiedPoints(int pPoints) {

        String ret = String.valueOf(pPoints);

        if ((pPoints > 10000)) {

            double d = (double) pPoints / 1000;

            // Rounds to one decimal with Math.rint, which rounds halves to even: 12345 gives
            // 123.45, rint 123, so "12.3k"; 12350 gives 123.5, rint 124, so "12.4k"; 15000 prints
            // as "15.0k".
            ret = Math.rint(d * 10) / 10 + "k";

        }

        return ret;

    }

    /**
     * Picks one of the keys pText0 to pText30 at random and returns its translation.
     */
    public static String getLieMessage(String pText) {

        int random = MathUtils.random(30);
        String key = pText + random;
        String ret = ScreenManager.getLanguagesManager().getString(key);

        // The language manager returning the key itself is taken as a missing entry, so a new
        // random suffix is tried through recursion until a real string comes back.
        if (key.equals(ret)) {

            ret = getLieMessage(pText);

        }

        return ret;
    }

    /**
     * random(2) is inclusive, so 0, 1 and 2 each pick one of three tracks with equal chance; the
     * final "gaucho" fallback cannot be reached for these values.
     */
    public static String getGameplayMusicName() {

        String ret = "gaucho";
        int random = MathUtils.random(2);
        LogUtil.i("Random for gameplay music: " + random);

        ret = random == 0 ? "gaucho" : (random == 1 ? "generic" : random == 2 ? "saloon" : "gaucho");

        return ret;

    }

    /**
     * Returns the lowercase hexadecimal MD5 of the text encoded as ISO-8859-1, 32 characters for
     * the 16-byte digest; any exception yields null.
     */
    public static String MD5(String md5) {

        String ret = null;

        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            // ISO-8859-1 gives one byte per character, so the character count used as length
            // equals the byte count for text in that charset.
            md.update(md5.getBytes("iso-8859-1"), 0, md5.length());

            ret = convertToHex(md.digest());

        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so 16 bytes give 32
     * characters.
     */
    public static String convertToHex(byte[] pData) {

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < pData.length; i++) {

            // >>> works on the sign-extended int, and the 0x0F mask keeps only the high nibble:
            // byte 0xA7 (-89) gives 10, printed as "a".
            int halfbyte = (pData[i] >>> 4) & 0x0F;
            int two_halfs = 0;

            do {

                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                // Second pass switches to the low nibble; the do-while runs exactly twice because
                // two_halfs is tested at 0 and then 1.
                halfbyte = pData[i] & 0x0F;

            } while (two_halfs++ < 1);

        }

        return buf.toString();
    }

    /**
     * Reports whether the store holds the purchase marker or the build is flagged full; an
     * exception while reading returns false.
     */
    public static boolean hasPurchased() {

        boolean ret = false;

        try {

            Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
            String hash = MD5("1912");
            String prefsHash = prefs.getString("prefs_purchased", "");

            // The stored value is compared with the MD5 hex of a fixed constant; only if hashing
            // failed and returned null is the raw constant compared instead.
            boolean hasPurchased = hash == null ? prefsHash.equals("1912") : prefsHash.equals(hash);

            LogUtil.i("Pref boolean value for hasPurchased: " + hasPurchased);
            // Configuration.isFullVersion makes the result true regardless of what the preference
            // holds.
            hasPurchased = hasPurchased || Configuration.isFullVersion;
            ret = hasPurchased;

        } catch (Exception e) {

        }

        return ret;

    }

    public static void forceLeaveConnectedList() { }

    /**
     * Same shape as getShortLastName but with a 15-character cap for a single word and a trailing
     * space after the initial, so "ana lopez" becomes "ana L. ".
     */
    public static String getShortName(String pFullName) {

        String ret = pFullName;
        String[] names = pFullName.split(" ");
        ret = names[0];

        if (names.length > 1) {

            ret += " " + names[names.length - 1].substring(0, 1).toUpperCase() + ". ";

        } else {

            if (names[0].length() > 15) {

                ret = names[0].substring(0, 15);

            }

        }

        return ret;
    }

    /**
     * Decodes Base64 and builds a String with the platform default charset; a
     * Base64DecoderException yields an empty string.
     */
    public static String decode(String pEncodedToken) {
        String ret = "";

        try {

            byte[] bytes = Base64.decode(pEncodedToken);

            ret = new String(bytes);

        } catch (Base64DecoderException e) {

        }

        return ret;
    }

    /**
     * Encodes the text's default-charset bytes as Base64; any exception, such as a null argument,
     * yields an empty string.
     */
    public static String encode(String pText) {
        String ret = "";

        try {

            ret = Base64.encode(pText.getBytes());

        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Estimates banner height in real pixels from screen height measured in dip thresholds;
     * tablets and iOS then adjust the result.
     */
    public static float getAdsHeight() {
        int screenHeight = Gdx.graphics.getHeight();
        float height = 0;
        // With density 2, a 1280-pixel screen is over 800 (400 dip) but under 1440 (720 dip), so
        // it takes the middle case: 50 + 10 dip = 120 pixels.
        if (screenHeight <= Tools.dipToPixel(400)) {
            // This is considered a small-size screen.
            height = Tools.dipToPixel(32);
        } else if (screenHeight <= Tools.dipToPixel(720)) {
            // This is considered a medium-size screen.
            height = Tools.dipToPixel(50);
            height += Tools.dipToPixel(10);

        } else {
            // This is considered a large-size screen.
            height = Tools.dipToPixel(90);
        }

        // Small tablets add 50 authored pixels, 25 at medium density, on top of the dip-based
        // height.
        if (isTablet() && screenHeight <= BASE_HEIGHT) {

            height += Tools.getScreenPixels(50);

        }

        // On iOS the dip result is discarded and the height comes from LocalCache.ADS_HEIGHT plus
        // 40 authored pixels.
        if (isIOS()) {

            height = LocalCache.ADS_HEIGHT + Tools.getScreenPixels(40);

        }

        LogUtil.i("Ad height: " + height);

        return height;
    }

    /**
     * Gdx.graphics.getDensity is 1 on a 160 dpi screen, so 50 dip is 50 pixels there and 100 at
     * density 2.
     */
    public static float dipToPixel(float pDipValue) {
        // This method converts device specific dip units to pixel units.
        float density = Gdx.graphics.getDensity();
        return (pDipValue * density);
    }

    /**
     * Divides the longer side by the shorter one so orientation does not matter: 1920×1080 gives
     * about 1.78 and returns true, 1024×768 gives 1.33 and returns false.
     */
    public static boolean keepAspectRatio() {

        float val = Gdx.graphics.getWidth() > Gdx.graphics.getHeight() ?
                (float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight() : (float)Gdx.graphics.getHeight() / (float)Gdx.graphics.getWidth();

        return val >= 1.5;
    }

    public static ScrollPane.ScrollPaneStyle getScrollPane() {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();

        // Nine-patch borders of 3 and 5 pixels keep the track and knob ends from stretching when
        // the scroll bar grows.
        NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")), 3, 3, 3, 3);
        NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob")), 5, 5, 5, 5);

        style.vScroll = new NinePatchDrawable(nPatch);
        style.vScrollKnob = new NinePatchDrawable(nPatchKnob);

        return style;

    }

    /**
     * Both overloads pass straight to the language manager; the varargs form hands its arguments
     * on for formatting.
     */
    public static String getString(String key) {

        return ScreenManager.getLanguagesManager().getString(key);

    }

    public static String getString(String key, Object... args) {

        return ScreenManager.getLanguagesManager().getString(key, args);

    }

    public static int getTodayAsInt() {

        int ret = 0;

        return ret;
    }

    /**
     * Opposite of isEmptyString, except that "[]" is also rejected here, so an empty JSON array
     * text counts as invalid.
     */
    public static boolean isValidString(String pStr) {

        boolean ret = true;

        if (pStr == null ||
            "".equals(pStr) ||
            "null".equals(pStr) ||
            "[]".equals(pStr) ||
            "error".equals(pStr)) {

            ret = false;

        }

        return ret;

    }

    public static boolean isValidEmailAddress (String pEmail) {

        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher m = p.matcher(pEmail);
        return m.matches();
    }

    public static byte[] base64_url_decode(String input) throws Exception {

        return Base64.decode(input);

    }

    /**
     * Verifies with a one-hour default maximum age and converts any failure (bad signature,
     * missing dot, bad JSON) into a logged error and an empty result.
     */
    public static String parse_signed_request(String pSignedRequest, String pSecret) {

        String ret = "";

        try {

            // The exception from the three-argument form is caught here, so callers of this
            // overload never see it.
            ret = parse_signed_request(pSignedRequest, pSecret, 3600);

        } catch (Exception e) {

            LogUtil.e(e);

        }

        return ret;

    }

    /**
     * Checks a "signature.payload" token and returns the oauth_token from its JSON payload; it
     * throws on a signature mismatch or malformed input.
     */
    public static String parse_signed_request(String pSignedRequest, String pSecret, int pMaxAge) throws Exception {

        // The limit of 2 splits only at the first dot, so dots inside the payload stay in the
        // second part; input without a dot has no second element and the access below throws.
        String[] passedStrings = pSignedRequest.split("[.]", 2);
        byte[] signature = base64_url_decode(passedStrings[0]);
        String encoded_envelope = passedStrings[1];

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(pSecret.getBytes("UTF-8"), "HmacSHA256"));
        // The HMAC-SHA256 is computed over the still-encoded payload text, keyed by the UTF-8
        // bytes of the secret, matching how the signature is formed.
        byte[] expectedSignature = mac.doFinal(encoded_envelope.getBytes("UTF-8"));

        // MessageDigest.isEqual compares in time independent of where the bytes differ, and the
        // check runs before decoding, so a payload that fails it is never parsed.
        if (!MessageDigest.isEqual(expectedSignature, signature)) {

            throw new Exception("Signed request signature does not match.");

        }

        // Only after the signature matches is the payload Base64-decoded and parsed as JSON.
        byte[] decodeArray = base64_url_decode(encoded_envelope);
        String decoded = new String (decodeArray);

        JsonReader reader = new JsonReader();
        JsonValue value = reader.parse(decoded);

        // getString throws if the payload has no oauth_token field, which the two-argument
        // overload turns into an empty result.
        return value.getString("oauth_token").toString();

    }

    public static long getCurrentTime() {

        return System.currentTimeMillis();

    }

    public static boolean isExhibition(Mode pMode) {

        return Mode.EXHIBITION.equals(pMode);

    }

    public static boolean isMap(Mode pMode) {

        return Mode.MAP.equals(pMode);

    }

    public static boolean isMultiplayer(Mode pMode) {

        return Mode.MULTIPLAYER.equals(pMode);

    }

    /**
     * Every preference helper in this class opens this same store by name, so values written
     * through one are visible to the others.
     */
    public static Preferences getPreferences() {

        return Gdx.app.getPreferences("PREFS_SPEED");

    }

    /**
     * A missing, EMPTY or LOGGED_OUT mode counts as logged out; every other LoginMode counts as
     * logged in.
     */
    public static boolean isLoggedIn() {

        LoginMode m = getLoginMode();

        return !(m == null || LoginMode.EMPTY.equals(m) || LoginMode.LOGGED_OUT.equals(m));

    }

    /**
     * Both transport checks require multiplayer mode and then read the shared
     * LocalCache.connectionMode.
     */
    public static boolean isRedis(Mode pMode) {

        return Mode.MULTIPLAYER.equals(pMode) && ConnectionMode.REDIS.equals(LocalCache.connectionMode);

    }

    public static boolean isBluetooth(Mode pMode) {

        return Mode.MULTIPLAYER.equals(pMode) && ConnectionMode.BLUETOOTH.equals(LocalCache.connectionMode);

    }

    /**
     * Reads the stored login mode, defaulting to LOGGED_OUT when the key is absent.
     */
    public static LoginMode getLoginMode() {

        String mode = getPreferences().getString("prefs_login_mode", LoginMode.LOGGED_OUT.toString());
        // An empty stored string also maps to LOGGED_OUT; any other text goes to
        // LoginMode.valueOf, which throws for a name that is not a constant.
        return "".equals(mode) ? LoginMode.LOGGED_OUT : LoginMode.valueOf(mode);

    }

    /**
     * Copies each top-level field of a JSON object into the profile through Profile.updateField,
     * sending every value as its string form.
     */
    public static void updateLocalInfo(String pJsonData) {

        LogUtil.i("&&&&&&&&&&&&&&** updateLocalInfo called **&&&&&&&&&&&&&&&&&&&");
        LogUtil.i("Data to update is: " + pJsonData);

        try {

            JsonValue jsonValue = new JsonReader().parse(pJsonData);

            // Fields are applied one at a time, so an exception midway leaves earlier fields
            // updated and skips the rest; it is logged, not rethrown.
            Iterator<JsonValue> iterator = jsonValue.iterator();
            while (iterator.hasNext()) {

                JsonValue v = iterator.next();

                String value = v.asString();
                String key = v.name();

                Profile.updateField(key, value);

            }

            LogUtil.i("Update success!");

        } catch (Exception e) {

            LogUtil.i("updateLocalInfo failed.");
            LogUtil.e(e);

        }

    }

    /**
     * Writes every field of a JSON object into preferences, using a single data_type field in the
     * same object to pick integer, string or boolean storage.
     */
    public static void updatePrefs(String pJsonData) {

        LogUtil.i("******* updatePrefs called *******");
        LogUtil.i("Data to update is: " + pJsonData);

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");

        try {

            JsonValue jsonValue = new JsonReader().parse(pJsonData);
            String dataType = "";

            // First pass only finds data_type, so it may appear anywhere in the object, not just
            // first.
            Iterator<JsonValue> iterator = jsonValue.iterator();
            while (iterator.hasNext()) {

                JsonValue v = iterator.next();

                String key = v.name();
                String value = v.asString();

                if ("data_type".equals(key)) {

                    dataType = value;

                }

            }

            // Second pass writes all other fields; for {"data_type":"int","coins":"5"} this stores
            // coins as integer 5. A missing or unknown type writes nothing, though flush still
            // runs.
            iterator = jsonValue.iterator();
            while (iterator.hasNext()) {

                JsonValue v = iterator.next();

                String key = v.name();
                String value = v.asString();

                if (!"data_type".equals(key)) {

                    if ("int".equals(dataType)) {

                        // Integer.valueOf throws on non-numeric text, which ends the loop and
                        // skips the flush below.
                        prefs.putInteger(key, Integer.valueOf(value));

                    } else if ("string".equals(dataType)) {

                        prefs.putString(key, value);

                    } else if ("boolean".equals(dataType)) {

                        prefs.putBoolean(key, Boolean.valueOf(value));

                    }

                }

            }

            prefs.flush();

        } catch (Exception e) {

            LogUtil.e(e);

        }

    }

    /**
     * A profile counts as guest when its email id contains "guest" anywhere; with no profile the
     * answer is false.
     */
    public static boolean isUserGuest() {

        Profile prof = Profile.getProfile();
        return prof == null ? false : prof.emailId.contains("guest");

    }

    /**
     * Builds a fresh profile with default name, avatar and counters, marks the login mode as
     * logged out, then saves the profile locally. Any exception makes it return null.
     */
    public static Profile createNewProfile() {

        Profile ret = null;

        try {

            LogUtil.i("Create a new profile.");
            ret = new Profile();

            ret.creationDate = System.currentTimeMillis();
            ret.lastLogin = System.currentTimeMillis();
            // This placeholder email is what addToConnectedList, leaveConnectedList and
            // leavePlayingList check to skip the online tags for a default profile.
            ret.emailId = "default@game.example";
            ret.name = getNoName();
            ret.facebookId = "";

            ret.version = ScreenManager.getPlatformUtils().getVersionCode();
            ret.gender = Gender.MALE.toString();
            ret.lang = ScreenManager.getLanguagesManager().getLanguageName();
            ret.avatar = "avatar_m-1";

            ret.singleLevel = 1;
            ret.singleTotalPlayed = 0;
            ret.singleTotalWon = 0;
            ret.singleTotalPts = 0;

            ret.shoot = true;
            ret.rounds = 2;

            // The login mode is written and flushed before the profile is saved, so isLoggedIn
            // reports false for the new profile from then on.
            Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
            prefs.putString("prefs_login_mode", LoginMode.LOGGED_OUT.toString());
            prefs.flush();
            ret.saveLocal();

            LogUtil.i("New rofile saved!");

            LogUtil.i("Profile is: " + Profile.getProfile());

        } catch (Exception e) {

            LogUtil.i("Error: createNewProfile");
            LogUtil.e(e);
            ret = null;

        }

        return ret;

    }

    public static TextureRegion getAvatarRegion(Profile pProfile) {

        return AssetsHandler.getInstance().findRegion(pProfile.getAvatar());

    }

    /**
     * Puts a remote profile picture for the id into pImage, reusing a cached drawable when there
     * is one. Otherwise the picture is fetched asynchronously and the image keeps its current
     * drawable until the callback runs; an invalid id does nothing.
     */
    public static void loadFacebookImage(final String facebookId, final Image pImage, final ObjectMap<String, TextureRegionDrawable> imagesCache) {

        if (isValidString(facebookId)) {

            TextureRegionDrawable tr = null;

            try {

                // The cache is optional; with a null map every call fetches again.
                if (imagesCache != null) {

                    tr = imagesCache.get(facebookId);

                }

                if (tr == null) {

                    String url = getFacebookUrl(facebookId);

                    try {

                        // getRemotePixmap returns at once and delivers the pixmap later through
                        // the callback, so code after it runs before the picture arrives.
                        ScreenManager.getPlatformUtils().getRemotePixmap(url, new Callback<Pixmap>() {

                            @Override
                            public void onCallback(Pixmap pPixmap) {

                                LogUtil.i("Got to callback");

                                // Work that creates GL textures is posted to the rendering thread,
                                // because libGDX only allows texture creation there.
                                Gdx.app.postRunnable(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (pPixmap != null) {

                                            // The picture is cropped to 65% of the image's current
                                            // width and height, so pImage should be sized before
                                            // this runs.
                                            TextureRegion tr = ImageUtils.getCroppedTextureRegion(pPixmap, (int) (pImage.getWidth() * 0.65f), (int) (pImage.getHeight() * 0.65f));
                                            if (tr != null) {

                                                // The pixmap is disposed only after the cropped
                                                // region exists; a null pixmap or null crop leaves
                                                // pImage unchanged and nothing is cached.
                                                pPixmap.dispose();
                                                TextureRegionDrawable trd = new TextureRegionDrawable(tr);
                                                pImage.setDrawable(trd);

                                                if (imagesCache != null) {

                                                    imagesCache.put(facebookId, trd);

                                                }

                                            }

                                        }

                                    }

                                });

                            }

                        });

                        LogUtil.i("loading facebook image.");

                    } catch (Exception e) {

                        LogUtil.e(e);

                    }

                } else {

                    // A cache hit wraps the cached drawable in a new TextureRegionDrawable, so
                    // pImage does not hold the cached object itself.
                    pImage.setDrawable(new TextureRegionDrawable(tr));

                }

            } catch (Exception e) {

                LogUtil.e(e);

            }

        }

    }

    /**
     * Same flow as loadFacebookImage, but the picture fills the image's full size and profiles
     * with more than 20 avatar denounces get no picture at all.
     */
    public static void loadFixedSizeFacebookImage(Profile profile, final Image pImage, final ObjectMap<String, TextureRegionDrawable> imagesCache) {

        // A count of exactly 20 still loads; only 21 or more is blocked, and the reason is logged.
        if (profile.denouncesAvatar > 20) {

            LogUtil.i("Facebook avatar forbidden. More than 20 denounces found for: " + profile.name);

        } else {

            final String facebookId = profile.facebookId;
            if (isValidString(facebookId)) {

                TextureRegionDrawable tr = null;

                try {

                    if (imagesCache != null) {

                        tr = imagesCache.get(facebookId);

                    }

                    if (tr == null) {

                        String url = getFacebookUrl(facebookId);

                        try {

                            ScreenManager.getPlatformUtils().getRemotePixmap(url, new Callback<Pixmap>() {

                                @Override
                                public void onCallback(Pixmap pPixmap) {

                                    Gdx.app.postRunnable(new Runnable() {

                                        @Override
                                        public void run() {

                                            if (pPixmap != null) {

                                                // Cropped to the full width and height of pImage,
                                                // not the 65% used by the other loaders.
                                                TextureRegion tr = ImageUtils.getCroppedTextureRegion(pPixmap, (int) pImage.getWidth(), (int) pImage.getHeight());

                                                if (tr != null) {

                                                    pPixmap.dispose();
                                                    TextureRegionDrawable trd = new TextureRegionDrawable(tr);
                                                    pImage.setDrawable(trd);

                                                    if (imagesCache != null) {

                                                        imagesCache.put(facebookId, trd);

                                                    }

                                                }

                                            }

                                        }

                                    });

                                }

                            });

                        } catch (Exception e) {

                            LogUtil.e(e);

                        }

                    } else {

                        pImage.setDrawable(new TextureRegionDrawable(tr));

                    }

                } catch (Exception e) {

                     LogUtil.e(e);

                }

            }

        }

    }

    /**
     * Builds a picture URL for the id from a platform-specific template, replacing %s with the id.
     */
    public static String getFacebookUrl(String pFacebookId) {

        String url = "";

        if (isIOS() || isDesktop()) {

            // On iOS and desktop the template comes from the system property speed.images.url,
            // with a built-in default if it is unset.
            url = System.getProperty("speed.images.url", "http://images.example/image/get?fb_id=%s&w=170&h=170").replace("%s", pFacebookId);

        } else {

            if (isHtml5()) {

                // Method calls bind tighter than +, so the id replaces %s in the path literal
                // before it is appended to JedisService's base URL.
                url = JedisService.getBaseUrl() + "/fb/%s/picture?type=large".replace("%s", pFacebookId);

            } else {

                // Android and any other platform read the template from the
                // speed.facebook.picture.url system property, falling back to a built-in default.
                url = System.getProperty("speed.facebook.picture.url", "http://graph.facebook.com/%s/picture?type=large").replace("%s", pFacebookId);

            }

        }

        return url;

    }

    /**
     * Returns a new ExtendViewport on each call, sized to the baseline from setGameDefinition; the
     * two zero arguments leave the maximum size unlimited.
     */
    public static Viewport getViewport() {

        return new ExtendViewport(Tools.BASELINE_WIDTH, Tools.BASELINE_HEIGHT, 0, 0);

    }

    /**
     * Lifts content above the banner when ads show: 155 authored pixels, 77.5 at medium density,
     * and 0 without ads.
     */
    public static float getBaseY() {

        return showAds() ? Tools.getScreenPixels(155) : 0;

    }

    /**
     * 110 + 25 authored pixels, which is 135 at high density and 67.5 at medium, when ads show.
     */
    public static float getBaseExtraY() {

        return showAds() ? Tools.getScreenPixels(110) + Tools.getScreenPixels(25) : 0;

    }

    /**
     * Case-insensitive test of whether the text names an Emoticon constant; valueOf throws for
     * other text and null throws earlier, and both come back as false.
     */
    public static boolean isEmoticon(String pText) {

        boolean ret = false;

        try {

            String uppercase = pText.toUpperCase();
            Emoticon.valueOf(uppercase);
            ret = true;

        } catch (Exception e) {

        }

        return ret;

    }

    /**
     * Returns an emoticon name or a localised canned line for the CPU player's chat reply.
     */
    public static String getCPUAutomaticChatResponse() {

        String ret = "";

        // MathUtils.random(100) draws from 0 to 100 inclusive, so 30 of 101 values (about 30%)
        // pick an emoticon.
        if (MathUtils.random(100) < 30) {

            Emoticon emoticon = Emoticon.getRandom();
            ret = emoticon.toString();

        } else {

            // Inclusive range again: keys cpu_automatic_response_0 to _40, 41 in all.
            int def = MathUtils.random(40);
            String key = "cpu_automatic_response_" +  def;
            ret = ScreenManager.getLanguagesManager().getString(key);

        }

        return ret;

    }

    /**
     * Keys cpu_escoba_response_0 to _15, chosen with equal chance.
     */
    public static String getCPUAutomaticEscobaResponse() {

        int def = MathUtils.random(15);
        String key = "cpu_escoba_response_" + def;
        return ScreenManager.getLanguagesManager().getString(key);

    }

    /**
     * Builds pUnlockName_response_0 to _8, so each name used here needs nine entries in the
     * language files.
     */
    public static String getCPUAutomaticResponse(String pUnlockName) {

        int def = MathUtils.random(8);
        String key = pUnlockName + "_response_" + def;
        return ScreenManager.getLanguagesManager().getString(key);

    }

    /**
     * Each save overload flushes immediately, so a value survives even if the app stops right
     * after the call.
     */
    public static void savePreference(String prefName, String prefValue) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        prefs.putString(prefName, prefValue);
        prefs.flush();

    }

    public static void savePreference(String prefName, int prefValue) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        prefs.putInteger(prefName, prefValue);
        prefs.flush();

    }

    public static void savePreference(String prefName, boolean prefValue) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        prefs.putBoolean(prefName, prefValue);
        prefs.flush();

    }

    /**
     * Without a default argument libGDX returns an empty string, false or 0 for a missing key.
     */
    public static String getPreference(String prefName) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        return prefs.getString(prefName);

    }

    public static boolean getPreferenceBool(String prefName) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        return prefs.getBoolean(prefName);

    }

    public static int getPreferenceInt(String prefName) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        return prefs.getInteger(prefName);

    }

    public static int getPreferenceInt(String prefName, int def) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        return prefs.getInteger(prefName, def);

    }

    public static String getPreference(String prefName, String value) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        return prefs.getString(prefName, value);

    }

    /**
     * Stacks two background halves vertically from the origin, widening them horizontally on
     * screens narrower than a 1.5 aspect ratio.
     */
    public static void addGameplayBackground(Stage pStage) {

        Image bkg1 = new Image(AssetsHandler.getInstance().findRegion("bkg_gameplay-1"));
        Image bkg2 = new Image(AssetsHandler.getInstance().findRegion("bkg_gameplay-2"));

        bkg1.setPosition(0, 0);
        // The upper half starts at the lower half's height, so the two meet without a gap.
        bkg2.setPosition(0, bkg1.getHeight());

        float sc = 1f;

        // A 1.2 horizontal scale stretches toward the right from x = 0, covering the extra width
        // of squarer screens.
        if (!keepAspectRatio()) {

            sc = 1.2f;

        }

        bkg1.setScaleX(sc);
        bkg2.setScaleX(sc);

        pStage.addActor(bkg1);
        pStage.addActor(bkg2);

    }

    /**
     * Same layout as addGameplayBackground with the menu regions.
     */
    public static void addMenuBackground(Stage pStage) {
        Image bkg1 = new Image(AssetsHandler.getInstance().findRegion("bkg_menu-1"));
        Image bkg2 = new Image(AssetsHandler.getInstance().findRegion("bkg_menu-2"));

        bkg1.setPosition(0, 0);
        bkg2.setPosition(0, bkg1.getHeight());

        float sc = 1f;

        if (!keepAspectRatio()) {

            sc = 1.2f;

        }

        bkg1.setScaleX(sc);
        bkg2.setScaleX(sc);

        pStage.addActor(bkg1);
        pStage.addActor(bkg2);

    }

    /**
     * && binds tighter than ||, so ads show on a mobile platform without a purchase, and also on
     * any admin account or desktop, purchased or not.
     */
    public static boolean showAds() {

        return (Tools.isAndroid() || Tools.isIOS()) && !hasPurchased() || isAdminDeviceAccount() || isDesktop();

    }

    /**
     * Compares the current profile's email with a fixed list; with no profile the answer is false.
     */
    public static boolean isAdminDeviceAccount() {

        boolean ret = false;

        if (Profile.getProfile() != null) {

            boolean adminProfile = "dev.one@mail.example".equals(Profile.getProfile().emailId) ||
                                   "dev.one@social.example".equals(Profile.getProfile().emailId) ||
                                   "dev.two@social.example".equals(Profile.getProfile().emailId) ||
                                   "dev.two@mail.example".equals(Profile.getProfile().emailId) ||
                                   "dev.three@mail.example".equals(Profile.getProfile().emailId) ||
                                   "dev.three@social.example".equals(Profile.getProfile().emailId) ||
                                   "studio.mobile@mail.example".equals(Profile.getProfile().emailId);

            // Admin status counts only on Android, even for a matching email.
            ret = isAndroid() && adminProfile;

        }

        return ret;

    }

    /**
     * Returns false when the lowercased text contains any INSULTS entry, true otherwise; a null
     * argument throws.
     */
    public static boolean isValidLanguage(String pLanguageString) {

        boolean ret = false;

        for (String insult : INSULTS) {

            // Locale.ENGLISH keeps lowercasing stable on devices whose default locale maps letters
            // differently, such as a Turkish I.
            if (pLanguageString.toLowerCase(Locale.ENGLISH).contains(insult)) {

                return ret;

            }

        }

        ret = true;

        return ret;

    }

    /**
     * True only when the text contains no ASCII digit 0–9; other scripts' digits are not checked.
     */
    public static boolean isValidNameNumber (String pNameString) {

        return !pNameString.contains("0") &&
               !pNameString.contains("1") &&
               !pNameString.contains("2") &&
               !pNameString.contains("3") &&
               !pNameString.contains("4") &&
               !pNameString.contains("5") &&
               !pNameString.contains("6") &&
               !pNameString.contains("7") &&
               !pNameString.contains("8") &&
               !pNameString.contains("9");

    }

    /**
     * True only for a non-empty string made entirely of ASCII digits: "123" passes, "12a" and ""
     * do not.
     */
    public static boolean isValidNumber(String pNumber) {

        boolean ret = false;

        // The first non-digit clears the result and stops the loop, so a later digit cannot turn
        // it back to true.
        for (int i = 0; i < pNumber.length(); i++) {

            String ch = String.valueOf(pNumber.charAt(i));

            if (ch.equals("0") ||
                ch.equals("1") ||
                ch.equals("2") ||
                ch.equals("3") ||
                ch.equals("4") ||
                ch.equals("5") ||
                ch.equals("6") ||
                ch.equals("7") ||
                ch.equals("8") ||
                ch.equals("9")) {

                ret = true;

            } else {

                ret = false;
                break;

            }

        }

        return ret;

    }

    /**
     * Any value other than FEMALE, null included, gets the male default.
     */
    public static String getStringAvatar(Gender pGender) {

        return Gender.FEMALE.equals(pGender) ? "avatar_f-1" : "avatar_m-1";

    }

    /**
     * Returns the 21 avatar names for one gender, numbered 1 to 21; any string other than MALE's
     * name, null included, gets the female set.
     */
    public static ArrayList<String> getAvatars(String pGender) {

        ArrayList<String> ret = new ArrayList<String>();

        for (int i = 1; i <= 21; i++) {

            String name = Gender.MALE.toString().equals(pGender) ? "avatar_m-" + i : "avatar_f-" + i;
            ret.add(name);

        }

        return ret;

    }

    public static boolean isGooglePlay() {

        return Provider.GOOGLE_PLAY.equals(Configuration.provider);

    }

    public static boolean isAmazon() {

        return Provider.AMAZON_APPSTORE.equals(Configuration.provider);

    }

    /**
     * Keeps only ASCII letters and the Spanish accented vowels and ñ in both cases, removing
     * digits, spaces and punctuation: "¡Hola, 2 años!" becomes "Holaaños".
     */
    public static String removeSymbols(String pMessage) {

        return pMessage.replaceAll("[^A-Za-záéíóúñÁÉÍÓÚÑ]", "");

    }

    public static boolean getDefaultJoker() {

        return isJokerAvailable();

    }

    public static boolean isJokerAvailable() {

        return true;

    }

    /**
     * Removing the saved-game key and flushing means a later read of it returns the default.
     */
    public static void removeSavedGame() {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        prefs.remove("prefs_saved_game");
        prefs.flush();

    }

    /**
     * Like loadFacebookImage but for an explicit URL, with id used only as the cache key and
     * getSingleRemotePixmap doing the fetch.
     */
    public static void loadFacebookImageFromURL(final String id, String url, final Image pImage, final ObjectMap<String, TextureRegionDrawable> imagesCache) {

        try {

            // A null or empty URL returns before the cache is read, so pImage is left as it was.
            if (url == null || "".equals(url)) {

                return;

            }

            TextureRegionDrawable tr = null;

            if (imagesCache != null) {

                tr = imagesCache.get(id);

            }

            if (tr == null) {

                try {

                    ScreenManager.getPlatformUtils().getSingleRemotePixmap(url, new Callback<Pixmap>() {

                            @Override
                            public void onCallback(final Pixmap pixmap) {

                                Gdx.app.postRunnable(new Runnable() {

                                    @Override

                                    public void run() {

                                        if (pixmap != null) {

                                            TextureRegion tr = ImageUtils.getCroppedTextureRegion(pixmap, (int) (pImage.getWidth() * 0.65f), (int) (pImage.getHeight() * 0.65f));
                                            if (tr != null) {

                                                pixmap.dispose();
                                                TextureRegionDrawable trd = new TextureRegionDrawable(tr);
                                                pImage.setDrawable(trd);

                                                if (imagesCache != null) {

                                                    imagesCache.put(id, trd);

                                                }

                                            }

                                        }

                                    }

                                });

                            }

                        }

                    );

                } catch (Exception e) {

                    LogUtil.e(e);

                }

            } else {

                pImage.setDrawable(new TextureRegionDrawable(tr));

            }

        } catch (Exception e) {

            LogUtil.e(e);

        }

    }

    /**
     * Returns every emoticon except four removed at random, keeping enum order among the rest.
     */
    public static Array<Emoticon> getEmoticons() {

        Array<Emoticon> emoticons = new Array<Emoticon>();
        emoticons.addAll(Emoticon.values());

        // Each removal draws an index from 0 to size-1 of the already shrunk array, so the four
        // removed entries are always different values.
        emoticons.removeIndex(MathUtils.random(emoticons.size - 1));
        emoticons.removeIndex(MathUtils.random(emoticons.size - 1));
        emoticons.removeIndex(MathUtils.random(emoticons.size - 1));
        emoticons.removeIndex(MathUtils.random(emoticons.size - 1));

        return emoticons;

    }

    /**
     * Main-menu button style: up, pressed and disabled images, with dark brown, orange and grey
     * text for those states.
     */
    public static TextButton.TextButtonStyle getMenuButtonStyle() {

        BitmapFont bmpFontBut = AssetsHandler.getInstance().findBitmapFont("main_buttons_font");

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_main"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_main_over"));
        style.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_main_disabled"));
        style.font = bmpFontBut;
        style.fontColor = new Color(82f / 255f, 53f / 255f, 19f / 255f, 1);
        style.downFontColor = new Color(190f / 255f, 117f / 255f, 7f / 255f, 1);
        style.disabledFontColor = new Color(78f / 255f, 78f / 255f, 78f / 255f, 1);
        return style;

    }

    public static TextButton.TextButtonStyle getModalButtonStyle() {

        BitmapFont bmpFontBut = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_eom"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_eom_over"));
        style.font = bmpFontBut;
        style.fontColor = new Color(66f / 255f, 33f / 255f, 11f / 255f, 1);
        style.downFontColor = new Color(255f / 255f, 153f / 255f, 0, 1);
        return style;

    }

    /**
     * Tags the player Online on the shared connection, but only for a profile that is logged in,
     * is not the placeholder profile and has the connection available.
     */
    public static void addToConnectedList() {
        Profile p = Profile.getProfile();

        if (p != null && !LoginMode.LOGGED_OUT.equals(getLoginMode()) && !"default@game.example".equals(p.emailId) && JedisService.isShotAvailable()) {
            JedisService.shot.tagSet(Tag.Online);
        }

    }

    /**
     * Same guards as addToConnectedList, then calls tagSet with no tags.
     */
    public static void leaveConnectedList() {
        Profile p = Profile.getProfile();

        if (p != null && !LoginMode.LOGGED_OUT.equals(getLoginMode()) && !"default@game.example".equals(p.emailId) && JedisService.isShotAvailable()) {
            JedisService.shot.tagSet();
        }

    }

    /**
     * Same guards, and it sets the Online tag, so the player leaves a playing state and stays
     * listed online.
     */
    public static void leavePlayingList() {
        Profile p = Profile.getProfile();

        if (p != null && !LoginMode.LOGGED_OUT.equals(getLoginMode()) && !"default@game.example".equals(p.emailId) && JedisService.isShotAvailable()) {
            JedisService.shot.tagSet(Tag.Online);
        }

    }

    /**
     * Joins up to 48 user ids into a comma-separated string; a null list gives an empty string.
     */
    public static String getRandomFriendsAsString (ArrayList<User>pUsers) {

        String ret = "";
        ArrayList<String> friends;

        if (pUsers == null) {

            return ret;

        }

        friends = new ArrayList<String>();
        int users = 0;
        // Caps the output at 48 ids; smaller lists are taken whole and in order.
        int max = pUsers.size() > 48 ? 48 : pUsers.size();

        while (friends.size() < max && users < pUsers.size()) {

            // With more than 48 users indexes are drawn at random with replacement, so the same id
            // can appear twice; the counter stops the loop after 48 draws.
            int rnd = pUsers.size() > 48 ? MathUtils.random(pUsers.size() - 1) : users;
            User user = pUsers.get(rnd);
            ret += user.facebookId + ",";

            friends.add(user.facebookId);

            users++;

        }

        if (!"".equals(ret)) {

            // Cuts off the trailing comma: "a,b," becomes "a,b".
            ret = ret.substring(0, ret.lastIndexOf(","));

        }

        return ret;

    }

    public static void sendGcmMessage(String pMatchId, String pRegId, String pId, String pOppId, String pTitle, String pMessage) {

        sendGcmMessage(pMatchId, pRegId, pId, pOppId, pTitle, pMessage, null);

    }

    /**
     * Fills a Content with title and body and a Data with the match and player ids; pKey is set
     * only when it is not null.
     */
    public static void sendGcmMessage(String pMatchId, String pRegId, String pId, String pOppId, String pTitle, String pMessage, String pKey) {

        Content content = new Content();
        content.registrationId = pRegId;
        content.title = pTitle;
        content.body = pMessage;

        Data data = new Data();
        data.matchId = pMatchId;
        // The fields are filled crosswise: emailId gets pOppId and oppEmailId gets pId.
        data.emailId = pOppId;
        data.oppEmailId = pId;

        if (pKey != null) {

            data.key = pKey;

        }

        content.data = data;
    }

    public static boolean getPreferenceBool(String prefName, boolean def) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        return prefs.getBoolean(prefName, def);

    }

    public static void setPreferenceBool(String prefName, boolean val) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        prefs.putBoolean(prefName, val);
        prefs.flush();

    }

    public static void removePreference(String prefName) {

        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
        prefs.remove(prefName);
        prefs.flush();

    }

    /**
     * Positive and negative modal styles use identical images, font and white text.
     */
    public static TextButton.TextButtonStyle getGenericModalPositiveButtonStyle() {

        BitmapFont bmpFontBut = AssetsHandler.getInstance().findBitmapFont("kristy");

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_modal"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_modal_over"));
        style.font = bmpFontBut;
        style.fontColor = Color.WHITE;
        return style;

    }

    public static TextButton.TextButtonStyle getUserModalButtonStyle() {

        BitmapFont bmpFontBut = AssetsHandler.getInstance().findBitmapFont("kristy");

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("um_button"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("um_button_over"));
        style.font = bmpFontBut;
        style.fontColor = new Color(80f/255f, 50f/255f, 33f/255f, 1);
        return style;

    }

    public static TextButton.TextButtonStyle getGenericModalNegativeButtonStyle() {

        BitmapFont bmpFontBut = AssetsHandler.getInstance().findBitmapFont("kristy");

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_modal"));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_modal_over"));
        style.font = bmpFontBut;
        style.fontColor = Color.WHITE;
        return style;

    }

    /**
     * Builds "sfx/<name>.mp3"; the sound must already be loaded in the AssetManager or get throws.
     */
    public static void playSound(String pSoundName) {

        SoundsPlayer.getInstance().playSound(AssetsHandler.getInstance().assetManager.get("sfx/" + pSoundName + ".mp3", Sound.class));

    }

    public static void stopSound(String pSoundName) {

        SoundsPlayer.getInstance().stopSound(AssetsHandler.getInstance().assetManager.get("sfx/" + pSoundName + ".mp3", Sound.class));

    }

    /**
     * Region names come from the color number: color 2 uses btn_menu-2 and btn_menu-2-over, and
     * the disabled state reuses the up image with grey text.
     */
    public static TextButton.TextButtonStyle getMainButtonStyle(int color) {

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("kristy");

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_menu-" + color));
        style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_menu-" + color + "-over"));
        style.disabled = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_menu-" + color));
        style.font = bmpFont;
        style.disabledFontColor = Color.GRAY;
        style.fontColor = new Color (43f/255f, 9f/255f, 7f/255f, 1);
        return style;

    }

    /**
     * Enlarges the label by 1.3 and pads the bottom by 20 authored pixels over the style from
     * getMainButtonStyle.
     */
    public static TextButton getMenuButton(String text, int color) {

        TextButton button = new TextButton(text, Tools.getMainButtonStyle(color));
        button.getLabel().setFontScale(1.3f);
        button.padBottom(Tools.getScreenPixels(20));
        return button;

    }

    public static boolean isLiveMatch(Match pMatch) {

        return Mode.LIVE.equals(pMatch.mode);

    }

    public static boolean isLiveMatch(Mode pMode) {

        return Mode.LIVE.equals(pMode);

    }

    /**
     * Exhibition and map modes both count as virtual matches.
     */
    public static boolean isVirtualMode(Match pMatch) {

        return Mode.EXHIBITION.equals(pMatch.mode) || Mode.MAP.equals(pMatch.mode);

    }

    /**
     * Shows a one-button no-connection modal on the stage, whose callback closes it and removes it
     * from the stage.
     */
    public static void showDisconnectedModal(final Stage pStage) {

        final GenericModal modal = new GenericModal(pStage, null);
        modal.setName("disconnected_modal");

        // One callback serves both buttons, so any choice dismisses the modal the same way.
        Callback<Object> callback = new Callback<Object>() {

            @Override
            public void onCallback(Object pCallbackValue) {

                modal.close();
                modal.remove();

            }

        };

        modal.positiveCallback = callback;
        modal.negativeCallback = callback;

        modal.show(Tools.getString("modal_no_conection_title"), Tools.getString("modal_no_conection_body"), Tools.getString("ok"));

    }

    /**
     * Builds a new map of the 60 campaign levels, keyed by level number, each with its map
     * coordinates and an optional icon and boss. A new map is built on every call, so callers may
     * change it freely.
     */
    public static HashMap<Integer, MapLevel> getMapLevels() {

        HashMap<Integer, MapLevel> levels = new HashMap<Integer, MapLevel>();

        // Levels 15, 30, 45 and 60 hold the four numbered bosses; several others reuse the
        // recurring boss types.
        levels.put(1,   new MapLevel(1,   1089,   137));
        levels.put(2,   new MapLevel(2,   1047,   356));
        levels.put(3,   new MapLevel(3,   949,    557, MapIcon.SOMBRERO));
        levels.put(4,   new MapLevel(4,   747,    692, MapIcon.TWO));
        levels.put(5,   new MapLevel(5,   519,    739));
        levels.put(6,   new MapLevel(6,   282,    794, MapIcon.HORSESHOE));
        levels.put(7,   new MapLevel(7,   135,    967, MapIcon.BACK));
        levels.put(8,   new MapLevel(8,   309,    1147));
        levels.put(9,   new MapLevel(9,   567,    1164, MapIcon.INDIAN, Boss.map.get(Boss.Type.INDIAN)));
        levels.put(10,  new MapLevel(10,  797,    1119));
        levels.put(11,  new MapLevel(11,  1014,   1179, MapIcon.TNT));
        levels.put(12,  new MapLevel(12,  1117,   1387, MapIcon.BANDIT, Boss.map.get(Boss.Type.BANDIT)));
        levels.put(13,  new MapLevel(13,  1039,   1589, MapIcon.SOMBRERO));
        levels.put(14,  new MapLevel(14,  984,    1807, MapIcon.BACK));
        levels.put(15,  new MapLevel(15,  934,    2007, Boss.map.get(Boss.Type.BOSS1)));
        levels.put(16,  new MapLevel(16,  640,    1947, MapIcon.COW));
        levels.put(17,  new MapLevel(17,  447,    1807));
        levels.put(18,  new MapLevel(18,  219,    1817, MapIcon.TWO));
        levels.put(19,  new MapLevel(19,  117,    2042, MapIcon.HORSESHOE));
        levels.put(20,  new MapLevel(20,  249,    2225));
        levels.put(21,  new MapLevel(21,  187,    2455, MapIcon.TNT));
        levels.put(22,  new MapLevel(22,  367,    2635, Boss.map.get(Boss.Type.OLD_RIVER_GUY)));
        levels.put(23,  new MapLevel(23,  607,    2657, MapIcon.SOMBRERO));
        levels.put(24,  new MapLevel(24,  849,    2657, MapIcon.CHIVALRY, Boss.map.get(Boss.Type.CHIVALRY)));
        levels.put(25,  new MapLevel(25,  1037,   2820));
        levels.put(26,  new MapLevel(26,  914,    3019, MapIcon.BANDIT, Boss.map.get(Boss.Type.BANDIT)));
        levels.put(27,  new MapLevel(27,  689,    3045, MapIcon.INDIAN, Boss.map.get(Boss.Type.INDIAN)));
        levels.put(28,  new MapLevel(28,  462,    2994));
        levels.put(29,  new MapLevel(29,  262,    3127));
        levels.put(30,  new MapLevel(30,  282,    3380, Boss.map.get(Boss.Type.BOSS2)));
        levels.put(31,  new MapLevel(31,  592,    3525));
        levels.put(32,  new MapLevel(32,  814,    3603, MapIcon.CHIVALRY, Boss.map.get(Boss.Type.CHIVALRY)));
        levels.put(33,  new MapLevel(33,  1004,   3753, MapIcon.TNT));
        levels.put(34,  new MapLevel(34,  1039,   3975, MapIcon.HORSESHOE));
        levels.put(35,  new MapLevel(35,  924,    4193));
        levels.put(36,  new MapLevel(36,  692,    4290, MapIcon.CHIVALRY, Boss.map.get(Boss.Type.CHIVALRY)));
        levels.put(37,  new MapLevel(37,  467,    4338, MapIcon.COW));
        levels.put(38,  new MapLevel(38,  242,    4448, MapIcon.SOMBRERO));
        levels.put(39,  new MapLevel(39,  172,    4660, MapIcon.INDIAN, Boss.map.get(Boss.Type.INDIAN)));
        levels.put(40,  new MapLevel(40,  285,    4868));
        levels.put(41,  new MapLevel(41,  474,    5010, MapIcon.BACK));
        levels.put(42,  new MapLevel(42,  707,    5070, MapIcon.HORSESHOE));
        levels.put(43,  new MapLevel(43,  937,    5102, MapIcon.BANDIT, Boss.map.get(Boss.Type.BANDIT)));
        levels.put(44,  new MapLevel(44,  1042,   5300));
        levels.put(45,  new MapLevel(45,  1037,   5507, Boss.map.get(Boss.Type.BOSS3)));
        levels.put(46,  new MapLevel(46,  554,    5917));
        levels.put(47,  new MapLevel(47,  337,    6032, MapIcon.SOMBRERO));
        levels.put(48,  new MapLevel(48,  205,    6232, MapIcon.TWO));
        levels.put(49,  new MapLevel(49,  189,    6464, MapIcon.BACK));
        levels.put(50,  new MapLevel(50,  372,    6632));
        levels.put(51,  new MapLevel(51,  599,    6729, MapIcon.INDIAN, Boss.map.get(Boss.Type.INDIAN)));
        levels.put(52,  new MapLevel(52,  849,    6757, MapIcon.COW));
        levels.put(53,  new MapLevel(53,  1004,   6939, MapIcon.BANDIT, Boss.map.get(Boss.Type.BANDIT)));
        levels.put(54,  new MapLevel(54,  999,    7172, MapIcon.TNT));
        levels.put(55,  new MapLevel(55,  792,    7267));
        levels.put(56,  new MapLevel(56,  567,    7330, MapIcon.BACK));
        levels.put(57,  new MapLevel(57,  389,    7474, MapIcon.CHIVALRY, Boss.map.get(Boss.Type.CHIVALRY)));
        levels.put(58,  new MapLevel(58,  414,    7694, MapIcon.TNT));
        levels.put(59,  new MapLevel(59,  562,    7872));
        levels.put(60,  new MapLevel(60,  629,    8092, Boss.map.get(Boss.Type.BOSS4)));

        return levels;

    }

    /**
     * Level 12 and below is EASY, 13–26 REGULAR, 27–49 MEDIUM, and 50 and above HARD; level 27
     * gives MEDIUM.
     */
    public static Difficulty getLevelDifficulty(int pLevel) {

        return pLevel <= 12 ? Difficulty.EASY : (pLevel < 27 ? Difficulty.REGULAR : (pLevel < 50 ? Difficulty.MEDIUM : Difficulty.HARD));

    }

    /**
     * Only Android forwards achievements; other platforms ignore the call.
     */
    public static void saveAchievement(AchievementManager.Achievement pAchievement) {

        if (Tools.isAndroid()) {

            LogUtil.i("Saving achievement: " + pAchievement);
            ScreenManager.getPlatformUtils().getAchievementManager().saveAchievement(pAchievement);

        }

    }

    /**
     * Uses the current profile's single-player level: 5 and below EASY, 6–8 REGULAR, 9–19 MEDIUM,
     * 20 and above HARD.
     */
    public static Difficulty getQuickMatchDifficulty() {
        Profile prof = Profile.getProfile();
        int level = prof.singleLevel;

        return level <= 5 ? Difficulty.EASY : (level < 9 ? Difficulty.REGULAR : (level < 20 ? Difficulty.MEDIUM : Difficulty.HARD));

    }

    /**
     * random(0, 100) is inclusive, so 50 of 101 values pick "m"; the number runs from 1 to 21,
     * matching the range in getAvatars.
     */
    public static String getRandomAvatar() {

        String sex = (MathUtils.random(0, 100) < 50 ? "m" : "f");
        int avatarNumber = MathUtils.random(1, 21);

        return "avatar_" + sex + "-" + avatarNumber;

    }

    /**
     * Returns the opponent avatar for a level from 1 to 60, with any other level giving null. Boss
     * levels in getMapLevels get the matching boss avatar, and the lookup map is rebuilt on every
     * call.
     */
    public static String getLevelAvatar(int pLevel) {

        HashMap<Integer, String> levels = new HashMap<Integer, String>();

        levels.put(1, "avatar_m-1");
        levels.put(2, "avatar_f-1");
        levels.put(3, "avatar_m-2");
        levels.put(4, "avatar_f-2");
        levels.put(5, "avatar_m-3");
        levels.put(6, "avatar_f-3");
        levels.put(7, "avatar_m-4");
        levels.put(8, "avatar_f-4");
        levels.put(9, "avatar_indian_m");
        levels.put(10, "avatar_m-5");
        levels.put(11, "avatar_f-5");
        levels.put(12, "avatar_bandit");
        levels.put(13, "avatar_m-6");
        levels.put(14, "avatar_f-6");
        levels.put(15, "avatar_boss1");
        levels.put(16, "avatar_m-7");
        levels.put(17, "avatar_f-7");
        levels.put(18, "avatar_m-8");
        levels.put(19, "avatar_f-8");
        levels.put(20, "avatar_m-9");
        levels.put(21, "avatar_f-9");
        levels.put(22, "avatar_old_river_guy");
        levels.put(23, "avatar_m-10");
        levels.put(24, "avatar_chivalry");
        levels.put(25, "avatar_f-10");
        levels.put(26, "avatar_bandit");
        levels.put(27, "avatar_indian_m");
        levels.put(28, "avatar_m-11");
        levels.put(29, "avatar_f-11");
        levels.put(30, "avatar_boss2");
        levels.put(31, "avatar_m-12");
        levels.put(32, "avatar_chivalry");
        levels.put(33, "avatar_f-12");
        levels.put(34, "avatar_m-13");
        levels.put(35, "avatar_f-13");
        levels.put(36, "avatar_chivalry");
        levels.put(37, "avatar_m-14");
        levels.put(38, "avatar_f-14");
        levels.put(39, "avatar_indian_m");
        levels.put(40, "avatar_m-15");
        levels.put(41, "avatar_f-15");
        levels.put(42, "avatar_m-16");
        levels.put(43, "avatar_bandit");
        levels.put(44, "avatar_f-16");
        levels.put(45, "avatar_boss3");
        levels.put(46, "avatar_m-17");
        levels.put(47, "avatar_f-17");
        levels.put(48, "avatar_m-18");
        levels.put(49, "avatar_f-18");
        levels.put(50, "avatar_m-19");
        levels.put(51, "avatar_indian_m");
        levels.put(52, "avatar_f-19");
        levels.put(53, "avatar_bandit");
        levels.put(54, "avatar_m-20");
        levels.put(55, "avatar_f-20");
        levels.put(56, "avatar_m-21");
        levels.put(57, "avatar_chivalry");
        levels.put(58, "avatar_f-21");
        levels.put(59, "avatar_m-15");
        levels.put(60, "avatar_boss4");

        return levels.get(pLevel);

    }

}
