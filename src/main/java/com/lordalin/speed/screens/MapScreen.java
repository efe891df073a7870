/*
 * Shows the single-player campaign as a vertically scrolling map made of stacked map images, one
 * icon per level and the player's avatar on the current level, with a fixed panel showing
 * position, wins and efficiency plus a play button. Tapping play opens a challenge modal for the
 * profile's level, and accepting it builds a GameData from the level's boss and pushes a gameplay
 * screen. When the screen is shown again, updateData compares a freshly loaded profile with the
 * mProfile snapshot. If a match was played, it records streaks and achievements, then walks the
 * avatar level by level to the new position while the map scrolls to follow. Level coordinates are
 * mapped into the scroll content by scaling x with mScale, while y is used as is.
 */
package com.lordalin.speed.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.Boss.Type;
import com.lordalin.speed.enums.Gender;
import com.lordalin.speed.enums.MapIcon;
import com.lordalin.speed.enums.Mode;
import com.lordalin.speed.enums.Provider;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.modals.HardcodeLevelModal;
import com.lordalin.speed.modals.IconModal;
import com.lordalin.speed.model.CPU;
import com.lordalin.speed.model.GameData;
import com.lordalin.speed.model.MapLevel;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.User;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AchievementManager;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.Configuration;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.SoundsPlayer;
import com.lordalin.speed.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own InputProcessor behind the stage, so only key events the stage leaves unhandled
 * reach keyUp, where BACK pops this screen.
 */
public class MapScreen extends BaseScreen implements InputProcessor {

    private HashMap<Integer, ArrayList<Profile>> mCantUsers;

    /**
     * Holds the fixed UI (top band, back button, stats panel) and the scroll pane; avatar lookups
     * by name go through its root, which also reaches actors nested inside the scrolled group.
     */
    private Stage mStage;

    /**
     * Avatar scale set in addAvatar; both the avatar group's size and its draw scale use it.
     */
    private float mBaseScale;

    /**
     * Snapshot of the profile as of the last map update. updateData compares it with a fresh
     * Profile.getProfile() to tell whether a match finished, and getActionMoveAvatar reads its
     * singleLevel as the avatar's starting point, so it must be replaced only after a move is
     * queued.
     */
    private Profile mProfile;

    /**
     * Level number to MapLevel; each entry's x and y are read in the coordinate space of
     * mMapsGroup, where y grows upward from the first map image.
     */
    private HashMap<Integer, MapLevel> mLevels;

    private int mLostLevels;

    protected boolean mClickedIcon;

    /**
     * Read once in the constructor; show and resume restore ad visibility from it, and it also
     * adds extra height above the map.
     */
    private final boolean mWithAds;

    private ObjectMap<String, TextureRegionDrawable> mImagesCache = new ObjectMap<String, TextureRegionDrawable>(100);

    private ScrollPane mScrollPane;

    /**
     * Scrolled content: map images, level icons, boss labels and the avatar all live here, so
     * their positions move with the scroll.
     */
    private Group mMapsGroup;

    /**
     * Sum of the map image heights, plus 100 screen pixels when ads are shown; it sets the group's
     * height and is the denominator in locateScroll.
     */
    private int mTotalHeight = 0;

    /**
     * One modal reused for every level; showChallengeModal replaces its callbacks each time before
     * showing it.
     */
    private IconModal mChallengeModal;

    /**
     * Horizontal scale for the map images, 1.1 when Tools.keepAspectRatio() is false. Level x
     * coordinates are multiplied by it so icons and avatar stay aligned with the stretched images,
     * while y is never scaled.
     */
    private float mScale = 1;

    /**
     * Level whose modal was last opened. doStartGame builds the match from it, and updateData
     * later reads its boss type and fight flag to pick achievements and the avatar move, so it
     * must be set before a match result is processed.
     */
    private MapLevel mSelectedLevel;

    private boolean mScaled;

    //UI vars
    private TextButton mPlayButton;
    /**
     * The three dynamic labels are refreshed from a fresh profile in updateData each time the
     * screen is shown.
     */
    private final Label mLabelLevelDyn;

    private Label mLabelPlayedDyn;

    private Label mLabelEfDyn;
    /**
     * Shared by the rate prompt and the end-of-game message; each sets its own callbacks just
     * before showing it.
     */
    private final GenericModal mGenericModal;

    /**
     * Builds the screen in one pass. Order matters: locateScroll needs the scroll pane and the
     * final mTotalHeight, and addAvatar needs mLevels and mMapsGroup to exist.
     */
    public MapScreen() {

        mStage = new Stage(Tools.getViewport());
        mWithAds = Tools.showAds();
        mMapsGroup = new Group();
        ScreenManager.getInstance().loadAds();

        // Fixed band across the top 200 screen pixels of the stage; it is added before the scroll
        // pane, so the pane draws over it.
        OverlayerActor topRect = new OverlayerActor(0.0f, mStage.getHeight() - Tools.getScreenPixels(200), mStage.getWidth(), Tools.getScreenPixels(200), new Color(0.87058824f, 0.7294118f, 0.5803922f, 1.0f));
        mStage.addActor(topRect);

        if (! Tools.keepAspectRatio()){
            mScale = 1.1F;
        }

        // Stacks the eleven map images bottom to top. Each image is placed at the running height
        // and then adds its own height, so images 100 and 120 high land at y 0 and 100 and leave
        // mTotalHeight at 220. Only X is scaled, so heights and level y values stay unscaled.
        for (int i = 1; i <= 11; i++) {
            Image map = new Image(AssetsHandler.getInstance().findRegion("map-" + i));
            map.setTouchable(Touchable.disabled);
            map.setScaleX(mScale);
            map.setPosition(0, mTotalHeight);
            mTotalHeight += map.getHeight();
            mMapsGroup.addActor(map);
        }
        LogUtil.i("Total height: " + mTotalHeight);

        // Extends the scrollable height by 100 screen pixels beyond the last map image when ads
        // are on.
        if (mWithAds){
            mTotalHeight += Tools.getScreenPixels(100);
        }

        mMapsGroup.setHeight(mTotalHeight);
        mMapsGroup.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                LogUtil.i("X: " + x + ", Y: " + y);
            }
        });


        mLevels = Tools.getMapLevels();

        mProfile = Profile.getProfile();

        // A stored level of 0 is treated as unset and saved as 1, so lookups in mLevels start from
        // the first level.
        if (mProfile.singleLevel == 0){
            mProfile.singleLevel = 1;
            mProfile.saveLocal();
        }

        // Only levels with a map icon get one; addIcon also skips EMPTY icons.
        for (Integer key: mLevels.keySet()){
            MapLevel level = mLevels.get(key);
            if (level.mapIcon != null){
                addIcon(mMapsGroup, level, key);
            }
        }

        // The pane scrolls vertically only, has no overscroll and fills the stage, so the map is
        // always viewed at full stage width.
        mScrollPane = new ScrollPane(mMapsGroup, Tools.getScrollPane());
        mScrollPane.setScrollingDisabled(true, false);
        mScrollPane.setBounds(0, 0, mStage.getWidth(), mStage.getHeight());
        mScrollPane.setOverscroll(false, false);


        mStage.addActor(mScrollPane);

        // Opens the map scrolled to the player's current level.
        locateScroll(mProfile.singleLevel);

        ImageButton back = Tools.addBackButton(mStage);
        back.setTransform(true);
        back.setScale(0.7F);
        back.setX(Tools.getScreenPixels(35));
        back.setY(Tools.getScreenPixels(10));

        // The level picker appears once the end-of-game message has been shown (showEndOfGameModal
        // sets this flag) or in test mode. The flag is read only here, so the button appears from
        // the next time this screen is built.
        if (Tools.getPreferenceBool("prefs_help_end_of_game", false) || Configuration.testMode) {

            // Levels modal
            final HardcodeLevelModal modal = new HardcodeLevelModal(mStage);
            modal.positiveCallback = new Callback<Object>() {
                @Override
                public void onCallback(Object pCallbackValue) {
                    modal.close();
                    // The modal's value is parsed from its toString(), so it must print as a whole
                    // number.
                    Integer val = Integer.valueOf(pCallbackValue.toString());
                    Profile prof = Profile.getProfile();
                    // The profile is saved before moving; mProfile takes it after the move, as in
                    // updateData, so the guards in getActionMoveAvatar see the level left.
                    prof.singleLevel = val;
                    prof.saveLocal();

                    // jumpToLevel moves straight to the chosen level in one move, without passing
                    // intermediate levels; its end action scrolls there too, while locateScroll
                    // below scrolls at once.
                    jumpToLevel(0.7F, val);
                    mProfile = prof;
                    locateScroll(val);
                }
            };
            modal.setName("hardcoded_level_modal");

            final ImageButton hardcodedButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_trophy")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_trophy_over")));
            hardcodedButton.setTransform(true);
            hardcodedButton.setName("hardcoded_button");
            hardcodedButton.setScale(0.7F);
            // Places the picker 60 screen pixels right of the back button's drawn edge; the width
            // is multiplied by the scale because setScale does not change getWidth.
            hardcodedButton.setX(back.getX() + (back.getWidth() * back.getScaleX()) + Tools.getScreenPixels(60));
            hardcodedButton.setY(back.getY());

            hardcodedButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Tools.playMenuClick();
                    modal.show();
                }
            });

            mStage.addActor(hardcodedButton);
        }

        addAvatar(mProfile);

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("kristy");

        Label.LabelStyle style = new Label.LabelStyle(bmpFont, new Color(0.8745098f, 0.75686276f, 0.5294118f, 1.0f));
        Label.LabelStyle styleBoss = new Label.LabelStyle(bmpFont, new Color(0.4509804f, 0.3372549f, 0.2627451f, 1.0f));

        // The boss titles and the guide image go into mMapsGroup, so they scroll with the map at
        // fixed map positions given in screen pixels.
        Label labelBoos1 = new Label(Tools.getString("boss1_title"), styleBoss);
        labelBoos1.setFontScale(0.8F);
        labelBoos1.setPosition(Tools.getScreenPixels(440), Tools.getScreenPixels(2180));
        mMapsGroup.addActor(labelBoos1);


        Label labelBoos2 = new Label(Tools.getString("boss2_title"), styleBoss);
        labelBoos2.setFontScale(0.8F);
        labelBoos2.setPosition(Tools.getScreenPixels(105), Tools.getScreenPixels(4001));
        mMapsGroup.addActor(labelBoos2);

        Label labelBoos3 = new Label(Tools.getString("boss3_title"), styleBoss);
        labelBoos3.setFontScale(0.8F);
        labelBoos3.setPosition(Tools.getScreenPixels(810), Tools.getScreenPixels(6080));
        mMapsGroup.addActor(labelBoos3);

        Label labelBoos4 = new Label(Tools.getString("boss4_title"), styleBoss);
        labelBoos4.setFontScale(0.8F);
        labelBoos4.setPosition(Tools.getScreenPixels(88), Tools.getScreenPixels(8400));
        mMapsGroup.addActor(labelBoos4);

        Image wiseGuy = new Image(AssetsHandler.getInstance().findRegion("old_wise_guy"));
        wiseGuy.setPosition(Tools.getScreenPixels(95), Tools.getScreenPixels(2609));
        mMapsGroup.addActor(wiseGuy);

        // The stats panel is added to the stage, not the map group, so it stays in place while the
        // map scrolls.
        final Group groupBox = new Group();

        Image map = new Image(AssetsHandler.getInstance().findRegion("map_base_data"));
        groupBox.setSize(map.getWidth(), map.getHeight());
        groupBox.addActor(map);

        mPlayButton = new TextButton(Tools.getString("play"), Tools.getGenericModalNegativeButtonStyle());
        mPlayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Uses the profile's current level, not any tapped icon; a level missing from
                // mLevels makes showChallengeModal do nothing.
                MapLevel mapLevel = mLevels.get(Profile.getProfile().singleLevel);
                showChallengeModal(mapLevel);
            }
        });
        mPlayButton.setTransform(true);
        mPlayButton.setScale(0.8F);
        // Centers the button horizontally using its scaled width, since the 0.8 transform scale
        // leaves getWidth unchanged.
        mPlayButton.setPosition(groupBox.getWidth() / 2 - (mPlayButton.getWidth() * 0.8F) / 2, Tools.getScreenPixels(30));
        groupBox.addActor(mPlayButton);


        groupBox.setPosition(Tools.getScreenPixels(30), Tools.getScreenPixels(160));
        mStage.addActor(groupBox);

        Label labelLevelStatic = new Label(Tools.getString("position") + ":", style);
        labelLevelStatic.setFontScale(0.7F);
        labelLevelStatic.setWrap(true);
        labelLevelStatic.setAlignment(Align.topLeft);
        // Each row pairs a left-aligned static label with a right-aligned dynamic one. Both are
        // sized to the whole panel and offset so the text sits in from the edges; the negative y
        // offsets choose the row.
        labelLevelStatic.setBounds(Tools.getScreenPixels(40), -Tools.getScreenPixels(42), groupBox.getWidth(), groupBox.getHeight());
        groupBox.addActor(labelLevelStatic);

        mLabelLevelDyn = new Label("" + mProfile.singleLevel, style);
        mLabelLevelDyn.setFontScale(0.7F);
        mLabelLevelDyn.setWrap(true);
        mLabelLevelDyn.setAlignment(Align.topRight);
        mLabelLevelDyn.setBounds(-Tools.getScreenPixels(45), -Tools.getScreenPixels(42), groupBox.getWidth(), groupBox.getHeight());
        groupBox.addActor(mLabelLevelDyn);

        Label labelPlayedStatic = new Label(Tools.getString("won") + ":", style);
        labelPlayedStatic.setFontScale(0.7F);
        labelPlayedStatic.setWrap(true);
        labelPlayedStatic.setAlignment(Align.topLeft);
        labelPlayedStatic.setBounds(Tools.getScreenPixels(40), -Tools.getScreenPixels(115), groupBox.getWidth(), groupBox.getHeight());
        groupBox.addActor(labelPlayedStatic);

        mLabelPlayedDyn = new Label(mProfile.singleTotalPlayed + "/" + mProfile.singleTotalWon, style);
        mLabelPlayedDyn.setFontScale(0.7F);
        mLabelPlayedDyn.setWrap(true);
        mLabelPlayedDyn.setAlignment(Align.topRight);
        mLabelPlayedDyn.setBounds(-Tools.getScreenPixels(45), -Tools.getScreenPixels(115), groupBox.getWidth(), groupBox.getHeight());
        groupBox.addActor(mLabelPlayedDyn);

        Label labelEfStatic = new Label(Tools.getString("efficiency_shorter") + ":", style);
        labelEfStatic.setWrap(true);
        labelEfStatic.setFontScale(labelPlayedStatic.getFontScaleX());
        labelEfStatic.setAlignment(Align.center | Align.left);
        labelEfStatic.setBounds(labelPlayedStatic.getX() , -Tools.getScreenPixels(4), labelPlayedStatic.getWidth(), labelPlayedStatic.getHeight());
        groupBox.addActor(labelEfStatic);

        mLabelEfDyn = new Label(mProfile.getLocalEficciency() + "%", style);
        mLabelEfDyn.setFontScale(0.7F);
        mLabelEfDyn.setWrap(true);
        mLabelEfDyn.setAlignment(Align.center | Align.right);
        mLabelEfDyn.setBounds(-Tools.getScreenPixels(45), -Tools.getScreenPixels(4), groupBox.getWidth(), groupBox.getHeight());
        groupBox.addActor(mLabelEfDyn);

        // These labels cover the whole panel and were added after the play button, so they would
        // win the hit test over it; making them untouchable lets taps reach the button.
        labelPlayedStatic.setTouchable(Touchable.disabled);
        labelEfStatic.setTouchable(Touchable.disabled);
        labelLevelStatic.setTouchable(Touchable.disabled);

        mLabelPlayedDyn.setTouchable(Touchable.disabled);
        mLabelLevelDyn.setTouchable(Touchable.disabled);
        mLabelEfDyn.setTouchable(Touchable.disabled);

        mChallengeModal = new IconModal(mStage);
        mGenericModal = new GenericModal(mStage, null);
    }

    /**
     * Stores the level and wires mChallengeModal for it. For the OLD_RIVER_GUY boss both buttons
     * start a match: accept marks the level as fought and decline marks it as not fought, which
     * doStartGame uses to swap in a generic opponent. Other bosses get only an accept callback and
     * are never marked fought. A null level does nothing.
     */
    protected void showChallengeModal(MapLevel mapLevel) {
        if (mapLevel != null){
            mSelectedLevel = mapLevel;

            if (Boss.Type.OLD_RIVER_GUY.equals(mapLevel.boss.type)){
                // Old guy.
                mChallengeModal.positiveCallback = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        mSelectedLevel.fight= true;
                        // doStartGame only posts the screen push to the next frame, so the close
                        // call here still runs before that push.
                        doStartGame(mapLevel.mapIcon);
                        mChallengeModal.close();
                    }
                };
                mChallengeModal.negativeCallback = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        mSelectedLevel.fight= false;
                        mChallengeModal.close();
                        doStartGame(mapLevel.mapIcon);
                    }
                };
            } else {
                mSelectedLevel.fight= false;
                mChallengeModal.positiveCallback = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {
                        mChallengeModal.close();
                        doStartGame(mapLevel.mapIcon);
                    }
                };
                mChallengeModal.negativeCallback = null;
            }
            mChallengeModal.show(mapLevel);
        }
    }

    /**
     * Levels under 10, or missing from mLevels, keep percent at 0, which scrolls to the bottom.
     * Levels numbered 54 or more go straight to the top. Between those, the level's y is taken as
     * a fraction of mTotalHeight.
     */
    private void locateScroll(int level) {
        float percent = 0;
        MapLevel currentMapLevel = mLevels.get(level);
        if (currentMapLevel != null && currentMapLevel.number >= 54) {
            percent = 1;
        } else if (currentMapLevel != null && currentMapLevel.number >= 10){
            percent = ((currentMapLevel.y * 100) / mTotalHeight) / 100;
        }

        // Lays out the pane first so its scroll range reflects the current content; a percent set
        // before layout would be applied against a stale maximum.
        mScrollPane.validate();
        // Scroll percent is measured from the top, the map grows from the bottom.
        mScrollPane.setScrollPercentY(1 - percent);
    }

    /**
     * Builds GameData from the selected level's boss and pushes the gameplay screen on the next
     * frame; requires mSelectedLevel to be set. GENERIC, BANDIT, INDIAN and CHIVALRY bosses take
     * their difficulty from the profile's level rather than from the boss. For example, a generic
     * opponent with the profile at level 7 gets Tools.getLevelDifficulty(7), a draw speed of 0.4
     * and an avatar from Tools.getLevelAvatar of the level's number.
     */
    protected void doStartGame(final MapIcon icon) {

        Boss boss = mSelectedLevel.boss;

        final CPU opponent = CPU.getInstance();
        final User user = User.getInstance();
        mSelectedLevel.mapIcon = icon;
        LogUtil.i("Map icon: " + mSelectedLevel.mapIcon);
        LogUtil.i("Map boss: " + mSelectedLevel.boss);
        final GameData data = new GameData();
        data.difficulty = boss.difficulty;

        if (Type.GENERIC.equals(boss.type) || Type.BANDIT.equals(boss.type) || Type.INDIAN.equals(boss.type) || Type.CHIVALRY.equals(boss.type)){
            data.difficulty = Tools.getLevelDifficulty(mProfile.singleLevel);
            if (Type.GENERIC.equals(boss.type) && mProfile.singleLevel < 10){
                // Writes on the Boss object itself, not on data, so the changed draw speed is seen
                // by everything holding that Boss.
                boss.drawSpeed = 0.4F;
            }
        }

        data.rounds = boss.rounds;
        data.shoot = boss.shoot;
        data.boss = boss;
        data.icon = icon;
        data.level = mSelectedLevel;

        // A declined OLD_RIVER_GUY level is played against the GENERIC boss from Boss.map instead,
        // with no icon and a level-based difficulty; the generic avatar assignment below then also
        // applies to it.
        if (Type.OLD_RIVER_GUY.equals(mSelectedLevel.boss.type) && ! mSelectedLevel.fight){
            boss = Boss.map.get(Type.GENERIC);
            data.boss = boss;
            data.icon = MapIcon.EMPTY;
            data.shoot = boss.shoot;
            data.rounds = boss.rounds;
            data.difficulty = Tools.getLevelDifficulty(mProfile.singleLevel);
        }

        // The SOMBRERO icon turns shooting off regardless of the boss settings; the check comes
        // after the swap above.
        if (MapIcon.SOMBRERO.equals(mSelectedLevel.mapIcon)){
            data.shoot = false;
        }

        if (Type.GENERIC.equals(boss.type)) {
            // boss and data.boss are the same object at this point, so the avatar is written onto
            // that Boss instance.
            data.boss.avatar = Tools.getLevelAvatar(mSelectedLevel.number);
        }


        // postRunnable defers the push to the next frame, after the current input handling and
        // modal callbacks finish.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                SoundsPlayer.getInstance().pauseMenuMusic();
                ScreenManager.getInstance().pushScreen(new GameplayScreen(Mode.MAP, data, user, opponent, true));
            }
        });
    }

    protected ArrayList<User> addMockFriends() {
        ArrayList<User> u = new ArrayList<User>();
        Profile prof = Profile.getProfile();
        prof.singleLevel = 3;
        prof.avatar = "avatar_m-9";
        prof.emailId = "player1@mail.example";
        prof.name = "Tom";
        prof.gender = Gender.MALE.toString();

        Profile prof2 = Profile.getProfile();
        prof2.avatar = "avatar_m-1";
        prof2.singleLevel = 15;
        prof2.emailId = "player2@mail.example";
        prof2.name = "Ned";
        prof2.gender = Gender.MALE.toString();

        Profile prof3 = Profile.getProfile();
        prof3.singleLevel = 15;
        prof3.avatar = "avatar_m-5";
        prof3.name = "Bob";
        prof3.emailId = "player3@mail.example";
        prof3.gender = Gender.MALE.toString();

        Profile prof4 = Profile.getProfile();
        prof4.singleLevel = 15;
        prof4.avatar = "avatar_w-6";
        prof4.name = "Ann";
        prof4.emailId = "player4@mail.example";
        prof4.gender = Gender.FEMALE.toString();

        Profile prof5 = Profile.getProfile();
        prof5.singleLevel = 15;
        prof5.avatar = "avatar_w-7";
        prof5.name = "Eve";
        prof5.emailId = "player5@mail.example";
        prof5.gender = Gender.FEMALE.toString();

        return u;
    }

    /**
     * Places the avatar at the profile's level. mLevels must contain that level, since its x and y
     * are read directly. The group is named after the profile's emailId so moveAvatar, jumpToLevel
     * and getActionMoveAvatar can find it later.
     */
    private void addAvatar(Profile profile) {
        mBaseScale = 0.5F;

        if (profile.singleLevel == 0){
            profile.singleLevel ++;
        }

        int level = profile.singleLevel;

        float scale = mBaseScale;

        if (isScalableLevel(level)) {
            scale = 0.7F;
        }

        Image imageFrame = new Image(AssetsHandler.getInstance().findRegion("prof_frame"));

        Group avatarGroup = new Group();
        avatarGroup.setName("avatar_group_" + profile.emailId);
        // The group's size is the frame size times the scale, matching how large the scaled
        // children draw from the group's origin, so subtracting half of it centers the avatar on
        // the level point.
        avatarGroup.setSize(imageFrame.getWidth() * scale, imageFrame.getHeight() * scale);

        MapLevel currentMapLevel = mLevels.get(level);

        LogUtil.i("addAvatar(): level, " + level);

        Image image = new Image(Tools.getAvatarRegion(profile));
        image.setScale(1.35F);
        // Centers the 1.35-scaled photo in the frame and raises it 7 screen pixels; the photo is
        // added before the frame so the frame draws on top.
        image.setPosition(imageFrame.getX() + (imageFrame.getWidth() / 2) - (((image.getWidth() * image.getScaleX()) / 2)), imageFrame.getY() + (imageFrame.getHeight() / 2) - ((image.getHeight() * image.getScaleY()) / 2) + Tools.getScreenPixels(7));

        avatarGroup.setPosition(currentMapLevel.x * mScale - (avatarGroup.getWidth() / 2), currentMapLevel.y - (avatarGroup.getHeight() / 2));
        avatarGroup.addActor(image);
        avatarGroup.addActor(imageFrame);

        Tools.loadFixedSizeFacebookImage(profile, image, LocalCache.imagesCache);
        avatarGroup.setScale(scale);
        // Starts fully transparent and fades in over half a second.
        avatarGroup.setColor(1, 1, 1, 0);
        mMapsGroup.addActor(avatarGroup);
        avatarGroup.addAction(Actions.fadeIn(0.5F));
    }

    public void updateExtraAvatars() {
        try {
            Group avatarGroup = mStage.getRoot().findActor("avatar_group_" + mProfile.emailId);
            if (avatarGroup != null) {
                // Brings the player's avatar in front of its siblings so it draws over the level
                // icons.
                avatarGroup.toFront();
            }
            for (Integer level : mLevels.keySet()) {
                ArrayList<Profile> users = mCantUsers.get(level);
                int cant = users.size();

                if (cant == 1) {
                    Group circleGroup = mStage.getRoot().findActor("circle_group_" + users.get(0).emailId);
                    circleGroup.addAction(Actions.fadeOut(0.5F));

                } else if (cant > 1) {
                    int c = cant -1;

                    Group circleGroup = mStage.getRoot().findActor("circle_group_" + users.get(0).emailId);
                    Label labelCant = circleGroup.findActor("label_cant_players");
                    labelCant.setText(""+c);
                    circleGroup.addAction(Actions.fadeIn(0.5F));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds an icon centered on the level point, with the texture named after the icon; SOMBRERO
     * loads "icon_sombrero", and EMPTY adds nothing. Lowercasing with Locale.ENGLISH keeps the
     * region name independent of the device locale. x is multiplied by mScale to match the
     * stretched map images.
     */
    private void addIcon(Group group, final MapLevel level, int value) {
        if (! MapIcon.EMPTY.equals(level.mapIcon)){
            float scale = 1F;
            String iconName = "icon_" + level.mapIcon.toString().toLowerCase(Locale.ENGLISH);
            ImageButton icon = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(iconName)), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(iconName)));
            icon.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    mClickedIcon = true;
                    showChallengeModal(level);
                }
            });

            icon.setTouchable(Touchable.disabled);
            icon.setName(level.mapIcon.toString());
            Group iconGroup = new Group();
            iconGroup.setName("group_" + level.mapIcon.toString());
            iconGroup.setScale(scale);
            iconGroup.setPosition(level.x * mScale - (icon.getWidth() * scale) / 2, level.y - (icon.getHeight() * scale) / 2);
            iconGroup.addActor(icon);
            iconGroup.setSize(icon.getWidth() * scale, icon.getHeight() * scale);
            group.addActor(iconGroup);
        }
    }

    /**
     * Queues a walk from the level in mProfile to toLevel, one level per step, each step a moveTo
     * lasting speed seconds. From 5 to 8 the diff is -3, so three 0.5 s steps go to 6, 7 and 8;
     * walks of one or two steps take 1 s per step. The play button stays disabled until the
     * sequence ends. mProfile.singleLevel itself is not changed here.
     */
    public void moveAvatar(final int toLevel) {

        int level = mProfile.singleLevel;
        final int diff = (mProfile.singleLevel - toLevel);


        if (diff != 0){
            mPlayButton.setTouchable(Touchable.disabled);
            mPlayButton.setDisabled(true);
            int val = Math.abs(diff);

            SequenceAction sequence = Actions.sequence();

            float speed = 1;

            if (val > 2) speed = 0.5F;

            for (int i = 0; i < val; i++) {

                if (diff < 0) {
                    level += 1;
                } else {
                    level -= 1;
                }

                Action action = getActionMoveAvatar(speed, level, mProfile.emailId);
                if (action != null) {
                    sequence.addAction(action);
                }
            }

            // Given to the avatar even when every step was refused, as it carries endAction.
            Group avatarGroup = mStage.getRoot().findActor("avatar_group_" + mProfile.emailId);
            avatarGroup.addAction(sequence);

            // Appended after the sequence was given to the avatar; actions only run when the stage
            // acts, so this still runs last.
            Action endAction = Actions.run(new Runnable(){
                @Override
                public void run() {
                    mPlayButton.setDisabled(false);
                    mPlayButton.setTouchable(Touchable.enabled);
                }
            });

            sequence.addAction(endAction);
        }
    }

    /**
     * Returns a moveTo of the named avatar group to toLevel's point, followed by a locateScroll to
     * that level. It returns null when toLevel is above 60, when toLevel and mProfile's level are
     * both 1, when the level is missing, or when an exception is caught and logged, so callers
     * must check for null.
     */
    public Action getActionMoveAvatar(final float speed, final int toLevel, final String emailId) {

        SequenceAction action = null;

        try {
            if (toLevel > 60) {
                LogUtil.i("I am in the final position. Do not go forward.");

            } else if (toLevel == 1 && mProfile.singleLevel == 1) {
                LogUtil.i("I am in the first position. Do not go back.");
            } else {
                MapLevel toMapLevel = mLevels.get(toLevel);
                Group avatarGroup = mStage.getRoot().findActor("avatar_group_" + emailId);

                if (toMapLevel == null) {
                    LogUtil.i("Something went wrong...level to move is: " + toLevel);
                } else {
                    LogUtil.i("Moving avatar to level: ");

                    LogUtil.i(toMapLevel);
                    Action endAction = Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            locateScroll(toLevel);
                        }
                    });

                    mScaled = false;
                    // Same centering as addAvatar: the level point with x scaled by mScale, minus
                    // half the group size.
                    float x = toMapLevel.x * mScale - (avatarGroup.getWidth()) / 2;
                    float y = toMapLevel.y - (avatarGroup.getHeight() / 2);

                    Action moveTo = Actions.moveTo(x, y, speed);

                    action = Actions.sequence(moveTo, endAction);
                }
            }
        } catch (Exception e) {
            LogUtil.i("Could not move avatar.");
            LogUtil.e(e);
        }
        return action;
    }

    private boolean isScalableLevel(final int toLevel) {
        return false;
    }

    private boolean isNextScalableLevel(final int toLevel, final int currentLevel) {
        return (((toLevel == 19
              ||
                toLevel == 21) && currentLevel == 20)
              ||
               ((toLevel == 39
              ||
               toLevel == 41) && currentLevel == 40)
              ||
               toLevel == 59
              ||
               (toLevel == 61
              && currentLevel == 60)
              ||
               (toLevel == 79
              && currentLevel == 80));
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Advances stage actions such as avatar walks, fades and modal animations before drawing.
        mStage.act(delta);

        mStage.draw();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // BACK leaves the map by popping it from the screen stack and consumes the key.
        if (keycode == Keys.BACK) {
            ScreenManager.getInstance().popScreen();
            return true;
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void show() {
        ScreenManager.getHandler().showAds(mWithAds);
        // Input goes to the stage first and then to this screen. It is set before updateData so
        // that any modal or avatar walk started there is live at once.
        Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
        updateData();
        SoundsPlayer.getInstance().playMenuMusic();
        super.show();
    }

    /**
     * Refreshes the panel labels from a fresh profile. If the played count differs from the
     * mProfile snapshot, it treats this as a finished match, with a rise in wins counting as a
     * win. It then updates the win-streak preference and achievements and moves the avatar. It
     * requires mSelectedLevel to be set whenever a match was played.
     */
    private void updateData(){

        Profile currentProfile = Profile.getProfile();

        checkRateMessage(currentProfile.singleLevel);

        mLabelPlayedDyn.setText(currentProfile.singleTotalWon + " / " + currentProfile.singleTotalPlayed);
        mLabelEfDyn.setText(currentProfile.getLocalEficciency() + "%");
        mLabelLevelDyn.setText("" +currentProfile.singleLevel);

        // Equal played counts mean no match finished since the last update, so the avatar, streak
        // and achievements are left alone.
        if (currentProfile.singleTotalPlayed == mProfile.singleTotalPlayed){
            LogUtil.i("Single played matches are the same.");
        } else {
            boolean won = currentProfile.singleTotalWon > mProfile.singleTotalWon;

            if (won){
                showBossAchievement();
            }

            Math.abs(currentProfile.singleLevel - mProfile.singleLevel);

            LogUtil.i("You won: " + won);
            LogUtil.i("mClickedIcon: " + mClickedIcon);

            // The streak rises by one per win and resets on a loss. The achievement fires only
            // when the streak equals STREAK.value exactly, so with a value of 5 it fires on the
            // fifth straight win and not on the sixth.
            int streak = Tools.getPreferenceInt("prefs_map_win_streak", 0);

            if (won){
                streak += 1;
            } else {
                streak = 0;
            }

            if (streak == AchievementManager.Achievement.STREAK.value){
                Tools.saveAchievement(AchievementManager.Achievement.STREAK);
            }

            Tools.savePreference("prefs_map_win_streak", streak);

            // Winning a fought OLD_RIVER_GUY level moves the avatar straight to the new level in
            // one move instead of walking; mProfile is replaced only after the action is built,
            // the same order as doUpdateData.
            if (Type.OLD_RIVER_GUY.equals(mSelectedLevel.boss.type) && mSelectedLevel.fight && won){
                jumpToLevel(1, currentProfile.singleLevel);
                mProfile = currentProfile;
                Tools.saveAchievement(AchievementManager.Achievement.OLD_GUY_KILLER);
            } else {
                doUpdateData(currentProfile);
            }
        }
    }

    private void jumpToLevel(float speed, int level) {
        Action action = getActionMoveAvatar(speed, level, mProfile.emailId);
        Group avatarGroup = mStage.getRoot().findActor("avatar_group_" + mProfile.emailId);
        if (action != null) avatarGroup.addAction(action);
    }

    /**
     * Grants achievements for beating the selected level's boss. The four named bosses each grant
     * their own achievement, and the fourth also triggers the end-of-game message. Bandit, indian
     * and chivalry wins each increment their own kill counter in preferences and grant the expert
     * achievement when the count equals its threshold.
     */
    private void showBossAchievement() {
        if (Type.BOSS1.equals(mSelectedLevel.boss.type)){
            Tools.saveAchievement(AchievementManager.Achievement.KILLER_BOSS1);
        } else if (Type.BOSS2.equals(mSelectedLevel.boss.type)){
            Tools.saveAchievement(AchievementManager.Achievement.KILLER_BOSS2);
        } else if (Type.BOSS3.equals(mSelectedLevel.boss.type)){
            Tools.saveAchievement(AchievementManager.Achievement.KILLER_BOSS3);
        } else if (Type.BOSS4.equals(mSelectedLevel.boss.type)){
            Tools.saveAchievement(AchievementManager.Achievement.FASTEST_BANDIT);
            showEndOfGameModal();
        } else if (Type.BANDIT.equals(mSelectedLevel.boss.type)){
            int kills = Tools.getPreferenceInt("prefs_bandit_kills", 0);
            kills += 1;
            Tools.savePreference("prefs_bandit_kills", kills);
            if (kills == AchievementManager.Achievement.BANDIT_EXPERT.value){
               Tools.saveAchievement(AchievementManager.Achievement.BANDIT_EXPERT);
            }
        } else if (Type.INDIAN.equals(mSelectedLevel.boss.type)){
            int kills = Tools.getPreferenceInt("prefs_indians_kills", 0);
            kills += 1;
            Tools.savePreference("prefs_indians_kills", kills);
            if (kills == AchievementManager.Achievement.INDIANS_EXPERT.value){
                Tools.saveAchievement(AchievementManager.Achievement.INDIANS_EXPERT);
            }
        } else if (Type.CHIVALRY.equals(mSelectedLevel.boss.type)){
            int kills = Tools.getPreferenceInt("prefs_chavalry_kills", 0);
            kills += 1;
            Tools.savePreference("prefs_chavalry_kills", kills);
            if (kills == AchievementManager.Achievement.CHIVALRY_EXPERT.value){
                Tools.saveAchievement(AchievementManager.Achievement.CHIVALRY_EXPERT);
            }
        }
    }

    /**
     * Shows the end-of-game message only once, marking it shown first; the same preference later
     * enables the level picker in the constructor.
     */
    private void showEndOfGameModal() {
        boolean shown = Tools.getPreferenceBool("prefs_help_end_of_game", false);

        if (! shown){
            Tools.savePreference("prefs_help_end_of_game", true);
             mGenericModal.positiveCallback = new Callback<Object>() {
                 @Override
                  public void onCallback(Object pCallbackValue) {
                     mGenericModal.close();
                 }
             };

             mGenericModal.negativeCallback = null;

            Tools.playSound("achievement_alert_1");
            mGenericModal.show(Tools.getString("modal_end_of_game_title"), Tools.getString("modal_end_of_game_body"), Tools.getString("ok"));
            showSetLevelButton();
        }
    }

    private void showSetLevelButton() {

    }

    /**
     * Order matters: moveAvatar must read the old mProfile level as its start, so mProfile is
     * replaced only afterwards. The scroll then jumps at once to the new level, and each queued
     * step also scrolls as it ends.
     */
    protected void doUpdateData(Profile currentProfile) {
        moveAvatar(currentProfile.singleLevel);
        mProfile = currentProfile;

        locateScroll(mProfile.singleLevel);
    }

    @Override
    public void hide(){
        // Ads are hidden whenever the screen is left; show and resume bring them back according to
        // mWithAds.
        if (ScreenManager.getHandler() != null){
            ScreenManager.getHandler().showAds(false);
        }
    }

    @Override
    public void pause() {
        ScreenManager.getHandler().showAds(false);
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();

        if (ScreenManager.getHandler() != null){
            ScreenManager.getHandler().showAds(mWithAds);
        }
    }

    @Override
    public void dispose() {
        mStage.dispose();
    }

    /**
     * The rate modal appears only at positions 4, 9 and 13. skipRate being true suppresses it: on
     * the Amazon provider, after 3 cancels, or once the rate link was accepted.
     */
    private void checkRateMessage(int position) {
        // Reads the rate-prompt state directly from the PREFS_SPEED preferences.
        Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");

        boolean showRate = prefs.getBoolean("prefs_show_rate_message", true);

        int cantAppeared = prefs.getInteger("prefs_show_rate_message_limit", 0);

        // Only cancels count toward the limit: after the third cancel the counter is 3, and the
        // prompt stops appearing at later valid positions.
        boolean maxAppearancesReached = cantAppeared == 3;

        LogUtil.i("Rate modal appearances: " + cantAppeared);

        boolean validPos = position == 4 || position == 9 || position == 13;

        boolean skipRate = Provider.AMAZON_APPSTORE.equals(Configuration.provider) || maxAppearancesReached || ! showRate;

        if (! skipRate && validPos) {
            Tools.playSound("achievement_alert_1");
            // Accepting opens Configuration.provider.uriFree and clears the show flag, so the
            // prompt is skipped from then on.
            mGenericModal.positiveCallback = new Callback<Object>() {
                @Override
                public void onCallback(Object pCallbackValue) {
                    Gdx.net.openURI(Configuration.provider.uriFree);

                    Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
                    prefs.putBoolean("prefs_show_rate_message", false);
                    prefs.flush();

                    mGenericModal.close();
                }
            };
            // Cancelling re-reads the counter before incrementing it and flushes it at once, so
            // the count persists even if the app stops right after.
            mGenericModal.negativeCallback = new Callback<Object>() {
                @Override
                public void onCallback(Object pCallbackValue) {
                    Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
                    int cant = prefs.getInteger("prefs_show_rate_message_limit", 0);
                    cant += 1;
                    prefs.putInteger("prefs_show_rate_message_limit", cant);
                    prefs.flush();

                    LogUtil.i("Rate modal counter updated to: " + cant);

                    mGenericModal.close();
                }
            };
            mGenericModal.disableClose();
            mGenericModal.show(Tools.getString("modal_rate_title"), Tools.getString("modal_rate_body", Configuration.provider.name), Tools.getString("ok"), Tools.getString("cancel"));
        }
    }
}
