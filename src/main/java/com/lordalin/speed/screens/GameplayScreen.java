/*
 * Runs one card match on a libGDX stage: the constructor lays out the table (decks, card slots,
 * player frames, pistols, effects and modals), then listenMessages and deal start play. render
 * drives the match each frame: it acts and draws the stage, then polls check methods that each add
 * frame time to their own counter and, at their threshold, fire CPU moves, help alerts, new center
 * cards, the discard countdown, shooting and queued network actions. Card values move between the
 * lists held by Match (hands, pots, the two center piles, discarded cards) while SpineCard actors
 * move between the user, opponent and table-card groups, found by a name equal to card.toString().
 * In multiplayer, throws, picks and shots go out as room messages that both players apply on
 * receipt, the sender included, while deal data and connection events go directly to the opponent.
 * Boolean flags for freezing, dealing, picking, flipping and showing guns gate the checks so that
 * one phase acts at a time.
 */
package com.lordalin.speed.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.lordalin.shot.Shot;
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.CardRank;
import com.lordalin.speed.enums.CardSuit;
import com.lordalin.speed.enums.ConnectionType;
import com.lordalin.speed.enums.MapIcon;
import com.lordalin.speed.enums.MessageType;
import com.lordalin.speed.enums.Mode;
import com.lordalin.speed.enums.Tag;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.modals.IngameModal;
import com.lordalin.speed.modals.LoadingModal;
import com.lordalin.speed.modals.NotificationsBar;
import com.lordalin.speed.model.CPU;
import com.lordalin.speed.model.Card;
import com.lordalin.speed.model.Deck;
import com.lordalin.speed.model.GameData;
import com.lordalin.speed.model.Match;
import com.lordalin.speed.model.Rank;
import com.lordalin.speed.model.SpeedAction;
import com.lordalin.speed.model.SpineCard;
import com.lordalin.speed.model.User;
import com.lordalin.speed.services.JedisService;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.ui.SingleTouchStage;
import com.lordalin.speed.ui.SpineActor;
import com.lordalin.speed.utils.AchievementManager;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.ListenersUtil;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.MapUtils;
import com.lordalin.speed.utils.RankUtils;
import com.lordalin.speed.utils.RankingUtils;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.SoundsPlayer;
import com.lordalin.speed.utils.Tools;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Iterator;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("FieldCanBeLocal")
public class GameplayScreen extends BaseScreen implements InputProcessor {

    /**
     * Filled from the room listener's callback thread, hence the concurrent queue; checkQueue
     * drains it one message per frame on the render thread, and only while mProcessingRoom is
     * false, so a throw or shot finishes before the next action is applied.
     */
    public Queue<JsonValue> roomQueue = new ConcurrentLinkedQueue<JsonValue>();
    /**
     * Holds only PICK_FROM_POT room messages, kept apart from roomQueue so that picks are applied
     * by checkPickupQueue even while a throw or shot holds mProcessingRoom.
     */
    public Queue<JsonValue> roomPickupQueue = new ConcurrentLinkedQueue<JsonValue>();
    /**
     * In seconds: the delay between a hit and doShootAction, the poll interval of
     * checkDealingCards, and, doubled to 1 s, the interval of checkHelps.
     */
    private static final float MAIN_DELAY = 0.5f;
    /**
     * Help ticks (about one second each) without activity before a playable card is alerted.
     */
    private static final int MAX_DUMB = 5;
    /**
     * Forced moves after which the user is treated as having left a multiplayer match;
     * doAutomaticMove warns at the third.
     */
    private static final int MAX_AUTOMATIC = 4;
    /**
     * Seconds of countdown shown over the discard deck before new center cards are dealt.
     */
    private static final int WAIT_TIME_CENTER_CARDS = 3;
    /**
     * Seconds: the dealing timeout, the opponent inactivity limit in processTimers, and, divided
     * by three (10), the user inactivity limit before an automatic move.
     */
    private static final int MAX_WAITING_TIME = 30;
    /**
     * Seconds to wait for the opponent to reach the playing state; checkTimer also starts showing
     * the opponent's countdown once their delay reaches this value.
     */
    private static final int MAX_TIMEOUT_OPP_ARRIVAL = 20;
    private Stage mStage;
    /**
     * Time accumulators: each check adds the frame delta to its own counter until its threshold,
     * then resets it, so the checks tick independently of the frame rate and of each other.
     */
    private float deltaSumPlaying;
    private float deltaSumLatency;
    private float deltaSumTimer;
    private float deltaSumDealing;
    private float deltaSumPlayingOne;
    /**
     * CPU play accumulator; reset to 0 when a center card lands so the CPU waits a full
     * mCpuPlayDelay after each new pair.
     */
    private float mDeltaPlay;
    private float mDeltaPlay2;
    private float mDeltaDiscard;
    private float mDeltaTimer;
    private float mDeltaHelp;
    private float mDeltaSounds;
    /**
     * Built from the host's email, so both players join the same room; only set in multiplayer.
     */
    private String ROOM_NAME;

    /**
     * Seconds between CPU decisions, rolled again after each decision by getRandomPlay.
     */
    private float mCpuPlayDelay;
    /**
     * Seconds until the next ambient sound; the first comes after 7 s, later ones after
     * getRandomNumberSfx.
     */
    private float mSfxDelay;
    private String mCurrentFx;

    /**
     * Taken from one card region on the assumption that every card region shares its size; used
     * for drop hit tests and for offsets from the decks.
     */
    private final float CARDS_WIDTH;
    private final float CARDS_HEIGHT;

    /**
     * Seconds counted by checkOpponentInPlaying while waiting for the opponent to reach the
     * playing state.
     */
    private int timoutOppArrival;

    private Match mMatch;

    /**
     * Set after a miss or dodge so updateShoot does not raise the guns again for the same center
     * pair; cleared by the next throw or the next deal of center cards.
     */
    private boolean mDodged;
    /**
     * Set after a refused shot in the one-bullet level so the guns stay down for the same pair;
     * cleared like mDodged.
     */
    private boolean mNoAmmo;
    private boolean mShowingGuns;
    private boolean mShowingHelp;
    private boolean mPickingUser;
    private boolean mPickingOpponent;
    private boolean mFlippingUser;
    private boolean mFlippingOpponent;
    private boolean mSendingCard;
    private boolean mProcessedOpponentPlaying;
    private boolean mFlippingCenter;
    /**
     * True from a shot until its outcome resolves; while set, drags do not move cards, deck and
     * pistol taps do nothing, throws are rejected and the CPU and table checks pause.
     */
    private boolean mGameFreezed;
    private boolean mDealingCenterCards;
    private boolean mShowingHand;
    private boolean mOppGunsMoving;
    private boolean mRematchCancelled;

    private boolean mDragging;
    private boolean mDraggingOpp;
    private boolean mThrowing;
    private boolean mThrowingOpponent;
    private boolean mOpponentPlaying;
    private boolean mProcessingRoom;
    private boolean mUpdatingDealing;
    private boolean mWaitingCards;

    /**
     * One listener per side, shared by all of that side's cards; the start and origin fields below
     * hold its drag state, so one drag per side is tracked at a time.
     */
    private DragListener mDragCardListener;
    private DragListener mOpponentDragCardListener;
    private ClickListener doubleClick;


    /**
     * Help ticks since the user last acted; throws, picks and new center cards reset it.
     */
    private int mInactiveDumb;
    private int mInactiveDumbOpponent;
    /**
     * Consecutive forced moves; any manual throw, pick or shot puts it back to 0.
     */
    private int mAutomaticMoves;
    /**
     * Seconds the opponent has been able to play while the user could not; counted by checkTimer
     * and reset by any opponent throw or pick.
     */
    private int mOpponentDelay;
    private int mUserDelay;
    /**
     * Levels taken off the map profile on pause, kept so resumeGame can give back the same number.
     */
    private int mLostLevels;
    private float xStart;
    private float xStartOpp;
    private float yStart;
    private float yStartOpp;
    private float xOrigin;
    private float yOrigin;
    private float xOriginOpp;
    private float yOriginOpp;
    private boolean mBlock;

    /**
     * Counts down the dealing timeout; startDealingTimer replaces it on each multiplayer deal.
     */
    private Timer mDealingTimer;
    private int mRemainingDealingTime;
    /**
     * Set when dealing timed out, so resumeGame leaves the saved profile data alone.
     */
    private boolean mMatchCoulntStart;
    private int mCountBlocks;
    /**
     * Set when a joker is dealt in virtual mode; checkOpponent's timed play waits until the next
     * processed throw clears it.
     */
    private boolean mFlagOppJoker;
    /**
     * Millisecond time of the last center flip or throw; playOpponent measures the CPU's reaction
     * window from it.
     */
    private long mWindowTime;
    /**
     * After first passing 0.2 s this counter is never reset, so from then on updateShoot runs
     * every frame.
     */
    private float mShootTimer;

    /**
     * Draw order follows the order these groups are added to the stage: table, table cards, count
     * circles, opponent cards, user cards, then HUD on top.
     */
    private Group GROUP_TABLE_CARDS;
    private Group GROUP_USER_CARDS;
    private Group GROUP_OPPONENT_CARDS;
    private Group GROUP_CIRCLES;
    private Group GROUP_TABLE;
    private Group GROUP_HUD;
    /**
     * Deal messages (CARDS, POT_CARDS, CENTER_CARDS, DISCARDED_CARDS) received by the non-host,
     * applied together by processMultiplayerCards once six have arrived.
     */
    private Array<JsonValue> mLocalCardsCache;

    private Label mLblOpponentTimer;

    /**
     * Drop zones: the left and right halves of the stage, each three card heights tall and centred
     * vertically; a released card that overlaps a zone may go on that zone's center pile.
     */
    private final Rectangle mTableRectOne;
    private final Rectangle mTableRectTwo;

    /**
     * Hit marks for each player, shown by addBullet and cleared at each new round.
     */
    private Group GROUP_BULLETS_USER;
    private Group GROUP_BULLETS_OPPONENT;

    /**
     * Region sizes times gun scale, used to park the pistols off screen and to slide them in.
     */
    private float mPistolHeightUser;
    private float mPistolWidthUser;
    private float mPistolHeightOpp;
    private float mPistolWidthOpp;

    private Group mBlood;
    private OverlayerActor mWhiteEffect;
    private GenericModal mGenericModal;
    private IngameModal mIngameModal;
    private LoadingModal mLoadingModal;
    private NotificationsBar mNotificationsBar;
    /**
     * True until the first deal: that deal waits for the opponent in multiplayer, or shows the
     * begin-of-match modal offline.
     */
    private boolean mFirstTime;

    /**
     * Seconds left on the discard countdown; -1 means no countdown, and 0 or less lets the help
     * and table checks run.
     */
    private int mTimerDiscard;


    /**
     * Builds the whole table before the screen is shown. Order matters: later positions are read
     * from actors placed earlier (the user deck, the slot borders, the user pistol), and
     * listenMessages runs before deal so multiplayer listeners exist when dealing starts. In a
     * live match, where the opponent also plays on this device, the opponent's deck, cards and
     * pistol are rotated 180 degrees and made touchable.
     */
    public GameplayScreen(Mode mode, GameData gameData, User user, CPU opponent, boolean host) {

        // A live match gets the plain multi-touch Stage so both players can touch at once; other
        // modes get SingleTouchStage.
        if (Tools.isLiveMatch(mode)) {

            mStage = new Stage(Tools.getViewport());

        } else {

            mStage = new SingleTouchStage(Tools.getViewport());

        }

        // The deck is a singleton; reloading it here gives a full deck before any cards are dealt.
        Deck.getInstance().loadDeck();
        Tools.addGameplayBackground(mStage);

        mSfxDelay = 7;
        mCurrentFx = "gp_fx_1";

        BitmapFont bmpFontWest = AssetsHandler.getInstance().findBitmapFont("west");
        BitmapFont bmpFontWestBig = AssetsHandler.getInstance().findBitmapFont("west_big");

        // BACKGROUND IMAGES

        Image topBkg = new Image(AssetsHandler.getInstance().findRegion("top_bkg_green"));

        // When the aspect ratio is not kept the backgrounds are widened by 1.2, and both are
        // centred using the scaled width.
        if (!Tools.keepAspectRatio()) {

            topBkg.setScaleX(1.2f);
        }

        topBkg.setPosition(mStage.getWidth() / 2 - topBkg.getWidth() * topBkg.getScaleX() / 2, mStage.getHeight() - topBkg.getHeight());
        mStage.addActor(topBkg);

        Image botBkg = new Image(AssetsHandler.getInstance().findRegion("bot_bkg_green"));
        botBkg.setScaleX(topBkg.getScaleX());
        botBkg.setPosition(mStage.getWidth() / 2 - botBkg.getWidth() * botBkg.getScaleX() / 2, 0);
        mStage.addActor(botBkg);

        // PREPARE CARDS
        TextureRegion reg = AssetsHandler.getInstance().findRegion("card-spades-13");
        // Every card actor is taken to be this size when testing drops and offsetting from the
        // decks.
        CARDS_WIDTH = reg.getRegionWidth();
        CARDS_HEIGHT = reg.getRegionHeight();

        // START MATCH HERE

        mMatch = new Match(gameData);
        // The Match holds all game state; this screen only animates it and routes input and
        // messages to it.
        mMatch.user = user;
        mMatch.opponent = opponent;
        mMatch.iAmHost = host;
        mMatch.mode = mode;

        // CREATE GROUPS

        GROUP_TABLE_CARDS = new Group();
        GROUP_TABLE_CARDS.setName("table_cards_group");

        GROUP_USER_CARDS = new Group();
        GROUP_USER_CARDS.setName("user_cards_group");

        GROUP_OPPONENT_CARDS = new Group();
        GROUP_OPPONENT_CARDS.setName("opponent_cards_group");

        GROUP_CIRCLES = new Group();
        GROUP_CIRCLES.setName("circles_group");

        GROUP_TABLE = new Group();

        GROUP_HUD = new Group();

        mLocalCardsCache = new Array<JsonValue>();

        // PREPARE DECKS

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("helvetical");

        // Soft cream colour for the count labels on the red circles.
        final Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont, new Color(219f / 255f, 213f / 255f, 191f / 255f, 1f));

        final Group groupDeckUser = new Group();
        groupDeckUser.setName("group_deck_1");

        final ImageButton deckUser = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("deck")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("deck_over")));
        deckUser.setName("deck_1");
        deckUser.setTransform(true);

        // Tapping the user's deck picks the top pot card into the first free slot; it is refused
        // while frozen, and in multiplayer while the message service is disconnected, and a manual
        // pick resets the automatic-move count.
        deckUser.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (mGameFreezed) {

                    LogUtil.i("DECK FREEZED!");

                } else {

                    if (!Tools.isMultiplayer(mMatch.mode) || JedisService.isShotConnected()) {
                        mAutomaticMoves = 0;
                        pickupActionUser();
                    }
                }
            }
        });


        // Centred vertically, then lowered by one deck height, so the user deck sits below the
        // middle and the opponent deck above it.
        groupDeckUser.setPosition(Tools.getScreenPixels(45), mStage.getHeight() / 2 - deckUser.getHeight() / 2 - deckUser.getHeight());
        groupDeckUser.addActor(deckUser);

        Group groupCircleUser = new Group();

        Image redCircleUser = new Image(AssetsHandler.getInstance().findRegion("circle_red"));
        redCircleUser.setTouchable(Touchable.disabled);

        Label deckTotal = new Label("", lblStyle);
        deckTotal.setName("deck_label_total_user");
        deckTotal.setWrap(true);
        deckTotal.setAlignment(Align.center);
        deckTotal.setTouchable(Touchable.disabled);
        // The label is offset 7 px left and up inside the circle to line up with the circle art.
        deckTotal.setBounds(-Tools.getScreenPixels(7), Tools.getScreenPixels(7), redCircleUser.getWidth(), redCircleUser.getHeight());

        groupCircleUser.setPosition(groupDeckUser.getX() - Tools.getScreenPixels(10), groupDeckUser.getY() - redCircleUser.getHeight() / 2 + Tools.getScreenPixels(25));

        groupCircleUser.setSize(redCircleUser.getWidth(), redCircleUser.getHeight());
        groupCircleUser.addActor(redCircleUser);
        groupCircleUser.addActor(deckTotal);
        groupCircleUser.setTouchable(Touchable.disabled);

        GROUP_CIRCLES.addActor(groupCircleUser);
        GROUP_TABLE.addActor(groupDeckUser);


        // DECK 2

        final Group groupDeckOpponent = new Group();
        groupDeckOpponent.setName("group_deck_2");

        final ImageButton deckOpponent = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("deck")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("deck_over")));
        deckOpponent.setTransform(true);
        deckOpponent.setName("deck_2");

        // In a live match the opponent's deck is rotated to face the far side and a tap picks from
        // the opponent's pot; otherwise it ignores touches and picks come from the CPU or the
        // network.
        if (Tools.isLiveMatch(mMatch)) {

            deckOpponent.setRotation(180f);

            deckOpponent.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (!mGameFreezed) {
                        int pos = mMatch.opponent.getFirstFreePosition();
                        // getFirstFreePosition returns -1 when all four slots are full; a pick
                        // needs both a free slot and a card left in the pot.
                        if (pos > -1 && mMatch.opponent.potCards.size > 0) {
                            Card card = mMatch.opponent.potCards.peek();
                            doPickupActionOpponent(card, pos);
                        }
                    }
                }
            });

        } else {

            deckOpponent.setTouchable(Touchable.disabled);
        }

        groupDeckOpponent.addActor(deckOpponent);


        // Mirror of the user deck: centred vertically and raised one deck height.
        groupDeckOpponent.setPosition(groupDeckUser.getX(), mStage.getHeight() / 2 - deckOpponent.getHeight() / 2 + deckOpponent.getHeight());


        if (Tools.isLiveMatch(mMatch)) {

            // The deck rotates about its lower-left origin, so the rotated art draws left of and
            // below this point; moving the group to the right edge and up one height puts it back
            // on screen.
            groupDeckOpponent.setX(mStage.getWidth() + Tools.getScreenPixels(65) - deckOpponent.getWidth() / 2);
            groupDeckOpponent.setY(groupDeckOpponent.getY() + deckOpponent.getHeight());
        }

        // OPPONENT COUNT CIRCLE
        Group groupCircleOpp = new Group();

        Image redCircleOpp = new Image(AssetsHandler.getInstance().findRegion("circle_red"));
        redCircleOpp.setTouchable(Touchable.disabled);

        Label deckTotalOpp = new Label("", lblStyle);
        deckTotalOpp.setName("deck_label_total_opponent");
        deckTotalOpp.setWrap(true);
        deckTotalOpp.setAlignment(Align.center);
        // Same font scale as the user's count so all three circles match.
        deckTotalOpp.setFontScale(deckTotal.getFontScaleX());
        deckTotalOpp.setTouchable(Touchable.disabled);
        deckTotalOpp.setBounds(-Tools.getScreenPixels(7), Tools.getScreenPixels(7), redCircleOpp.getWidth(), redCircleOpp.getHeight());

        groupCircleOpp.setPosition(groupDeckOpponent.getX() - Tools.getScreenPixels(10), groupDeckOpponent.getY() + deckOpponent.getHeight() - redCircleOpp.getHeight() + Tools.getScreenPixels(10));

        if (Tools.isLiveMatch(mMatch)) {

            groupCircleOpp.setX(groupCircleOpp.getX() - deckOpponent.getWidth());
            groupCircleOpp.setY(groupCircleOpp.getY() - deckOpponent.getHeight());
            groupCircleOpp.setRotation(180);
            // In the rotated layout the circle sits left of the rotated deck; its content is
            // turned 180 degrees to face the other player.
            groupCircleOpp.setPosition(groupDeckOpponent.getX() - Tools.getScreenPixels(55) - redCircleOpp.getWidth(), groupDeckOpponent.getY() + deckOpponent.getHeight() - redCircleOpp.getHeight() * 3 - Tools.getScreenPixels(23));
        }

        groupCircleOpp.setSize(redCircleOpp.getWidth(), redCircleOpp.getHeight());
        groupCircleOpp.addActor(redCircleOpp);
        groupCircleOpp.addActor(deckTotalOpp);
        groupCircleOpp.setTouchable(Touchable.disabled);
        GROUP_CIRCLES.addActor(groupCircleOpp);

        // ---
        GROUP_TABLE.addActor(groupDeckOpponent);


        // TABLE - DISCARDED CARDS
        // =======================================================

        final Group groupDeckDiscard = new Group();
        groupDeckDiscard.setName("group_deck_discard");

        ImageButton deckDiscard = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("deck")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("deck_over")));
        deckDiscard.setName("deck_discard");
        // The discard deck is only a target for new center cards; it is never tapped.
        deckDiscard.setTouchable(Touchable.disabled);
        groupDeckDiscard.addActor(deckDiscard);
        groupDeckDiscard.setSize(deckDiscard.getWidth(), deckDiscard.getHeight());
        groupDeckDiscard.setPosition(mStage.getWidth() - deckDiscard.getWidth() - Tools.getScreenPixels(50), mStage.getHeight() / 2 - deckDiscard.getHeight() / 2 + Tools.getScreenPixels(4));

        Label.LabelStyle lblStyleTimerBig = new Label.LabelStyle(bmpFontWestBig, new Color(1, 1, 1, 1));

        // Shows the center-card countdown over the discard deck; updateTimerDiscard finds it by
        // this name.
        Label discardTimer = new Label("", lblStyleTimerBig);
        discardTimer.setName("label_discard_timer");
        discardTimer.setWrap(true);
        discardTimer.setAlignment(Align.center);
        discardTimer.setTouchable(Touchable.disabled);
        discardTimer.setBounds(0, 0, groupDeckDiscard.getWidth(), groupDeckDiscard.getHeight());
        groupDeckDiscard.addActor(discardTimer);

        Group groupCircleDiscard = new Group();

        Image redCircleDiscard = new Image(AssetsHandler.getInstance().findRegion("circle_red"));
        redCircleDiscard.setTouchable(Touchable.disabled);

        Label deckTotalDiscard = new Label("", lblStyle);
        deckTotalDiscard.setName("deck_label_discard");
        deckTotalDiscard.setWrap(true);
        deckTotalDiscard.setAlignment(Align.center);
        deckTotalDiscard.setFontScale(deckTotal.getFontScaleX());
        deckTotalDiscard.setTouchable(Touchable.disabled);
        deckTotalDiscard.setBounds(-Tools.getScreenPixels(7), Tools.getScreenPixels(7), redCircleDiscard.getWidth(), redCircleDiscard.getHeight());

        groupCircleDiscard.setPosition(groupDeckDiscard.getX() - Tools.getScreenPixels(10), groupDeckDiscard.getY() + deckDiscard.getHeight() - redCircleDiscard.getHeight() + Tools.getScreenPixels(10));
        groupCircleDiscard.setSize(redCircleDiscard.getWidth(), redCircleDiscard.getHeight());
        groupCircleDiscard.addActor(redCircleDiscard);
        groupCircleDiscard.addActor(deckTotalDiscard);
        GROUP_CIRCLES.addActor(groupCircleDiscard);

        // In a live match the discard circle is moved lower, to the same vertical offset as the
        // user's circle.
        if (Tools.isLiveMatch(mMatch)) {
            groupCircleDiscard.setY(
                    groupDeckDiscard.getY() -
                            redCircleUser.getHeight() / 2 +
                            Tools.getScreenPixels(25));
        }

        // Full-stage label raised 380 px; checkTimer writes the opponent's remaining seconds here
        // when they stall.
        mLblOpponentTimer = new Label("", lblStyleTimerBig);
        mLblOpponentTimer.setName("label_opponent_timer");
        mLblOpponentTimer.setWrap(true);
        mLblOpponentTimer.setFontScale(1.1f);
        mLblOpponentTimer.setAlignment(Align.center); //setting alignment for text inside labels
        mLblOpponentTimer.setTouchable(Touchable.disabled);
        mLblOpponentTimer.setBounds(0, Tools.getScreenPixels(380), mStage.getWidth(), mStage.getHeight());
        GROUP_TABLE.addActor(mLblOpponentTimer);


        GROUP_TABLE.addActor(groupDeckDiscard);

        // With stage height H and card height h the zone starts at H/2 - 1.5h and is 3h tall, so
        // it spans 1.5 card heights above and below the middle.
        mTableRectOne = new Rectangle(
                0,
                (mStage.getHeight() / 2) - CARDS_HEIGHT - (CARDS_HEIGHT / 2),
                mStage.getWidth() / 2,
                CARDS_HEIGHT * 3);

        // Same height and width as zone one, starting at the stage's horizontal centre.
        mTableRectTwo = new Rectangle(mStage.getWidth() / 2, mTableRectOne.getY(), mTableRectOne.getWidth(), mTableRectOne.getHeight());


        // CREATE LISTENERS
        // ----------------------------------------------------------------------
        mStage.addActor(GROUP_TABLE);
        mStage.addActor(GROUP_TABLE_CARDS);
        mStage.addActor(GROUP_CIRCLES);
        mStage.addActor(GROUP_OPPONENT_CARDS);
        mStage.addActor(GROUP_USER_CARDS);
        mStage.addActor(GROUP_HUD);
        // Must run before deal, because dealPlayersCards attaches these listeners to the new card
        // actors.
        createListeners();


        // BORDERS
        // ========================================================================
        final ImageButton borderOne = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("card_border")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("card_border_over")));
        // Four slots of card width w with three gaps g = getScreenPixels(85), centred: total 4w +
        // 3g, so slot 0 starts (4w + 3g) / 2 left of the centre; e.g. w = 100 and g = 85 give 655
        // and a start 327.5 left of centre.
        float sum = CARDS_WIDTH * 4 + Tools.getScreenPixels(85) * 3;
        final float initCardX = mStage.getWidth() / 2 - sum / 2;
        float initCardY = Tools.getScreenPixels(50);

        // Without a kept aspect ratio the slots sit 15 px lower, closer to the bottom edge.
        if (!Tools.keepAspectRatio()) {

            initCardY = Tools.getScreenPixels(35);
        }

        borderOne.setName("card_border_center_1");
        borderOne.setTransform(true);

        ImageButton borderTwo = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("card_border")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("card_border_over")));
        borderTwo.setName("card_border_center_2");
        borderTwo.setTransform(true);

        // Borders are markers only; drops are tested against the table rectangles, not the
        // borders.
        borderOne.setTouchable(Touchable.disabled);
        borderTwo.setTouchable(Touchable.disabled);

        // Pile 1 ends 50 px left of the centre and pile 2 starts 50 px right of it, both
        // vertically centred; the suffixes 1 and 2 match the pot numbers used by throws.
        borderOne.setPosition(
                (mStage.getWidth() / 2) - borderOne.getWidth() * borderOne.getScaleX() - Tools.getScreenPixels(50),
                (mStage.getHeight() / 2) - (borderOne.getHeight() / 2) * borderOne.getScaleY()
        );

        borderTwo.setPosition(
                (mStage.getWidth() / 2) + Tools.getScreenPixels(50),
                borderOne.getY()
        );

        GROUP_TABLE.addActor(borderOne);
        GROUP_TABLE.addActor(borderTwo);


        // Sound button
        SoundsPlayer.SoundsState soundsState = SoundsPlayer.getInstance().getState();
        // Region name follows the current sound state, e.g. a state named ON gives btn_sound_on.
        String soundsStateRegion = "btn_sound_" + soundsState.toString().toLowerCase(Locale.ENGLISH);
        ImageButton soundBtn = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion)),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(soundsStateRegion)));

        // The shared listener switches the state and the button art using this region prefix.
        soundBtn.addListener(ListenersUtil.getGameplaySoundsListener("btn_sound_"));
        GROUP_TABLE.addActor(soundBtn);


        // Exit button

        final ImageButton exitBtn = new ImageButton(
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("exit_btn")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("exit_btn_over")));

        exitBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                showExitDialog();

            }
        });

        GROUP_TABLE.addActor(exitBtn);
        // Exit and sound buttons stack at the left edge around the vertical middle.
        exitBtn.setPosition(Tools.getScreenPixels(20), (mStage.getHeight() / 2) - Tools.getScreenPixels(5));
        soundBtn.setPosition(exitBtn.getX(), (mStage.getHeight() / 2) - soundBtn.getHeight() - Tools.getScreenPixels(20));


        // Slot i of each player is card_border_user_i or card_border_opponent_i; Card.position
        // indexes these names, so card positions must stay within 0 to 3.
        for (int i = 0; i < 4; i++) {

            final ImageButton border = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("card_border")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("card_border_over")));
            border.setName("card_border_user_" + i);
            // Each slot moves right by one card width plus one gap.
            float x = initCardX + (i * (CARDS_WIDTH + Tools.getScreenPixels(85)));
            border.setPosition(x, initCardY);
            border.setTransform(true);
            border.setTouchable(Touchable.disabled);
            GROUP_TABLE.addActor(border);


            // Create borders for the opponent

            ImageButton borderOpp = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("card_border")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("card_border_over")));
            borderOpp.setName("card_border_opponent_" + i);
            borderOpp.setTransform(true);
            borderOpp.setTouchable(Touchable.disabled);

            // Opponent slots mirror the user's slots: same x, and the same distance from the top
            // edge as the user's are from the bottom.
            borderOpp.setPosition(

                    border.getX(),

                    mStage.getHeight() - borderOpp.getHeight() * border.getScaleX() - initCardY

            );

            GROUP_TABLE.addActor(borderOpp);

        }

        // Slot 1 anchors the player frames vertically, just above the user's row and just below
        // the opponent's.
        Actor userBorderOne = GROUP_TABLE.findActor("card_border_user_1");
        Actor oppBorderOne = GROUP_TABLE.findActor("card_border_opponent_1");

        // Info user
        Image userBox = new Image(AssetsHandler.getInstance().findRegion("wooden_box"));
        userBox.setName("frame_user");
        // Right edge, 15 px above the user's card row.
        userBox.setPosition(
                mStage.getWidth() - userBox.getWidth() - Tools.getScreenPixels(50),
                userBorderOne.getY() + userBorderOne.getHeight() + Tools.getScreenPixels(15));

        final Image userImage = new Image(AssetsHandler.getInstance().findRegion(mMatch.user.profile.getAvatar()));
        userImage.setPosition(userBox.getX() + userBox.getWidth() / 2 - userImage.getWidth() / 2 - Tools.getScreenPixels(5), userBox.getY() + userBox.getHeight() - userImage.getHeight() - Tools.getScreenPixels(15));
        // The avatar is added before the frame so the wooden frame draws over it.
        GROUP_TABLE.addActor(userImage);

        GROUP_TABLE.addActor(userBox);

        // Load fb image
        if (mMatch.user.profile.hasFacebook()) {

            // When the profile has a linked account id, that account's picture is loaded into the
            // avatar image through the shared image cache.
            Tools.loadFacebookImage(mMatch.user.profile.facebookId, userImage, LocalCache.imagesCache);
        }

        Label.LabelStyle lblStyleWhite = new Label.LabelStyle(bmpFontWest, new Color(234 / 255f, 206 / 255f, 192 / 255f, 1f));
        Label labelName = new Label(user.profile.getFirstName(), lblStyleWhite);
        labelName.setEllipsis(true);
        labelName.setAlignment(Align.bottom);
        labelName.setTouchable(Touchable.disabled);
        labelName.setBounds(userBox.getX() + Tools.getScreenPixels(10), userBox.getY() + Tools.getScreenPixels(15), userBox.getWidth() - Tools.getScreenPixels(30), userBox.getHeight());
        GROUP_TABLE.addActor(labelName);


        // Star user

        Image starUser = new Image(AssetsHandler.getInstance().findRegion("gun_cilinder"));
        // The cylinder badge overlaps the frame's left side and holds the wins counter.
        starUser.setPosition(userBox.getX() - starUser.getWidth() / 2 + Tools.getScreenPixels(22), userBox.getY() + userBox.getHeight() / 2 - starUser.getHeight() + Tools.getScreenPixels(40));
        GROUP_TABLE.addActor(starUser);

        Label.LabelStyle lblStyleBlack = new Label.LabelStyle(bmpFontWest, new Color(206 / 255f, 186 / 255f, 140 / 255f, 1f));
        // Shows the user's wins in this match; updateLevels writes it by name.
        Label labelLevelUser = new Label("0", lblStyleBlack);
        labelLevelUser.setName("level_user");
        labelLevelUser.setEllipsis(true);
        labelLevelUser.setAlignment(Align.center);
        labelLevelUser.setTouchable(Touchable.disabled);
        labelLevelUser.setBounds(starUser.getX() - Tools.getScreenPixels(6), starUser.getY() + Tools.getScreenPixels(4), starUser.getWidth(), starUser.getHeight());
        GROUP_TABLE.addActor(labelLevelUser);


        // FRAME OPPONENT

        Group oppBoxGroup = new Group();


        Image opponentBox = new Image(AssetsHandler.getInstance().findRegion("wooden_box"));
        // The opponent frame is a group so it can be rotated as one in a live match; addBullet
        // finds it by the name frame_opponent.
        oppBoxGroup.setName("frame_opponent");

        oppBoxGroup.setSize(opponentBox.getWidth(), opponentBox.getHeight());

        oppBoxGroup.setPosition(
                mStage.getWidth() - opponentBox.getWidth() - Tools.getScreenPixels(50),
                oppBorderOne.getY() - opponentBox.getHeight() - Tools.getScreenPixels(35));

        Label labelOppName = new Label(opponent.profile.getFirstName(), lblStyleWhite);
        labelOppName.setEllipsis(true);
        labelOppName.setAlignment(Align.bottom);
        labelOppName.setTouchable(Touchable.disabled);
        labelOppName.setBounds(Tools.getScreenPixels(10), Tools.getScreenPixels(15), opponentBox.getWidth() - Tools.getScreenPixels(30), opponentBox.getHeight());

        String avatar;

        // Multiplayer shows the real opponent's avatar; CPU modes show the boss avatar.
        if (Tools.isMultiplayer(mMatch.mode)) {

            avatar = mMatch.opponent.profile.getAvatar();

        } else {

            avatar = mMatch.gameData.boss.avatar;
        }


        // Map mode names the opponent after the level's boss.
        if (Tools.isMap(mMatch.mode)) {

            labelOppName.setText(mMatch.gameData.level.boss.name);
        }

        final Image oppImage = new Image(AssetsHandler.getInstance().findRegion(avatar));
        oppImage.setPosition(opponentBox.getWidth() / 2 - oppImage.getWidth() / 2 - Tools.getScreenPixels(5), opponentBox.getHeight() - oppImage.getHeight() - Tools.getScreenPixels(15));

        if (mMatch.opponent.profile.hasFacebook()) {

            Tools.loadFacebookImage(mMatch.opponent.profile.facebookId, oppImage, LocalCache.imagesCache);
        }


        // Star opp

        Image starOpp = new Image(AssetsHandler.getInstance().findRegion("gun_cilinder"));
        starOpp.setPosition(-starOpp.getWidth() / 2 + Tools.getScreenPixels(22), opponentBox.getHeight() / 2 - starOpp.getHeight() + Tools.getScreenPixels(40));


        Label labelLevelOpp = new Label("0", lblStyleBlack);
        labelLevelOpp.setName("level_opponent");
        labelLevelOpp.setEllipsis(true);
        labelLevelOpp.setAlignment(Align.center);
        labelLevelOpp.setTouchable(Touchable.disabled);
        labelLevelOpp.setBounds(starOpp.getX() - Tools.getScreenPixels(6), starOpp.getY() + Tools.getScreenPixels(4), starOpp.getWidth(), starOpp.getHeight());


        // Avatar first so the frame draws over it, then the name, the badge and the wins label on
        // top.
        oppBoxGroup.addActor(oppImage);
        oppBoxGroup.addActor(opponentBox);
        oppBoxGroup.addActor(labelOppName);
        oppBoxGroup.addActor(starOpp);
        oppBoxGroup.addActor(labelLevelOpp);

        // The group rotates about its lower-left origin, so x is set to the box width plus margin
        // and y is raised by the box height to bring the turned frame back on screen at the left.
        if (Tools.isLiveMatch(mMatch)) {

            oppBoxGroup.setRotation(180);
            oppBoxGroup.setX(opponentBox.getWidth() + Tools.getScreenPixels(50));
            oppBoxGroup.setY(oppBoxGroup.getY() + opponentBox.getHeight());

        }

        GROUP_TABLE.addActor(oppBoxGroup);


        // BULLETS!!!
        // ========================================================================
        GROUP_BULLETS_USER = new Group();
        GROUP_BULLETS_OPPONENT = new Group();

        GROUP_TABLE.addActor(GROUP_BULLETS_USER);
        GROUP_TABLE.addActor(GROUP_BULLETS_OPPONENT);

        // PISTOLS
        // ========================================================================

        TextureAtlas atlasusr = AssetsHandler.getInstance().getTextureAtlas("pistol.atlas");
        // Height and width come from named regions in the pistol atlas times the gun's scale.
        mPistolHeightUser = atlasusr.findRegion(Boss.Gun.PISTOL.height).getRegionHeight() * Boss.Gun.PISTOL.scale;
        mPistolWidthUser = atlasusr.findRegion(Boss.Gun.PISTOL.width).getRegionWidth() * Boss.Gun.PISTOL.scale;

        final SpineActor pistolActorUser = new SpineActor(
                "gfx/spine/pistola.json", "static", AssetsHandler.getInstance().getTextureAtlas("pistol.atlas")

        );

        pistolActorUser.setName("pistol_user");
        // The skeleton is scaled by the screen pixel factor so it keeps its size across
        // resolutions.
        pistolActorUser.setScale(Tools.getScreenPixels(1));

        // Works only while the guns are shown and the game is not frozen; in multiplayer the shot
        // is sent to the room and applied when it arrives back through roomQueue, offline it hits
        // the opponent at once.
        pistolActorUser.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!mGameFreezed && mShowingGuns) {
                    if (Tools.isMultiplayer(mMatch.mode)) {

                        JsonObject json = new JsonObject();
                        json.set("type", MessageType.GAME.toString());
                        json.set("value", SpeedAction.SHOOT.toString());
                        sendMessage(json);

                    } else {

                        shootPistol(pistolActorUser, mMatch.opponent);
                    }
                }
            }
        });

        // Parked below the bottom edge at -height; showGuns slides it up and hideGuns back down.
        pistolActorUser.setPosition(
                (mStage.getWidth() / 2) + mPistolWidthUser / 2 + Tools.getScreenPixels(60),
                -mPistolHeightUser);

        GROUP_HUD.addActor(pistolActorUser);

        // Pistol opponent

        TextureAtlas atlas;
        String spineOpp;
        // The opponent's pistol art, size and skeleton all come from the boss's gun, so each boss
        // can carry a different weapon.
        atlas = AssetsHandler.getInstance().getTextureAtlas(mMatch.gameData.boss.gun.atlas + ".atlas");
        mPistolHeightOpp = atlas.findRegion(mMatch.gameData.boss.gun.height).getRegionHeight() * mMatch.gameData.boss.gun.scale;
        mPistolWidthOpp = atlas.findRegion(mMatch.gameData.boss.gun.width).getRegionWidth() * mMatch.gameData.boss.gun.scale;
        spineOpp = "gfx/spine/" + mMatch.gameData.boss.gun.spine + ".json";

        final SpineActor pistolActorOpp = new SpineActor(spineOpp, "static", atlas);
        pistolActorOpp.setName("pistol_opponent");
        pistolActorOpp.setRotation(180);
        pistolActorOpp.setScale(Tools.getScreenPixels(mMatch.gameData.boss.gun.scale));
        pistolActorOpp.setFlipX(true);
        // Parked above the top edge, turned 180 degrees and mirrored so it points down at the
        // user.
        pistolActorOpp.setPosition(
                pistolActorUser.getX(),
                mStage.getHeight() + mPistolHeightOpp + Tools.getScreenPixels(50));
        GROUP_HUD.addActor(pistolActorOpp);

        if (Tools.isLiveMatch(mMatch.mode)) {

            // In a live match the opponent's pistol is placed left of centre, opposite the user's.
            pistolActorOpp.setX((mStage.getWidth() / 2) - mPistolWidthOpp / 2 - Tools.getScreenPixels(60));
        }

        LogUtil.i("mPistolWidthOpp: " + mPistolWidthOpp);
        LogUtil.i("mPistolHeightOpp: " + mPistolHeightOpp);

        // Second weapon for two-pistol bosses; only then do showGuns and shootPistol move and
        // animate it, while hideGuns always parks it.
        final SpineActor pistolActorOpp2 = new SpineActor(spineOpp, "static", atlas);
        pistolActorOpp2.setName("pistol_opponent_2");
        pistolActorOpp2.setRotation(180);
        pistolActorOpp2.setScale(Tools.getScreenPixels(mMatch.gameData.boss.gun.scale));

        pistolActorOpp2.setPosition(
                (mStage.getWidth() / 2) - mPistolWidthOpp / 2 - Tools.getScreenPixels(60),
                mStage.getHeight() + mPistolHeightOpp +Tools.getScreenPixels(50));
        GROUP_HUD.addActor(pistolActorOpp2);

        // In a live match the opponent's pistol is tapped on this device too
        if (Tools.isLiveMatch(mMatch)) {

            pistolActorOpp.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (!mGameFreezed && mShowingGuns) {

                        shootPistol(pistolActorOpp, mMatch.user);
                    }
                }
            });

        }


        // =================== BLOOD ================================
        Image blood1 = new Image(AssetsHandler.getInstance().findRegion("bkg_blood"));
        blood1.setTouchable(Touchable.disabled);
        blood1.setPosition(0, 0);

        // setScale applies 2.4 to both axes; the x scale is then set again, to 2.6 when the aspect
        // ratio is not kept.
        float sc = 2.4f;

        blood1.setScale(sc);

        if (!Tools.keepAspectRatio()) {

            sc = 2.6f;
        }

        blood1.setScaleX(sc);

        // Starts fully transparent; showBlood fades it in and back out.
        mBlood = new Group();

        mBlood.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

            }
        });

        mBlood.setColor(new Color(1, 1, 1, 0f));
        mBlood.addActor(blood1);
        GROUP_HUD.addActor(mBlood);

        // Full-stage white layer, transparent until showWhiteEffect flashes it.
        mWhiteEffect = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), Color.WHITE);
        mWhiteEffect.setTouchable(Touchable.disabled);
        mWhiteEffect.setColor(new Color(1, 1, 1, 0f));

        GROUP_HUD.addActor(mWhiteEffect);


        // =================== MODALS
        mGenericModal = new GenericModal(mStage, GROUP_HUD);
        mIngameModal = new IngameModal(mStage, GROUP_HUD);
        mLoadingModal = new LoadingModal(mStage);
        mNotificationsBar = new NotificationsBar(mStage);


        // =================
        mFirstTime = true;
        // No countdown is running at start.
        mTimerDiscard = -1;

        // Listeners first, then the deal, so no deal message can arrive before its handler is
        // registered.
        listenMessages();
        deal();


    }

    /**
     * In multiplayer, registers three listeners: a tag list that sets mOpponentPlaying once the
     * opponent's email appears under Playing_Check, a direct message channel whose payloads go to
     * processMessage on the render thread, and a room channel that sorts actions into the two
     * queues. Offline it does nothing.
     */
    private void listenMessages() {

        if (Tools.isMultiplayer(mMatch.mode)) {

            LogUtil.i("listenMessages in gameplay()");
            // Cleared before listening so the first deal waits for fresh confirmation that the
            // opponent is in the playing state.
            mOpponentPlaying = false;

            JedisService.shot.tagList(Tag.Playing_Check, new Shot.Callback() {
                @Override
                public void call(JsonValue jsonValue) {

                    JsonObject obj = jsonValue.asObject();

                    // Stops at the first match; leaving the tag list afterwards stops further
                    // callbacks.
                    for (Iterator<JsonObject.Member> it = obj.iterator(); it.hasNext() && !mOpponentPlaying; ) {

                        JsonObject.Member mem = it.next();
                        String email = mem.getName();

                        if (mMatch.opponent.profile.emailId.equals(email)) {

                            LogUtil.i("mOpponentPlaying is TRUE");
                            mOpponentPlaying = true;
                            JedisService.shot.tagListLeave(Tag.Playing_Check);
                        }
                    }
                }
            });

            JedisService.shot.userMessage(new Shot.Message() {
                @Override
                public void call(String from, final JsonValue jsonValue) {
                    LogUtil.i("--- RECEIVED MESSAGE ON GAMEPLAY ---");
                    LogUtil.i("FROM: " + from);
                    LogUtil.i(jsonValue);

                    try {

                        // The callback runs off the render thread; postRunnable moves
                        // processMessage onto it because it changes Match and stage actors.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {

                                processMessage(jsonValue);
                            }
                        });


                    } catch (Exception e) {

                        LogUtil.i(e);
                    }
                }
            });


            String email;

            if (mMatch.iAmHost) {

                email = mMatch.user.profile.emailId;

            } else {

                email = mMatch.opponent.profile.emailId;
            }

            // Both players build the name from the host's email, so they meet in the same room.
            ROOM_NAME = "ROOM_" + email;

            JedisService.shot.roomMessage(ROOM_NAME, new Shot.Message() {
                @Override
                public void call(String from, JsonValue jsonValue) {

                    LogUtil.i("--- RECEIVED ROOM MESSAGE ON GAMEPLAY ---");
                    LogUtil.i("FROM: " + from);
                    LogUtil.i(jsonValue);

                    // Only the action is read here; picks go to their own queue so they are not
                    // held behind a throw or shot that sets mProcessingRoom.
                    SpeedAction action = SpeedAction.valueOf(jsonValue.asObject().get("value").asString());

                    if (SpeedAction.PICK_FROM_POT.equals(action)) {

                        roomPickupQueue.add(jsonValue);
                        LogUtil.i("QUEUE IS: " + roomPickupQueue);

                    } else {


                        roomQueue.add(jsonValue);
                        LogUtil.i("QUEUE IS: " + roomQueue);
                    }


                }
            });

        }
    }

    /**
     * Dispatches direct messages: GAME and CONNECTION are applied now, the four deal types are
     * cached for processMultiplayerCards, and CARDS_OK ends the host's wait for the other side.
     * Any parse failure, such as an unknown type, is logged and the message dropped.
     */
    private void processMessage(JsonValue jsonValue) {

        try {

            JsonObject json = jsonValue.asObject();

            MessageType message = MessageType.valueOf(json.get("type").asString());

            switch (message) {

                case GAME:

                    processGameMessage(json);

                    break;

                case CONNECTION:

                    processConnectionMessage(json);

                    break;

                case CARDS:

                case CENTER_CARDS:

                case POT_CARDS:

                case DISCARDED_CARDS:

                    mLocalCardsCache.add(jsonValue);

                    break;

                case CARDS_OK:
                    LogUtil.i("receivedCards");
                    mWaitingCards = false;
                    break;

            }

        } catch (Exception e) {

            LogUtil.e(e);
        }
    }

    /**
     * ABANDONED and ENDED_WIN, sent when the other player leaves or runs out of automatic moves,
     * share the first branch. ENDED_LOST is sent by a player who stopped waiting for this user, so
     * this user is marked as having left, unless a modal other than end-of-round is already up.
     * REMATCH_CANCELLED only sets a flag that the dealing timer reads.
     */
    private void processConnectionMessage(JsonValue jsonValue) {

        ConnectionType connType = ConnectionType.valueOf(jsonValue.asObject().get("value").asString());

        switch (connType) {

            case ABANDONED:

            case ENDED_WIN:

                // Falls through from ABANDONED, so both mean the opponent left.
                mMatch.opponentAbandoned = true;
                showEndOfMatch();
                break;

            case ENDED_LOST:

                if (!mIngameModal.isShowing() || mIngameModal.isEndOfRoundShowing()) {

                    mMatch.userAbandoned = true;
                    showEndOfMatch();
                }

                break;

            case REMATCH_CANCELLED:

                LogUtil.i("GOT REMATCH CANCELLED MESSAGE");
                mRematchCancelled = true;
                break;
        }

    }

    /**
     * Applies one room action from either player; isUser compares the sender with this user's
     * email, so a player also runs its own actions when they come back from the room.
     */
    private void processRoomMessage(String from, JsonObject json) {

        LogUtil.i("--- processRoomMessage ---");
        LogUtil.i("JSON: " + json);

        SpeedAction action = SpeedAction.valueOf(json.get("value").asString());

        // True when the message is this device's own action echoed back by the room.
        boolean isUser = from.equals(mMatch.user.profile.emailId);
        User user = from.equals(mMatch.user.profile.emailId) ? mMatch.user : mMatch.opponent;


        switch (action) {


            case THROW_CARD_ONE:

            case THROW_CARD_TWO:

                // Holds checkQueue back until processActionThrow clears the flag for this throw.
                mProcessingRoom = true;

                // A card was thrown. process it
                User userThrow = isUser ? mMatch.user : mMatch.opponent;
                // data is the slot index the card was thrown from.
                int position = json.get("data").asInt();

                // A slot index outside the hand is dropped and the queue released.
                if (position < 0 || position >= userThrow.cards.size) {

                    LogUtil.i("Card position out of range: " + position);
                    mProcessingRoom = false;
                    break;
                }

                Group group = isUser ? GROUP_USER_CARDS : GROUP_OPPONENT_CARDS;
                // THROW_CARD_ONE targets pile 1; every other throw targets pile 2.
                int pot = SpeedAction.THROW_CARD_ONE.equals(action) ? 1 : 2;
                Card card = isUser ? mMatch.user.cards.get(position) : mMatch.opponent.cards.get(position);
                final String cardStr = json.get("card").asString();


                LogUtil.i("Trying to find card, " + String.valueOf(card) + " from group: " + String.valueOf(group));
                LogUtil.i("Card: " + cardStr);

                // An empty slot means the local hand no longer has a card at this position. If an
                // actor named cardStr is still on the table, a Card is rebuilt from the string,
                // which is rank then suit joined by an underscore (JOKER_SPADES gives rank JOKER
                // and suit SPADES), and put back into the slot.
                if (card == null) {

                    SpineCard actor = group.findActor(cardStr);
                    LogUtil.i("actor: " + actor);

                    LogUtil.remark("error gameplay");
                    logAllCards();

                    if (actor != null) {

                        LogUtil.i("Actor already exists. Create the same card and re add it ");

                        String[] values = cardStr.split("_");
                        CardSuit suit = CardSuit.valueOf(values[1]);
                        CardRank rank = CardRank.valueOf(values[0]);
                        card = new Card(suit, rank);
                        userThrow.cards.removeIndex(position);
                        userThrow.cards.insert(position, card);
                    }

                    LogUtil.i("LIVE cards user THROW " + userThrow.profile.emailId + ": " + userThrow.cards);
                }

                SpineCard actor = group.findActor(card.toString());


                // This user's throw already slid to the pile in doActionThrow, so only the rule
                // check runs; the other player's throw is animated here, and doActionThrow's end
                // step calls processActionThrow for it because isUser is false.
                if (isUser) {

                    processActionThrow(user, actor, group, pot, isUser);

                } else {

                    doActionThrow(pot, actor, isUser);
                }


                break;

            case PICK_FROM_POT:

                // Pickup card action

                User userPick;

                if (isUser) {

                    userPick = mMatch.user;

                } else {

                    userPick = mMatch.opponent;
                }

                String data = json.get("data").asString();

                // Find card in current pot

                Card potCard = userPick.findPotCard(data);
                // Looks the card up in the picking player's pot by its string.
                LogUtil.i("findPotCard: " + potCard);

                // The slot defaults to the first free one when the message carries no pos.
                int pos = json.getInt("pos", userPick.getFirstFreePosition());

                // Also drops a pick when no slot is free, since getFirstFreePosition then gives
                // -1.
                if (pos < 0 || pos >= userPick.cards.size) {

                    LogUtil.i("Pickup position out of range: " + pos);
                    break;
                }

                // For this user in multiplayer, doPickupActionUser fills the slot only when the
                // slide ends.
                if (isUser) {

                    doPickupActionUser(potCard, pos);

                } else {

                    doPickupActionOpponent(potCard, pos);
                }

                break;


            case SHOOT:

                // Holds the queue until doShootAction, or shootPistol when already frozen, clears
                // the flag.
                mProcessingRoom = true;

                User userShot;

                // The sender fires at the other player: a shot from this user hits the opponent
                // and the other way round.
                if (from.equals(mMatch.user.profile.emailId)) {

                    userShot = mMatch.opponent;

                } else {

                    userShot = mMatch.user;
                }

                // The animated pistol is the sender's own.
                String pistolName = isUser ? "pistol_user" : "pistol_opponent";
                SpineActor actorPistol = GROUP_HUD.findActor(pistolName);
                shootPistol(actorPistol, userShot);
                break;
        }

    }

    /**
     * Logs every card list, used when a slot did not hold the card a throw expected.
     */
    private void logAllCards() {

        LogUtil.i("Center cards one: " + mMatch.centerCardsOne);
        LogUtil.i("Center cards two: " + mMatch.centerCardsTwo);
        LogUtil.i("Discard pot: " + mMatch.discardedCards);
        LogUtil.i("Pot cards user " + mMatch.user.profile.emailId + ": " + mMatch.user.potCards);
        LogUtil.i("Pot cards user " + mMatch.opponent.profile.emailId + ": " + mMatch.opponent.potCards);
        LogUtil.i("LIVE cards user " + mMatch.user.profile.emailId + ": " + mMatch.user.cards);
        LogUtil.i("LIVE cards user " + mMatch.opponent.profile.emailId + ": " + mMatch.opponent.cards);

    }

    /**
     * TABLE_CARDS is the host's choice of the next two center cards; the non-host stores them as
     * futures and runs the same countdown as the host. FREEZE marks the opponent as stuck.
     * Failures are logged together with the opponent's hand.
     */
    private void processGameMessage(JsonObject json) {

        try {

            SpeedAction action = SpeedAction.valueOf(json.get("value").asString());

            switch (action) {

                case TABLE_CARDS:

                    mMatch.checkDiscarded();

                    String card1Str = json.get("card_1").asString();
                    String card2Str = json.get("card_2").asString();
                    Card c1, c2;

                    // A joker pair is sent as JOKER_SPADES in card_1; both futures then become
                    // jokers and card_2 is not looked up.
                    if ("JOKER_SPADES".equals(card1Str)) {

                        c1 = Card.getJoker();
                        c2 = Card.getJoker();

                    } else {


                        c1 = mMatch.findCard(card1Str);
                        c2 = mMatch.findCard(card2Str);
                    }

                    // Stored as futures; dealTableCards moves them onto the piles after the
                    // countdown.
                    mMatch.futurePotOneCard = c1;
                    mMatch.futurePotTwoCard = c2;

                    LogUtil.i("DISCARD CARDS: " + mMatch.discardedCards);

                    LogUtil.i("TABLE_CARDS");
                    LogUtil.i("CARD ONE: " + c1);
                    LogUtil.i("CARD TWO: " + c2);

                    // Starts the same countdown the host started when it sent this message.
                    delayTableCards();

                    break;

                case FREEZE:

                    mMatch.opponent.freezed = true;
                    break;

            }

        } catch (Exception e) {

            LogUtil.i("mMatch.opponent.cards: " + mMatch.opponent.cards);
            LogUtil.i(e);
            LogUtil.exceptionToString(e);
        }
    }

    /**
     * Builds one drag listener per side. Each records the card's position and the touch point in
     * stage coordinates on dragStart, moves the card by each touch delta while dragging, and hands
     * the card to dragStopped or dragStoppedOpponent on release.
     */
    private void createListeners() {


        // Attached only to live-match opponent cards, where the second player drags on this
        // device.
        mOpponentDragCardListener = new DragListener() {


            public void dragStart(InputEvent event, float x, float y, int pointer) {

                // Refused while frozen or while an opponent throw is still flying to a pile.
                if (!mGameFreezed && !mThrowingOpponent) {

                    SpineCard card = (SpineCard) event.getListenerActor();

                    card.staticRegular();

                    xOriginOpp = card.getX();
                    yOriginOpp = card.getY();

                    // Touch coordinates have y pointing down; unproject converts them to stage
                    // coordinates so the deltas match actor positions.
                    Vector3 pos = new Vector3(Gdx.input.getX(pointer), Gdx.input.getY(pointer), 0);
                    mStage.getCamera().unproject(pos);

                    xStartOpp = pos.x;
                    yStartOpp = pos.y;
                    // Brings the card above its neighbours while it is dragged.
                    card.toFront();

                    mDraggingOpp = true;

                    super.dragStart(event, x, y, pointer);
                }
            }


            public void drag(InputEvent event, float x, float y, int pointer) {

                if (!mGameFreezed) {

                    SpineCard imgCard = (SpineCard) event.getListenerActor();
                    Vector3 pos = new Vector3(Gdx.input.getX(pointer), Gdx.input.getY(pointer), 0);
                    mStage.getCamera().unproject(pos);

                    // Incremental delta: a touch moving from (100, 200) to (110, 195) moves the
                    // card by (+10, -5), and the new point becomes the base for the next event.
                    float xSub = pos.x - xStartOpp;
                    float ySub = pos.y - yStartOpp;

                    xStartOpp = pos.x;
                    yStartOpp = pos.y;

                    imgCard.setPosition(imgCard.getX() + xSub, imgCard.getY() + ySub);
                }
            }


            public void dragStop(InputEvent event, float x, float y, int pointer) {

                // Runs even when dragStart was refused, so every release ends in
                // dragStoppedOpponent, which sends unplayed cards back.
                mDraggingOpp = false;
                dragStoppedOpponent(event);

            }
        };


        // USER LISTENERS

        mDragCardListener = new DragListener() {


            public void dragStart(InputEvent event, float x, float y, int pointer) {

                // The user's drag is refused only while frozen; unlike the opponent's, it is not
                // blocked by a flying throw.
                if (!mGameFreezed) {

                    SpineCard card = (SpineCard) event.getListenerActor();

                    card.staticRegular();

                    xOrigin = card.getX();
                    yOrigin = card.getY();

                    Vector3 pos = new Vector3(Gdx.input.getX(pointer), Gdx.input.getY(pointer), 0);
                    mStage.getCamera().unproject(pos);

                    xStart = pos.x;
                    yStart = pos.y;
                    card.toFront();

                    mDragging = true;

                    super.dragStart(event, x, y, pointer);
                }
            }


            public void drag(InputEvent event, float x, float y, int pointer) {

                if (!mGameFreezed) {

                    SpineCard imgCard = (SpineCard) event.getListenerActor();
                    Vector3 pos = new Vector3(Gdx.input.getX(pointer), Gdx.input.getY(pointer), 0);
                    mStage.getCamera().unproject(pos);

                    float xSub = pos.x - xStart;
                    float ySub = pos.y - yStart;

                    xStart = pos.x;
                    yStart = pos.y;

                    imgCard.setPosition(imgCard.getX() + xSub, imgCard.getY() + ySub);
                }
            }


            public void dragStop(InputEvent event, float x, float y, int pointer) {

                // Cleared before dragStopped so doCheckHelp stops waiting as soon as the card is
                // released.
                mDragging = false;
                dragStopped(event);

            }
        };
    }


    /**
     * A card already marked touched (on its way to a pile) is ignored. Otherwise, with no freeze,
     * modal or center flip, it is thrown onto the first pile whose zone it overlaps and whose top
     * accepts it (isPlayableCard not -1); in every other case it slides back to its slot.
     */
    protected void dragStoppedOpponent(InputEvent event) {

        SpineCard actor = (SpineCard) event.getListenerActor();
        final Card card = (Card) actor.getUserObject();

        LogUtil.i("dragStoppedOpponent: " + card);

        if (!actor.touched) {

            if (!mGameFreezed && !mIngameModal.isShowing() && !mFlippingCenter) {

                Vector3 pos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
                mStage.getCamera().unproject(pos);

                // Pile 1 is tried first, so a card overlapping both zones goes to pile 1 when it
                // fits there.
                if (isRectIntersection(actor, mTableRectOne) && mMatch.isPlayableCard(card, 1) != -1) {

                    doActionThrow(1, actor, false);

                } else if (isRectIntersection(actor, mTableRectTwo) && mMatch.isPlayableCard(card, 2) != -1) {

                    doActionThrow(2, actor, false);

                } else {

                    placeOppCardInOriginalPosition(actor, card);
                }

            } else {

                placeOppCardInOriginalPosition(actor, card);
            }

        }
    }


    /**
     * Same drop rules as dragStoppedOpponent for the user's cards, plus: in multiplayer while
     * disconnected every drop slides back, and a successful drop resets the automatic-move count.
     */
    protected void dragStopped(InputEvent event) {

        SpineCard actor = (SpineCard) event.getListenerActor();
        final Card card = (Card) actor.getUserObject();

        LogUtil.i("dragStopped: " + card);

        if (!actor.touched) {

            if (!mGameFreezed && !mIngameModal.isShowing() && !mFlippingCenter) {

                if (Tools.isMultiplayer(mMatch.mode) && !JedisService.isShotConnected()) {

                    placeUserCardInOriginalPosition(actor, card);

                } else {

                    Vector3 pos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
                    mStage.getCamera().unproject(pos);

                    if (isRectIntersection(actor, mTableRectOne) && mMatch.isPlayableCard(card, 1) != -1) {

                        mAutomaticMoves = 0;
                        doActionThrow(1, actor, true);

                    } else if (isRectIntersection(actor, mTableRectTwo) && mMatch.isPlayableCard(card, 2) != -1) {

                        mAutomaticMoves = 0;
                        doActionThrow(2, actor, true);

                    } else {

                        placeUserCardInOriginalPosition(actor, card);
                    }

                }

            } else {

                placeUserCardInOriginalPosition(actor, card);
            }

        }
    }


    /**
     * Builds a card-sized rectangle from the actor's position and tests it against a zone;
     * Intersector.overlaps uses strict comparisons, so rectangles that only touch at an edge do
     * not count.
     */
    protected boolean isRectIntersection(SpineCard actor, Rectangle rect) {

        Rectangle actorRect = new Rectangle(actor.getX(), actor.getY(), CARDS_WIDTH, CARDS_HEIGHT);

        return Intersector.overlaps(rect, actorRect);
    }

    /**
     * Slides the card back to the centre of the slot named by card.position over 0.3 s; clearing
     * touched lets it be dragged and thrown again.
     */
    private void placeUserCardInOriginalPosition(SpineCard actor, Card card) {

        LogUtil.i("placeUserCardInOriginalPosition: " + actor);

        Actor border = GROUP_TABLE.findActor("card_border_user_" + card.position);
        actor.touched = false;
        actor.addAction(
                Actions.moveTo(
                        border.getX() + border.getWidth() / 2f,
                        border.getY() + border.getHeight() / 2f, 0.3f));
    }

    /**
     * Opponent-side counterpart of placeUserCardInOriginalPosition, using the opponent's slot
     * names.
     */
    private void placeOppCardInOriginalPosition(SpineCard actor, Card card) {

        LogUtil.i("placeOppCardInOriginalPosition: " + actor);

        Actor border = GROUP_TABLE.findActor("card_border_opponent_" + card.position);
        actor.touched = false;
        actor.addAction(
                Actions.moveTo(
                        border.getX() + border.getWidth() / 2f,
                        border.getY() + border.getHeight() / 2f, 0.3f));
    }

    /**
     * Resets Match's match-level state before dealing a fresh round.
     */
    private void newMatch() {

        mMatch.newMatch();
        newRound();
    }

    /**
     * Removes every card actor and bullet mark, resets the pick and flip flags, resets Match's
     * round state, reloads the deck and deals again.
     */
    private void newRound() {

        // SpineCard actors are disposed before the groups are cleared; clearing alone would drop
        // them without releasing their resources.
        disposeCardsFromGroup(GROUP_OPPONENT_CARDS);
        disposeCardsFromGroup(GROUP_USER_CARDS);
        disposeCardsFromGroup(GROUP_TABLE_CARDS);

        GROUP_BULLETS_USER.clear();
        GROUP_BULLETS_OPPONENT.clear();

        GROUP_OPPONENT_CARDS.clear();
        GROUP_USER_CARDS.clear();
        GROUP_TABLE_CARDS.clear();

        // Picks and flips that these cards were still making end with them
        mPickingUser = mPickingOpponent = mFlippingUser = mFlippingOpponent = mFlippingCenter = false;

        mMatch.newRound();
        Deck.getInstance().loadDeck();

        deal();
    }

    /**
     * Disposes each SpineCard child, then clears the group; any other children are removed without
     * disposal. Exceptions are caught and ignored, and the group is not cleared in that case.
     */
    private void disposeCardsFromGroup(Group group) {

        try {

            LogUtil.i("DISPOSING CARDS: " + group.getName());

            int i = 0;
            SnapshotArray<Actor> array = group.getChildren();

            for (Actor act : array) {

                if (act instanceof SpineCard) {

                    SpineCard spineCard = ((SpineCard) act);
                    spineCard.dispose();
                    i++;
                }
            }

            group.clear();
            LogUtil.i("Total: " + i);


        } catch (Exception e) {

        }

    }

    /**
     * Collects jokers on the table first and removes them in a second pass, so the children array
     * is not changed while it is iterated.
     */
    private void removeJokersFromGroup() {

        LogUtil.i("GROUP_TABLE_CARDS: " + GROUP_TABLE_CARDS.getChildren());

        SnapshotArray<Actor> array = GROUP_TABLE_CARDS.getChildren();

        Array<SpineCard> actors = new Array<SpineCard>();

        for (Actor act : array) {

            if (act instanceof SpineCard) {

                SpineCard spineCard = ((SpineCard) act);

                if ("JOKER_SPADES".equals(spineCard.getName())) {

                    actors.add(spineCard);
                }
            }
        }

        for (SpineCard act : actors) {

            act.dispose();
            act.remove();
            LogUtil.i("JOKER REMOVED: " + act);
        }
    }

    /**
     * The first multiplayer deal, except over bluetooth, only shows a waiting modal;
     * checkOpponentInPlaying calls dealMultiplayerCards once the opponent appears. Later
     * multiplayer deals, after a rematch or a round, deal at once. Offline, the first deal asks
     * for a draw in the begin-of-match modal and later ones deal directly.
     */
    private void deal() {

        if (Tools.isMultiplayer(mMatch.mode)) {

            if (!Tools.isBluetooth(mMatch.mode) && mFirstTime) {

                mFirstTime = false;
                mLoadingModal.show(Tools.getString("modal_waiting_body", mMatch.opponent.profile.getFirstName()));
                LogUtil.i("Waiting for opp to be in playing");

            } else {

                mProcessedOpponentPlaying = true;
                LogUtil.i("Just deal mutliplayer");
                dealMultiplayerCards();
            }

        } else {

            // Offline game

            if (mFirstTime) {

                showBeginOfMatchModal();

            } else {

                processOfflineDeal();
            }
        }
    }

    /**
     * Shows the begin-of-match modal with the revolver sound: draw starts the deal, exit leaves
     * the screen.
     */
    private void showBeginOfMatchModal() {

        // Ask for draw
        mFirstTime = false;

        // OPPONENT IS CPU
        mIngameModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {

                mIngameModal.close();
                Tools.stopSound("revolver_load");
                processOfflineDeal();
            }
        };

        mIngameModal.negativeCallback = new Callback<Object>() {


            @Override
            public void onCallback(Object pCallbackValue) {

                mIngameModal.close();
                Tools.stopSound("revolver_load");
                closeScreen();
            }
        };

        Tools.playSound("revolver_load");
        mIngameModal.show(mMatch, IngameModal.Type.BEGIN_OF_MATCH, Tools.getString("draw"), Tools.getString("exit"));
    }

    /**
     * Deals from the deck singleton into Match, picks the two future center cards, then animates
     * everything; mProcessedOpponentPlaying lets the help and table checks run.
     */
    private void processOfflineDeal() {

        mProcessedOpponentPlaying = true;
        Deck.getInstance().dealCards(mMatch);
        mMatch.updateFuturePots();
        doDeal();
    }

    /**
     * Starts the dealing timeout on both sides. The host deals, picks the futures and sends six
     * messages that describe all lists; the non-host only waits. mWaitingCards stays true until
     * the host receives CARDS_OK or the non-host applies its cache.
     */
    private void dealMultiplayerCards() {

        LogUtil.remark("dealMultiplayerCards");

        mLoadingModal.close();
        mLoadingModal.show(Tools.getString("dealing"));

        LogUtil.i("About to start multiplayer thread...");
        startDealingTimer();

        mUpdatingDealing = true;
        mWaitingCards = true;

        if (mMatch.iAmHost) {

            LogUtil.i("---- USER IS HOST : " + mMatch.user.profile.emailId);
            LogUtil.i("User is dealing...");

            Deck.getInstance().dealCards(mMatch);
            mMatch.updateFuturePots();

            JsonObject jsonCardsUser = new JsonObject();
            jsonCardsUser.set("type", MessageType.CARDS.toString());
            // player names the hand from the receiver's side: this user's hand is the receiver's
            // opponent hand.
            jsonCardsUser.set("player", "opponent");
            JsonArray arr = Json.array();

            for (Card card : mMatch.user.cards) {

                arr.add(card.toString());
            }

            jsonCardsUser.set("value", arr);

            JsonObject jsonPotCardsUser = new JsonObject();
            jsonPotCardsUser.set("type", MessageType.POT_CARDS.toString());
            jsonPotCardsUser.set("player", "opponent");
            JsonArray arrPotUser = Json.array();

            for (Card card : mMatch.user.potCards) {

                arrPotUser.add(card.toString());
            }

            jsonPotCardsUser.set("value", arrPotUser);

            JsonObject jsonCardsOpponent = new JsonObject();
            jsonCardsOpponent.set("type", MessageType.CARDS.toString());
            jsonCardsOpponent.set("player", "user");
            JsonArray arrOpp = Json.array();

            for (Card card : mMatch.opponent.cards) {

                arrOpp.add(card.toString());
            }

            jsonCardsOpponent.set("value", arrOpp);

            JsonObject jsonPotCardsOpponent = new JsonObject();
            jsonPotCardsOpponent.set("type", MessageType.POT_CARDS.toString());
            jsonPotCardsOpponent.set("player", "user");
            JsonArray arrPotOpp = Json.array();

            for (Card card : mMatch.opponent.potCards) {

                arrPotOpp.add(card.toString());
            }
            jsonPotCardsOpponent.set("value", arrPotOpp);

            JsonObject jsonCenterCards = new JsonObject();
            jsonCenterCards.set("type", MessageType.CENTER_CARDS.toString());
            JsonArray arrCenter = Json.array();
            arrCenter.add(mMatch.futurePotOneCard.toString());
            arrCenter.add(mMatch.futurePotTwoCard.toString());
            jsonCenterCards.set("value", arrCenter);
            jsonCenterCards.set("player", "center");

            JsonObject jsonDiscardCards = new JsonObject();
            jsonDiscardCards.set("type", MessageType.DISCARDED_CARDS.toString());
            JsonArray arrDiscard = Json.array();

            for (Card card : mMatch.discardedCards) {

                arrDiscard.add(card.toString());
            }

            jsonDiscardCards.set("value", arrDiscard);
            jsonDiscardCards.set("player", "discard");

            // Six messages, which is the count checkDealingCards waits for on the non-host before
            // applying them.
            sendMessage(jsonCardsUser);
            sendMessage(jsonPotCardsUser);
            sendMessage(jsonCardsOpponent);
            sendMessage(jsonPotCardsOpponent);
            sendMessage(jsonCenterCards);
            sendMessage(jsonDiscardCards);


        } else {

            // User is not host
            // Waiting for host

            LogUtil.i("---- USER IS NOT HOST : " + mMatch.user.profile.emailId);
            LogUtil.i("User is not dealing.");
        }
    }

    /**
     * Ticks once a second from now: the first tick sees 30, so dealingTimeIsOver runs on the tick
     * that sees 0, about 30 s later; a REMATCH_CANCELLED message stops the timer and shows the
     * rematch modal instead.
     */
    private void startDealingTimer() {

        mMatchCoulntStart = false;
        mRemainingDealingTime = MAX_WAITING_TIME;
        mDealingTimer = new Timer();
        Timer.Task timerTask = new Timer.Task() {
            @Override
            public void run() {

                LogUtil.i("mRemainingDealingTime: " + mRemainingDealingTime);

                if (!mRematchCancelled) {

                    if (mRemainingDealingTime == 0) {

                        dealingTimeIsOver();
                    }

                    mRemainingDealingTime--;

                } else {

                    showRematchCancelled();
                    mDealingTimer.stop();
                }

            }
        };

        mDealingTimer.scheduleTask(timerTask, 0, 1f);
    }

    /**
     * If no modal is up, the match ends: with a network connection the opponent is blamed, without
     * one the user is. If the rematch was cancelled the rematch modal shows instead. With a modal
     * already up only the loading modal closes.
     */
    protected void dealingTimeIsOver() {

        LogUtil.i("dealingTimeIsOver()");

        mDealingTimer.stop();

        if (mNotificationsBar.isShowing()) {

            mNotificationsBar.close();
        }

        if (!mGenericModal.isShowing() && !mIngameModal.isShowing()) {

            mMatchCoulntStart = true;

            if (mRematchCancelled) {

                mLoadingModal.close();
                showRematchCancelled();

            } else {

                mIngameModal.toFront();

                if (Tools.hasConnection()) {

                    mLoadingModal.close();

                    mMatch.userAbandoned = false;
                    mMatch.opponentAbandoned = true;

                } else {

                    mMatch.userAbandoned = true;
                    mMatch.opponentAbandoned = false;
                }

                mLoadingModal.close();

                showEndOfMatch();
            }

        } else {

            LogUtil.i("Modals are showing. Ignore dealing time over.");
            mLoadingModal.close();
        }
    }

    /**
     * Tells the user the rematch was cancelled; the only button leaves the screen and the modal
     * cannot be closed another way.
     */
    protected void showRematchCancelled() {

        mLoadingModal.close();

        mGenericModal.positiveCallback = new Callback<Object>() {


            @Override
            public void onCallback(Object pCallbackValue) {

                closeScreen();

            }
        };

        mGenericModal.disableClose();

        mGenericModal.negativeCallback = null;


        mGenericModal.show(

                Tools.getString("modal_rematch_title"),

                Tools.getString("modal_rematch_body", mMatch.opponent.profile.getFirstName()),
                Tools.getString("ok").toUpperCase(), null);
    }

    /**
     * Stops the ambient sound, puts the multiplayer presence back to Online, then leaves either
     * directly or through an interstitial ad; when showInterAds returns true, popScreen is not
     * called here.
     */
    protected void closeScreen() {


        Tools.stopSound(mCurrentFx);

        LogUtil.i("closeAndShowAds()");

        if (Tools.isMultiplayer(mMatch.mode)) {

            JedisService.shot.tagSet(Tag.Online);
        }

        if (!Tools.showAds()) {


            popScreen();


        } else {

            boolean showAd = ScreenManager.getInstance().showInterAds();
            LogUtil.i("show inter Ads: " + showAd);

            if (!showAd) {


                ScreenManager.getInstance().resumeFromInterAd = false;

                popScreen();

            }

        }


    }

    /**
     * Menu music starts before the screen is popped.
     */
    public void popScreen() {


        SoundsPlayer.getInstance().playMenuMusic();
        ScreenManager.getInstance().popScreen();
    }

    /**
     * Offline it sends nothing. Throw, shoot and pick GAME messages go to the room with a from
     * field, so both players apply them from the same message; every other message goes directly
     * to the opponent.
     */
    private void sendMessage(JsonObject jsonObject) {

        if (Tools.isMultiplayer(mMatch.mode)) {

            boolean sendRoom = checkRoomMessage(jsonObject);

            if (sendRoom) {

                jsonObject.set("from", mMatch.user.profile.emailId);

                LogUtil.i("Sending ROOM message to room " + ROOM_NAME + ": " + jsonObject.toString());
                JedisService.shot.roomSendGlobal(ROOM_NAME, jsonObject);

            } else {

                LogUtil.i("Sending message: " + jsonObject.toString() + " to " + mMatch.opponent.profile.emailId);
                JedisService.shot.userSend(mMatch.opponent.profile.emailId, jsonObject);
            }

        }
    }

    /**
     * Returns false for anything that does not parse as a GAME message with a SpeedAction value,
     * e.g. CARDS_OK has no value and CONNECTION carries a ConnectionType, so both go direct.
     */
    private boolean checkRoomMessage(JsonObject jsonObject) {

        try {

            MessageType message = MessageType.valueOf(jsonObject.get("type").asString());
            SpeedAction action = SpeedAction.valueOf(jsonObject.get("value").asString());

            switch (message) {

                case GAME:

                    return SpeedAction.THROW_CARD_ONE.equals(action) || SpeedAction.THROW_CARD_TWO.equals(action) || SpeedAction.SHOOT.equals(action) || SpeedAction.PICK_FROM_POT.equals(action);

            }

        } catch (Exception ex) {

        }

        return false;
    }

    /**
     * Rolls the first CPU delay between 0.6 and 1.5 s, then animates both hands and the center
     * pair.
     */
    private void doDeal() {

        LogUtil.remark("doDeal");

        LogUtil.i("***** CARDS USER *****");
        LogUtil.i(mMatch.user.cards);
        LogUtil.i("***** CARDS OPPONENT *****");
        LogUtil.i(mMatch.opponent.cards);
        LogUtil.i("***** CARDS POT USER *****");
        LogUtil.i(mMatch.user.potCards);
        LogUtil.i("***** CARDS POT OPPONENT *****");
        LogUtil.i(mMatch.opponent.potCards);
        LogUtil.i("***** DISCARDED CARDS *****");
        LogUtil.i(mMatch.discardedCards);

        mCpuPlayDelay = MathUtils.random(0.6f, 1.5f);

        dealPlayersCards();
        dealTableCards();

    }

    /**
     * Flies each non-null future card face down from the discard deck to center border 1, then 2,
     * over 0.25 s, flips it, and adds it to centerCardsOne or centerCardsTwo. mDealingCenterCards
     * stays true until a stage action after the slide plus SpineCard.FLIP_TIME, which blocks
     * shooting, CPU play and table checks meanwhile.
     */
    private void dealTableCards() {

        int pos = 1;

        Array<Card> centerCards = new Array<Card>();

        centerCards.add(mMatch.futurePotOneCard);
        centerCards.add(mMatch.futurePotTwoCard);

        LogUtil.i("***** FUTURE CENTER CARDS *****");
        LogUtil.i(centerCards);

        // New center cards count as activity, so both help counters restart.
        mInactiveDumb = 0;
        mInactiveDumbOpponent = 0;

        mDealingCenterCards = true;
        // A new pair may raise the guns again even after a miss, dodge or refused shot.
        mDodged = false;
        mNoAmmo = false;

        float speed = 0.25f;



        Array<SpineCard> imageCards = new Array<SpineCard>();

        for (final Card card : centerCards) {

            if (card != null) {

                final SpineCard imageCard = createSpineCard(card);
                imageCard.staticDorso();
                Actor deck = GROUP_TABLE.findActor("group_deck_discard");

                imageCard.setPosition(
                        deck.getX() + deck.getWidth() / 2f,
                        deck.getY() + deck.getHeight() / 2f);

                GROUP_TABLE_CARDS.addActor(imageCard);
                // Position -1 marks a center card, which belongs to no slot.
                card.position = -1;

                final Actor border = GROUP_TABLE.findActor("card_border_center_" + pos);

                final Action end = Actions.run(new Runnable() {

                    @Override
                    public void run() {

                        // Restarts the CPU wait from the moment each card lands.
                        mDeltaPlay = 0;
                        updateDeckLabels();

                        mFlippingCenter = true;
                        imageCard.callbackFlip = new Callback<Object>() {
                            @Override
                            public void onCallback(Object pCallbackValue) {

                                // The reaction window for the CPU starts when the flip ends.
                                mWindowTime = System.currentTimeMillis();
                                mFlippingCenter = false;
                            }
                        };

                        imageCard.flipOld();
                    }
                });

                Action sequence = Actions.sequence(

                        Actions.moveTo(
                                border.getX() + border.getWidth() / 2f,
                                border.getY() + border.getHeight() / 2f, speed), end);

                imageCard.addAction(sequence);

                // Add the table card to its corresponding place
                if (pos == 1) {

                    mMatch.centerCardsOne.add(card);

                } else {

                    mMatch.centerCardsTwo.add(card);
                }

                imageCards.add(imageCard);

                // Counts only cards that were dealt, so a null first future would put the second
                // card on pile 1.
                pos++;

            }

        }

        Action end = Actions.run(new Runnable() {
            @Override
            public void run() {

                LogUtil.i("dealTableCards Finishded.");

                LogUtil.remark("***** CURRENT CENTER CARDS FINISHED *****");
                LogUtil.i(mMatch.centerCardsOne);
                LogUtil.i(mMatch.centerCardsTwo);

                mDealingCenterCards = false;

                // In virtual mode, unless easy, a joker on either pile makes the CPU act at once;
                // mWindowTime 0 makes the elapsed time huge, so the reaction guard in playOpponent
                // lets it through.
                if (Tools.isVirtualMode(mMatch) && (mMatch.futurePotTwoCard.isJoker() || mMatch.futurePotOneCard.isJoker()) && !mMatch.isEasy()) {

                    mDeltaPlay = 0;
                    mWindowTime = 0;
                    mFlagOppJoker = true;
                    LogUtil.remark("FORCING OPP TO PLAY FAST");
                    playOpponent();
                }
            }
        });

        mStage.addAction(Actions.sequence(Actions.delay(speed + SpineCard.FLIP_TIME), end));

        updateDeckLabels();

    }

    private void cleanTableCards(Card cardOne, Card cardTwo) {

        SnapshotArray<Actor> children = GROUP_TABLE_CARDS.getChildren();

        for (Actor actor : children) {

            if (!actor.getName().equals(cardOne.toString()) && !actor.getName().equals(cardTwo.toString())) {

                SpineActor spine = (SpineActor) actor;
                spine.dispose();
                spine.remove();

                LogUtil.i("ACTOR REMOVED: " + actor);

            } else {

                LogUtil.i("ACTOR KEPT ALIVE: " + actor);

            }

        }
    }

    /**
     * Writes the three counts (user pot, opponent pot, discarded cards) into the circles.
     */
    private void updateDeckLabels() {

        Label labelUser = GROUP_CIRCLES.findActor("deck_label_total_user");
        labelUser.setText("" + mMatch.user.potCards.size);

        Label labelOpp = GROUP_CIRCLES.findActor("deck_label_total_opponent");
        labelOpp.setText("" + mMatch.opponent.potCards.size);

        Label labelDiscard = GROUP_CIRCLES.findActor("deck_label_discard");
        labelDiscard.setText("" + mMatch.discardedCards.size);
    }

    /**
     * For each hand, creates face-down actors at that player's deck, assigns slot positions 0 to 3
     * in list order, and slides each to its slot centre over 0.5 s before flipping it. Only
     * live-match opponent cards get a drag listener.
     */
    private void dealPlayersCards() {

        int pos = 0;

        for (final Card card : mMatch.user.cards) {

            final SpineCard imageCard = createSpineCard(card);
            imageCard.staticDorso();
            Actor deck = GROUP_TABLE.findActor("group_deck_1");

            imageCard.setPosition(
                    deck.getX() + CARDS_WIDTH / 2,
                    deck.getY() + CARDS_HEIGHT / 2);

            imageCard.addListener(mDragCardListener);
            GROUP_USER_CARDS.addActor(imageCard);

            // The slot comes from the card's index in the hand, which must therefore be 0 to 3.
            card.position = pos;

            Actor border = GROUP_TABLE.findActor("card_border_user_" + card.position);

            Action move = Actions.moveTo(
                    border.getX() + border.getWidth() / 2,
                    border.getY() + border.getHeight() / 2, 0.5f);

            Action end = Actions.run(new Runnable() {
                @Override
                public void run() {

                    imageCard.flip();
                }
            });

            imageCard.addAction(Actions.sequence(move, end));


            pos++;

        }

        pos = 0;

        for (final Card card : mMatch.opponent.cards) {

            final SpineCard oppCard = createSpineCard(card);
            oppCard.staticDorso();
            Actor deck = GROUP_TABLE.findActor("group_deck_2");

            if (Tools.isLiveMatch(mMatch)) {

                // The opponent deck is rotated in a live match, so cards start below and left of
                // its origin.
                oppCard.setPosition(
                        deck.getX() - CARDS_WIDTH / 2,
                        deck.getY() - CARDS_HEIGHT / 2);

                oppCard.addListener(mOpponentDragCardListener);

            } else {

                oppCard.setPosition(
                        deck.getX() + CARDS_WIDTH / 2,
                        deck.getY() + CARDS_HEIGHT / 2);

            }

            GROUP_OPPONENT_CARDS.addActor(oppCard);

            card.position = pos;

            Actor border = GROUP_TABLE.findActor("card_border_opponent_" + card.position);

            Action move = Actions.moveTo(border.getX() + border.getWidth() / 2, border.getY() + border.getHeight() / 2, 0.5f);

            Action end = Actions.run(new Runnable() {
                @Override
                public void run() {

                    oppCard.flip();
                }
            });

            oppCard.addAction(Actions.sequence(move, end));

            pos++;
        }
    }

    /**
     * The actor name is card.toString(), which is how every findActor call in this class reaches a
     * card's actor; the Card itself rides along as the user object.
     */
    private SpineCard createSpineCard(Card card) {

        SpineCard spineCard = new SpineCard(card);
        spineCard.setName(card.toString());
        spineCard.setUserObject(card);

        return spineCard;
    }

    /**
     * Runs when both players are stuck. Offline and for the multiplayer host, new futures are
     * chosen and the countdown starts; the host also sends them as TABLE_CARDS. The non-host waits
     * for that message. Nothing happens while the guns are up.
     */
    private void doTableAction() {

        if (mMatch.isPlayerFreezed(mMatch.user) && mMatch.isPlayerFreezed(mMatch.opponent)) {

            if (Tools.isMultiplayer(mMatch.mode)) {

                if (mMatch.iAmHost) {

                    LogUtil.i("I AM HOST, SENDING TABLE CARDS");

                    if (!mShowingGuns) {

                        mMatch.updateFuturePots();
                        delayTableCards();

                        JsonObject json = new JsonObject();
                        json.set("type", MessageType.GAME.toString());
                        json.set("value", SpeedAction.TABLE_CARDS.toString());
                        json.set("card_1", mMatch.futurePotOneCard.toString());
                        json.set("card_2", mMatch.futurePotTwoCard.toString());
                        sendMessage(json);
                    }

                }

            } else {

                LogUtil.i("PLAYERS ARE FREEZED. CHANGE POT CARDS.");

                LogUtil.i("updated future pots");

                if (!mShowingGuns) {

                    mMatch.updateFuturePots();
                    delayTableCards();
                }

            }
        }

    }


    /**
     * Resolves a hit: the guns go down, both piles flip face down (jokers are first taken off the
     * table), and when pile one's flip ends both piles fly into the shot player's pot. The larger
     * pile carries the end step, which waits longest; on a tie pile two carries it. Nothing moves
     * when pile one is empty.
     */
    private void doShootAction(final User user) {

        hideGuns();

        LogUtil.i("--- doShootAction ---");

        LogUtil.i("USER BEING SHOT: " + user);

        // Releases checkQueue for the next room action.
        mProcessingRoom = false;

        if (mMatch.centerCardsOne.size != 0) {

            LogUtil.i("centerCardsOne: " + mMatch.centerCardsOne);
            LogUtil.i("centerCardsTwo: " + mMatch.centerCardsTwo);

            final SpineCard spineOne = GROUP_TABLE_CARDS.findActor(mMatch.centerCardsOne.peek().toString());
            final SpineCard spineTwo = GROUP_TABLE_CARDS.findActor(mMatch.centerCardsTwo.peek().toString());

            LogUtil.i("GROUP_TABLE_CARDS: " + GROUP_TABLE_CARDS.getChildren());

            removeJokersFromGroup();

            spineOne.flipInverted();
            spineTwo.flipInverted();

            spineOne.callbackFlip = new Callback<Object>() {
                @Override
                public void onCallback(Object pCallbackValue) {

                    // Cleared first so a later flip of this actor does not run the shot again.
                    spineOne.callbackFlip = null;

                    if (mMatch.centerCardsOne.size > mMatch.centerCardsTwo.size) {

                        executeShoot(mMatch.centerCardsOne, user, true);
                        executeShoot(mMatch.centerCardsTwo, user, false);

                    } else {

                        executeShoot(mMatch.centerCardsOne, user, false);
                        executeShoot(mMatch.centerCardsTwo, user, true);
                    }

                }
            };
        }
    }

    /**
     * Slides each center card face down to the shot player's deck, 0.2 s each, starting 0.1 s
     * apart, and inserts it at index 0 of potCards on arrival. The end action waits for the last
     * start plus 0.2 s; e.g. three cards start at 0, 0.1 and 0.2, the last lands at 0.4 and the
     * end runs at 0.5.
     */
    private void executeShoot(final Array<Card> cards, final User user, final boolean withEnd) {

        // Jokers are dropped from the pile list, so they never reach a pot.
        removeJokers(cards);

        LogUtil.i("executeShoot: " + cards);
        LogUtil.i("withEnd: " + withEnd);
        LogUtil.i("GROUP_TABLE_CARDS: " + GROUP_TABLE_CARDS.getChildren());

        Action end = Actions.run(new Runnable() {
            @Override
            public void run() {

                if (withEnd) {

                    LogUtil.i("--- END ---");

                    // In the BOSS3 map level a shot can end the round, so the winner check runs
                    // before play resumes.
                    if (Tools.isMap(mMatch.mode) && MapIcon.BOSS3.equals(mMatch.currentLevel.mapIcon)) {

                        User winner = mMatch.getWinner();

                        if (winner != null) {

                            winner.wins++;
                            updateLevels();

                            if (winner.wins >= mMatch.maxWins) {

                                showEndOfMatch();

                            } else {

                                showEndOfRound();
                            }

                            return;
                        }

                    }

                    // Otherwise the game unfreezes, the piles are emptied and their actors
                    // disposed, the shot player's pot is shuffled, and a new center pair is
                    // counted down.
                    mGameFreezed = false;
                    mMatch.centerCardsOne.clear();
                    mMatch.centerCardsTwo.clear();
                    disposeCardsFromGroup(GROUP_TABLE_CARDS);
                    user.potCards.shuffle();
                    mMatch.updateFuturePots();
                    delayTableCards();

                    LogUtil.i("pot cards size: " + user.potCards.size);
                    LogUtil.i("mMatch.centerCardsOne: " + mMatch.centerCardsOne);
                    LogUtil.i("mMatch.centerCardsTwo: " + mMatch.centerCardsTwo);
                    LogUtil.i("GROUP_TABLE_CARDS: " + GROUP_TABLE_CARDS.getChildren());
                }
            }
        });

        // Deck 1 is the user's, deck 2 the opponent's.
        int deckNum = user.isYou() ? 1 : 2;

        Group deckGroup = GROUP_TABLE.findActor("group_deck_" + deckNum);
        final ImageButton deck = GROUP_TABLE.findActor("deck_" + (deckNum));

        float speed = 0.2f;
        float initDelay = 0;

        for (final Card card : cards) {

            final SpineCard spine = GROUP_TABLE_CARDS.findActor(card.toString());

            if (spine != null) {
                spine.staticDorso();

                Action move;

                // The rotated opponent deck in a live match is reached below and left of its
                // origin.
                if (Tools.isLiveMatch(mMatch) && !user.isYou()) {

                    move = Actions
                            .moveTo(deckGroup.getX() - deck.getWidth() / 2 + Tools.getScreenPixels(2), deckGroup.getY() - deck.getHeight() / 2 - Tools
                                    .getScreenPixels(2), speed);

                } else {

                    move = Actions
                            .moveTo(deckGroup.getX() + deck.getWidth() / 2 + Tools.getScreenPixels(2), deckGroup.getY() + deck.getHeight() / 2 - Tools
                                    .getScreenPixels(2), speed);

                }

                Action endSpine = Actions.run(new Runnable() {
                    @Override
                    public void run() {


                        // Do not add jokers to the user's pot cards
                        if (!card.isJoker()) {

                            // libGDX Array.peek returns the last element, so cards inserted at
                            // index 0 are picked last.
                            user.potCards.insert(0, card);
                        }

                        Tools.playSound("card_effect_2");

                        if (withEnd) {

                            LogUtil.i("CARD: " + card);
                            LogUtil.i("potCards: " + user.potCards.size);
                        }

                        updateDeckLabels();
                    }
                });

                // Each card waits its stagger, slides, then updates the pot and the labels.
                spine.addAction(Actions.sequence(Actions.delay(initDelay), move, endSpine));

                initDelay += 0.1f;

            }

        }

        // The end step runs 0.2 s after the last card starts, when the last 0.2 s slide has
        // finished.
        initDelay += 0.2f;
        mStage.addAction(Actions.sequence(Actions.delay(initDelay), end));

    }

    /**
     * Two passes so the array is not changed while iterating; removeValue with identity false
     * removes by equals.
     */
    private void removeJokers(Array<Card> cards) {

        Array<Card> jokers = new Array<Card>();

        for (Card card : cards) {

            if (card.isJoker()) {

                jokers.add(card);

            }
        }

        for (Card joker : jokers) {

            cards.removeValue(joker, false);

        }
    }

    /**
     * Starts a 3 s countdown over the discard deck, then deals the futures. checkDiscardTimer
     * lowers the number each second (3, 2, 1, then blank), and the end action sets it to -1, which
     * stops the countdown and clears the label.
     */
    private void delayTableCards() {

        Action end = Actions.run(new Runnable() {
            @Override
            public void run() {

                dealTableCards();
                mTimerDiscard = -1;
                updateTimerDiscard();
            }
        });

        // Set before the label update so the countdown shows 3 at once.
        mTimerDiscard = WAIT_TIME_CENTER_CARDS;
        Tools.playSound("time_warn");
        updateTimerDiscard();

        mStage.addAction(Actions.sequence(Actions.delay(WAIT_TIME_CENTER_CARDS), end));
    }

    /**
     * Zero or less shows nothing; positive values show the number.
     */
    private void updateTimerDiscard() {

        Label label = GROUP_TABLE.findActor("label_discard_timer");

        if (mTimerDiscard <= 0) {

            label.setText("");

        } else {

            label.setText("" + mTimerDiscard);
        }


    }

    /**
     * In multiplayer a pick sends PICK_FROM_POT and mSendingCard blocks further picks until the
     * message comes back and its slide ends; offline the pick is applied at once. The top card is
     * the pot's last element.
     */
    private void pickupActionUser() {

        if (mSendingCard) {

            // Sending card... wait...
            LogUtil.i("PICKUP AVOIDED. CARD IS BEING SENT.");


        } else {

            int pos = mMatch.user.getFirstFreePosition();

            LogUtil.i(" FREE SPACE POS: " + pos);

            if (pos > -1 && mMatch.user.potCards.size > 0) {

                Card card = mMatch.user.potCards.peek();

                if (Tools.isMultiplayer(mMatch.mode)) {

                    JsonObject json = new JsonObject();
                    json.set("type", MessageType.GAME.toString());
                    json.set("value", SpeedAction.PICK_FROM_POT.toString());
                    json.set("data", card.toString());
                    json.set("pos", pos);
                    mSendingCard = true;
                    sendMessage(json);

                } else {


                    doPickupActionUser(card, pos);
                }


            } else {

                LogUtil.i("NO FREE SPACES TO PICK CARD");
                LogUtil.i("Test cards user : " + mMatch.user.cards);


            }
        }
    }

    /**
     * Takes the card out of the user's pot, slides a new face-down actor from the user's deck to
     * slot pos over 0.2 s, then flips it. Offline the card goes into the slot at once; in
     * multiplayer only when the slide ends. The drag listener is added only after the flip, so an
     * arriving card cannot be dragged.
     */
    private void doPickupActionUser(Card card, final int pos) {

        // removeValue with identity false removes the first pot card equal to this one.
        mMatch.user.potCards.removeValue(card, false);

        mInactiveDumb = 0;

        card.position = pos;
        Actor deck = GROUP_TABLE.findActor("group_deck_1");

        final SpineCard imageCard = createSpineCard(card);
        imageCard.setPosition(deck.getX() + CARDS_WIDTH / 2, deck.getY() + CARDS_HEIGHT / 2);
        imageCard.staticDorso();

        if (!Tools.isMultiplayer(mMatch.mode)) {

            mMatch.user.cards.removeIndex(pos);
            mMatch.user.cards.insert(pos, card);

            LogUtil.i("LIVE cards user : " + mMatch.user.cards);
        }

        GROUP_USER_CARDS.addActor(imageCard);

        Actor border = GROUP_TABLE.findActor("card_border_user_" + card.position);
        // Keeps the table and help checks waiting until the slide and flip finish.
        mPickingUser = true;

        Action move = Actions.moveTo(border.getX() + border.getWidth() / 2, border.getY() + border.getHeight() / 2, 0.2f);

        Action end = Actions.run(new Runnable() {
            @Override
            public void run() {

                mPickingUser = false;
                mFlippingUser = true;
                // The pick has arrived, so the next pick may be sent.
                mSendingCard = false;

                if (Tools.isMultiplayer(mMatch.mode)) {


                    mMatch.user.cards.removeIndex(pos);
                    mMatch.user.cards.insert(pos, card);

                    LogUtil.i("LIVE cards user : " + mMatch.user.cards);
                }

                imageCard.callbackFlip = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {

                        mFlippingUser = false;
                        imageCard.addListener(mDragCardListener);
                    }
                };

                imageCard.flip();

            }
        });

        imageCard.addAction(Actions.sequence(move, end));

        updateDeckLabels();
    }

    /**
     * Moves the card from the opponent's pot into slot pos at once, then slides and flips its
     * actor; the actor's picking flag stops playOpponent from throwing it mid-slide. In a live
     * match the drag listener is added after the flip. An empty pot does nothing, and exceptions
     * are logged.
     */
    private void doPickupActionOpponent(Card card, final int pos) {

        LogUtil.i("---- doPickupActionOpponent ----");

        mInactiveDumbOpponent = 0;
        // A pick counts as activity, so the stalled-opponent countdown restarts and its label
        // clears.
        mOpponentDelay = 0;
        mLblOpponentTimer.setText("");

        try {

            LogUtil.i("Pot size : " + mMatch.opponent.potCards.size);
            LogUtil.i("Pot : " + mMatch.opponent.potCards);
            LogUtil.i("Card : " + card);

            if (mMatch.opponent.potCards.size != 0) {

                mMatch.opponent.potCards.removeValue(card, false);
                LogUtil.i("Position : " + pos);

                card.position = pos;

                mMatch.opponent.cards.removeIndex(pos);
                mMatch.opponent.cards.insert(pos, card);

                LogUtil.i("LIVE cards opponent : " + mMatch.opponent.cards);

                Actor deck = GROUP_TABLE.findActor("group_deck_2");

                final SpineCard imageCard = createSpineCard(card);
                // Cleared when the slide ends; playOpponent skips cards that are picking or
                // flipping.
                imageCard.picking = true;
                imageCard.staticDorso();

                if (Tools.isLiveMatch(mMatch)) {

                    imageCard.setPosition(deck.getX() - CARDS_WIDTH / 2, deck.getY() - CARDS_HEIGHT / 2);

                } else {

                    imageCard.setPosition(deck.getX() + CARDS_WIDTH / 2, deck.getY() + CARDS_HEIGHT / 2);

                }

                // Holds the table and help checks until this slide and flip finish.
                mPickingOpponent = true;
                GROUP_OPPONENT_CARDS.addActor(imageCard);

                Actor border = GROUP_TABLE.findActor("card_border_opponent_" + card.position);

                Action move = Actions.moveTo(border.getX() + border.getWidth() / 2, border.getY() + border.getHeight() / 2, 0.2f);
                Action end = Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        imageCard.picking = false;
                        mPickingOpponent = false;
                        mFlippingOpponent = true;

                        imageCard.callbackFlip = new Callback<Object>() {
                            @Override
                            public void onCallback(Object pCallbackValue) {

                                mFlippingOpponent = false;

                                if (Tools.isLiveMatch(mMatch)) {

                                    imageCard.addListener(mOpponentDragCardListener);
                                }

                            }
                        };

                        imageCard.flip();
                    }
                });

                updateDeckLabels();

                imageCard.addAction(Actions.sequence(move, end));
            }

        } catch (Exception e) {

            LogUtil.i(e);
        }
    }

    /**
     * Slides the card to the center border of pot: 0.2 s for the user, a difficulty-based time for
     * the CPU. At the end, a user throw in multiplayer is sent to the room and takes effect when
     * it comes back; any other throw goes straight to processActionThrow.
     */
    private void doActionThrow(final int pot, final SpineCard actor, final boolean isUser) {

        // Marks the card as thrown so the drag handlers ignore its release.
        actor.touched = true;

        // Restarts the CPU reaction window and both help counters.
        mWindowTime = System.currentTimeMillis();
        mCountBlocks = 0;
        mInactiveDumb = 0;
        mInactiveDumbOpponent = 0;
        mThrowing = true;
        LogUtil.i("----- doActionThrow ------, isUser: " + isUser);
        LogUtil.i("Center cards 1: " + mMatch.centerCardsOne);
        LogUtil.i("Center cards 2: " + mMatch.centerCardsTwo);
        LogUtil.i("SHOWING GUNS: " + mShowingGuns);

        float speed = 0.2f;

        if (isUser) {

            mUserDelay = 0;
            // Consecutive user throws; an opponent throw resets the count, and in map mode
            // reaching the FAST_FINGER value saves that achievement.
            mMatch.user.draggs++;

            if (Tools.isMap(mMatch.mode) && mMatch.user.draggs == AchievementManager.Achievement.FAST_FINGER.value) {

                Tools.saveAchievement(AchievementManager.Achievement.FAST_FINGER);
            }

        } else {

            mThrowingOpponent = true;
            mOpponentDelay = 0;
            mLblOpponentTimer.setText("");

            // Also blocks opponent drags until processActionThrow clears mThrowingOpponent.
            speed = getOpponentThrowSpeed();
            mMatch.user.draggs = 0;
        }

        LogUtil.i("Card: " + actor);

        final Card card = (Card) actor.getUserObject();

        Actor deck = GROUP_TABLE.findActor("card_border_center_" + pot);

        Action move = Actions.moveTo(deck.getX() + deck.getWidth() / 2, deck.getY() + deck.getHeight() / 2, speed);

        final Group group = isUser ? GROUP_USER_CARDS : GROUP_OPPONENT_CARDS;
        final User user = isUser ? mMatch.user : mMatch.opponent;

        Action end = Actions.run(new Runnable() {
            @Override
            public void run() {

                mDodged = false;
                mNoAmmo = false;

                if (isUser && Tools.isMultiplayer(mMatch.mode)) {

                    JsonObject json = new JsonObject();
                    json.set("type", MessageType.GAME.toString());
                    json.set("value", SpeedAction.getFromValue(pot).toString());
                    // data carries the slot index and card the exact card, so processRoomMessage
                    // can check the slot still holds it.
                    json.set("data", card.position);
                    json.set("card", card.toString());
                    sendMessage(json);

                } else {

                    processActionThrow(user, actor, group, pot, isUser);
                }
            }
        });

        actor.addAction(Actions.sequence(move, end));
    }

    /**
     * Returns the CPU throw time in seconds, lower meaning faster; harder levels draw from faster
     * ranges, and live and multiplayer matches use a fixed 0.2 s.
     */
    private float getOpponentThrowSpeed() {

        float speed;

        if (!Tools.isLiveMatch(mMatch) && !Tools.isMultiplayer(mMatch.mode)) {

            if (mMatch.isMaxDifficult()) {

                speed = MathUtils.random(0.18f, 0.23f);

            } else if (mMatch.isEasy()) {

                speed = MathUtils.random(0.29f, 0.4f);

            } else if (mMatch.isRegular()) {

                speed = MathUtils.random(0.27f, 0.34f);

            } else if (mMatch.isMedium()) {

                speed = MathUtils.random(0.25f, 0.3f);

            } else {

                speed = MathUtils.random(0.18f, 0.28f);

            }


        } else {

            speed = 0.2f;
        }

        return speed;
    }

    /**
     * Applies the rules after a card reaches a pile. If the end modal is up the throw is ignored.
     * A card that the pile does not accept, or that arrives while frozen, slides back with a miss
     * sound. Otherwise the actor joins the table group, the slot empties, the card goes on the
     * pile, and a winner ends the round or match.
     */
    private void processActionThrow(final User user, final SpineCard actor, Group group, final int pot, boolean isUser) {

        if (mIngameModal.isShowing()) {

            LogUtil.remark("processActionThrow avoided, another player finished the round first.");

        } else {

            LogUtil.i("----- processActionThrow ----- " + user + ", card: " + actor);

            // Releases checkQueue and the throw flags whether or not the card is accepted.
            mProcessingRoom = false;
            mThrowing = false;
            mThrowingOpponent = false;
            mFlagOppJoker = false;

            // Any card landing on a pile lowers the guns first.
            if (mShowingGuns) {

                hideGuns();

            }

            final Card card = (Card) actor.getUserObject();

            if (mMatch.isPlayableCard(card, pot) == -1 || mGameFreezed) {

                if (isUser) {
                    placeUserCardInOriginalPosition(actor, card);

                } else {
                    placeOppCardInOriginalPosition(actor, card);
                }

                LogUtil.i("----- REJECTED CARD: " + card + " -----");
                LogUtil.i("----- USER: " + user + " -----");

                playBulletMiss();

            } else {

                Actor deck = GROUP_TABLE.findActor("card_border_center_" + pot);
                // Snaps to the exact pile centre so the stacked cards line up.
                actor.setPosition(deck.getX() + deck.getWidth() / 2f, deck.getY() + deck.getHeight() / 2f);


                LogUtil.i("----- CARD WENT THROUGH FOR USER ----- " + user);

                Tools.playSound("card_effect_1");

                group.removeActor(actor);
                GROUP_TABLE_CARDS.addActor(actor);
                // Dropping the listeners keeps cards on the piles from being dragged.
                actor.clearListeners();

                int pos = card.position;

                Card currCard = user.cards.get(pos);

                // The slot is emptied only when it still holds this card, so a slot refilled in
                // the meantime is left alone.
                if (card.equals(currCard)) {

                    user.cards.removeIndex(pos);
                    user.cards.insert(pos, null);

                } else {

                    LogUtil.remark("AVOIDED GAME CRASHER");
                }

                if (pot == 1) {

                    mMatch.centerCardsOne.add(card);

                } else {

                    mMatch.centerCardsTwo.add(card);
                }

                User winner = mMatch.getWinner();

                if (winner != null) {

                    winner.wins++;
                    LogUtil.i(winner + "wins: " + winner.wins);
                    updateLevels();

                    // maxWins decides between ending the match and ending only the round.
                    if (winner.wins >= mMatch.maxWins) {

                        showEndOfMatch();

                    } else {

                        showEndOfRound();
                    }

                }

            }
        }
    }

    private void playBulletMiss() {

        // MathUtils.random(100) returns 0 to 100 inclusive, so the first sound plays on 50 of 101
        // values.
        if (MathUtils.random(100) < 50) {

            Tools.playSound("bullet_off");

        } else {

            Tools.playSound("bullet_off_2");

        }
    }

    private void updateLevels() {

        Label lblUser = GROUP_TABLE.findActor("level_user");
        Label lblOpp = GROUP_TABLE.findActor("level_opponent");

        lblUser.setText("" + mMatch.user.wins);
        lblOpp.setText("" + mMatch.opponent.wins);
    }

    /**
     * Makes one CPU decision. Within 500 ms of the last flip or throw, non-hard CPUs do nothing.
     * With guns up and settled, the CPU shoots the user unless the window is under 400 ms (hard)
     * or 750 ms (easy). Otherwise it often prefers a pick, or throws a playable card that is not
     * still moving.
     */
    private void playOpponent() {

        boolean forcePick = false;

        // Milliseconds since the last center flip or throw.
        long diff = System.currentTimeMillis() - mWindowTime;

        if (!mMatch.isHard() && diff < 500) {

            LogUtil.i("AVOID CPU PLAY, IT WAS TOO FAST");

        } else if (mShowingGuns && !mGameFreezed && mMatch.withShoot && !mOppGunsMoving) {

            // The CPU shoots the user

            if (mMatch.isHard() && diff < 400) {

                LogUtil.i("AVOID CPU PLAY IN HARD, IT WAS TOO FAST");

            } else if (mMatch.isEasy() && diff < 750) {

                LogUtil.remark("AVOID CPU GUNS!!!!, IT WAS TOO FAST");

            } else {

                LogUtil.i("DIFF: " + diff);
                final SpineActor shoot = GROUP_HUD.findActor("pistol_opponent");
                shootPistol(shoot, mMatch.user);
            }

        } else {


            int rnd = MathUtils.random(0, 100);
            int freePos = mMatch.opponent.countFreePositions();

            // random(0, 100) is inclusive, so 65 of 101 values force a pick, and only with at
            // least two free slots and a non-empty pot.
            if (rnd < 65 && freePos > 1 && mMatch.opponent.potCards.size > 0) {

                forcePick = true;
            }

            if (mMatch.opponent.canThrowCard(mMatch) && !forcePick) {

                Card card = mMatch.opponent.getCardToThrow(mMatch);

                if (card != null) {

                    SpineCard image = GROUP_OPPONENT_CARDS.findActor(card.toString());

                    // A card still flipping or arriving from a pick is left for the next decision.
                    if (!image.flipping && !image.picking) {

                        // The single-argument isPlayableCard returns the pile the card fits; 1
                        // throws on pile 1 and any other value on pile 2.
                        int pot = mMatch.isPlayableCard(card);

                        LogUtil.i("doPlayOpponent: card about to throw: " + card);

                        if (pot == 1) {

                            doPlayOpponent(SpeedAction.THROW_CARD_ONE, card);

                        } else {

                            doPlayOpponent(SpeedAction.THROW_CARD_TWO, card);
                        }

                    } else {

                        LogUtil.i("Card is still flipping or moving after pick, dont throw it");
                    }
                }


            } else {

                // The pick runs only with a free slot and a card in the pot.
                if (mMatch.opponent.getFirstFreePosition() > -1 && mMatch.opponent.potCards.size > 0) {

                    doPlayOpponent(SpeedAction.PICK_FROM_POT, null);
                }

            }
        }
    }

    /**
     * Freezes the game and resolves a shot at user. When the user is shot, an offline roll can
     * make the boss miss; otherwise hit marks and boss effects follow. When the opponent is shot,
     * a roll against the boss's dodge and the user's miss rate can fail offline. Misses unfreeze
     * through playDodge; hits run doShootAction after MAIN_DELAY.
     */
    private void shootPistol(final SpineActor actor, final User user) {

        // A second shot while frozen is ignored but still releases checkQueue.
        if (mGameFreezed) {

            LogUtil.i("GAME ALREADY FREEZED. IGNORE SHOT TO: " + user);
            mProcessingRoom = false;


        } else {
            mAutomaticMoves = 0;
            mGameFreezed = true;

            // Removes the shoot help's hand and overlay if they are up.
            hideHand();

            LogUtil.i("Shooting: " + user);

            if (user.isYou()) {

                // Shoot the user
                actor.setAnimation("shoot", false);
                Tools.playSound(mMatch.gameData.boss.gun.shootSound);

                // random(1, 100) < miss hits on miss - 1 values, e.g. miss 20 misses on rolls 1 to
                // 19, which is 19 out of 100.
                int rnd = MathUtils.random(1, 100);

                if (rnd < mMatch.gameData.boss.miss && !Tools.isMultiplayer(mMatch.mode)) {

                    // Miss the user
                    dodgeBullet(0.44f);

                    mNotificationsBar.show(Tools.getString("opponent_missed"));

                    mMatch.opponent.missed++;

                    return;
                }

                // A two-pistol boss fires its second pistol as well, adding a second mark and
                // shot.
                if (mMatch.isTwoPistolsBoss()) {

                    SpineActor actor2 = GROUP_HUD.findActor("pistol_opponent_2");
                    actor2.setAnimation("shoot", false);
                    Tools.playSound("shot");
                    addBullet("user");
                    mMatch.opponent.shots++;
                }

                addBullet("user");
                mMatch.opponent.shots++;
                mMatch.user.hit = true;

                // In the BOSS3 level a hit can decide the match outright.
                if (Tools.isMap(mMatch.mode)) {

                    Boss.Type type = mMatch.gameData.boss.type;

                    if (Boss.Type.BOSS3.equals(type)) {

                        User winner = mMatch.getWinner();

                        if (winner != null) {

                            playGrunt(0.35f);

                            showEndOfMatch();

                            return;
                        }

                    }
                }

                // BOSS4 picks the white flash or the blood at random; other bosses use whichever
                // delay they set, flash first, or only a grunt.
                if (Tools.isMap(mMatch.mode) && Boss.Type.BOSS4.equals(mMatch.gameData.boss.type)) {

                    if (MathUtils.random(0, 100) < 50) {

                        showWhiteEffect(mMatch.gameData.boss.flashDelay);

                    } else {

                        showBlood(mMatch.gameData.boss.bloodDelay);

                    }

                } else if (mMatch.gameData.boss.flashDelay > 0) {

                    showWhiteEffect(mMatch.gameData.boss.flashDelay);

                } else if (mMatch.gameData.boss.bloodDelay > 0) {

                    showBlood(mMatch.gameData.boss.bloodDelay);

                } else {

                    playGrunt(0.35f);

                }

            } else {

                // Shoot the opponent

                if (Tools.isMap(mMatch.mode) && MapIcon.COW.equals(mMatch.currentLevel.mapIcon)) {

                    // In the COW level the user gets one shot: after a hit or a miss, further
                    // shots are refused.
                    if (mMatch.user.shots >= 1 || mMatch.user.missed >= 1) {

                        noMoreAmmo();
                        return;
                    }
                }

                actor.setAnimation("shoot", false);
                Tools.playSound(Boss.Gun.PISTOL.shootSound);

                // Final so the miss and dodge branches below can read the same roll.
                final int rnd = MathUtils.random(1, 100);
                final int yourMiss = mMatch.getUserMissPercentage();

                // The roll fails against either the boss's dodge or the user's miss rate; in
                // multiplayer it has no effect and the shot always hits.
                if (rnd < mMatch.gameData.boss.dodge || rnd < yourMiss) {

                    if (!Tools.isMultiplayer(mMatch.mode)) {

                        // MISSED OR DODGED BULLET
                        dodgeBullet(0.30f);

                        // The dodge check comes first, so a roll under both values counts as a
                        // dodge.
                        if (rnd < mMatch.gameData.boss.dodge) {

                            mNotificationsBar.show(Tools.getString("opponent_dodge"));
                            mMatch.opponent.dodged++;

                        } else {

                            mNotificationsBar.show(Tools.getString("user_missed"));
                            mMatch.user.missed++;
                            showMissHelp();
                        }

                        return;
                    }
                }

                // addBullet reads user.shots before it is increased, so the first mark lands in
                // position 0.
                addBullet("opponent");
                mMatch.user.shots++;

                // Map achievements fire when the hit count equals each achievement's value.
                if (Tools.isMap(mMatch.mode) && mMatch.user.shots == AchievementManager.Achievement.SHOOTER.value) {

                    Tools.saveAchievement(AchievementManager.Achievement.SHOOTER);
                }

                if (Tools.isMap(mMatch.mode) && mMatch.user.shots == AchievementManager.Achievement.SHOOTER_EXPERT.value) {

                    Tools.saveAchievement(AchievementManager.Achievement.SHOOTER_EXPERT);
                }

                if (Tools.isMap(mMatch.mode)) {

                    Boss.Type type = mMatch.gameData.boss.type;

                    if (Boss.Type.BOSS3.equals(type)) {

                        User winner = mMatch.getWinner();

                        if (winner != null) {

                            playGrunt(0.35f);

                            showEndOfMatch();

                            return;
                        }

                    }
                }

                playGrunt(0.3f);

            }

            // Runs after MAIN_DELAY so the shot animation and sound play before the piles move.
            Action end = Actions.run(new Runnable() {
                @Override
                public void run() {

                    doShootAction(user);

                }
            });

            mStage.addAction(Actions.sequence(Actions.delay(MAIN_DELAY, end)));

        }

    }

    /**
     * Shown once ever: the preference is saved before showing, and mShowingHelp stops guns and CPU
     * play while it is open.
     */
    private void showMissHelp() {

        boolean shown = Tools.getPreferenceBool("prefs_help_missed", false);

        if (!shown) {

            final GenericModal modal = new GenericModal(mStage, GROUP_HUD);
            modal.setCancelable(false);
            Tools.savePreference("prefs_help_missed", true);
            mShowingHelp = true;

            modal.positiveCallback = new Callback<Object>() {

                @Override
                public void onCallback(Object pCallbackValue) {

                    modal.close();
                    mShowingHelp = false;
                }
            };

            Tools.playSound("achievement_alert_1");
            modal.show(Tools.getString("modal_help_missed_title"), Tools.getString("modal_help_missed_body"), Tools.getString("ok"));

        }

    }

    /**
     * Plays an empty-gun sound, then after 0.4 s unfreezes and lowers the guns; mNoAmmo keeps them
     * down until the next throw or deal.
     */
    private void noMoreAmmo() {

        Tools.playSound("no_ammo");
        mNotificationsBar.show(Tools.getString("no_more_bullets"));

        Action end = Actions.run(new Runnable() {
            @Override
            public void run() {

                mGameFreezed = false;
                hideGuns();

            }
        });

        mStage.addAction(Actions.sequence(Actions.delay(0.4f, end)));
        mNoAmmo = true;

    }

    /**
     * Unfreezes after speed seconds through playDodge; mDodged keeps the guns down for the same
     * pair.
     */
    private void dodgeBullet(float speed) {

        LogUtil.i("dodgeBullet");

        playDodge(speed);
        mDodged = true;
    }

    /**
     * Adds a hit mark to the frame of the hit player, where name is "user" or "opponent". Marks
     * run in rows of seven: shots 0 to 6 fill row one, 7 to 13 row two, 14 and more row three;
     * e.g. shots 9 is the third mark of row two. In a live match the opponent's marks grow left
     * and up to match the turned frame.
     */
    private void addBullet(String name) {

        LogUtil.i("addBullet: " + name);

        Actor frame = GROUP_TABLE.findActor("frame_" + name);
        boolean isUser = "user".equals(name);

        boolean inverted = Tools.isLiveMatch(mMatch) && !isUser;

        String blood = inverted ? "shot_blood_inv" : "shot_blood";


        Image bullet = new Image(AssetsHandler.getInstance().findRegion(blood));
        // The count comes from the shooter: marks on the user's frame show the opponent's hits.
        User user = isUser ? mMatch.opponent : mMatch.user;

        float initX = frame.getX() + Tools.getScreenPixels(35);
        float initY = frame.getY() + frame.getHeight() - bullet.getHeight() - Tools.getScreenPixels(25);

        if (inverted) {

            initX = frame.getX() - Tools.getScreenPixels(55);
            initY = frame.getY() - frame.getHeight() + Tools.getScreenPixels(25);
        }

        int shots = user.shots;

        // Each row moves one mark height plus 10 px away from the first row.
        if (user.shots >= 14) {

            float sumY = bullet.getHeight() * 2 + Tools.getScreenPixels(10) * 2;

            if (inverted) {

                initY += sumY;

            } else {

                initY -= sumY;
            }

            shots = user.shots - 14;

        } else if (user.shots >= 7) {

            float sumY = bullet.getHeight() + Tools.getScreenPixels(10);

            if (inverted) {

                initY += sumY;

            } else {

                initY -= sumY;
            }

            shots = user.shots - 7;
        }

        // Each mark sits one mark width plus 5 px from the previous.
        float sumX = (bullet.getWidth() + Tools.getScreenPixels(5)) * shots;


        if (inverted) {

            bullet.setPosition(initX - sumX, initY);

        } else {

            bullet.setPosition(initX + sumX, initY);

        }


        if ("user".equals(name)) {

            GROUP_BULLETS_USER.addActor(bullet);

        } else {

            GROUP_BULLETS_OPPONENT.addActor(bullet);
        }

    }

    /**
     * Fades the blood overlay in at once, holds it delay seconds, then fades it out over delay
     * seconds; skipped in live matches. The INDIAN boss waits 0.35 s before the blood shows.
     */
    public void showBlood(float delay) {

        if (!Tools.isLiveMatch(mMatch)) {

            boolean isIndian = Boss.Type.INDIAN.equals(mMatch.gameData.boss.type);
            float wait = 0;
            float gruntSpeed = 0.35f;


            if (isIndian) {

                wait = 0.35f;

            }

            playGrunt(gruntSpeed);

            // Cleared first so a new hit restarts the fade instead of stacking on the old one.
            mBlood.clearActions();
            mBlood.addAction(Actions.sequence(Actions.delay(wait), Actions.fadeIn(0f), Actions.delay(delay), Actions.fadeOut(delay)));

        }
    }

    /**
     * Plays one of seven grunt sounds after delay seconds.
     */
    private void playGrunt(float delay) {

        Action end = Actions.run(new Runnable() {
            @Override
            public void run() {

                int rnd = MathUtils.random(1, 7);
                Tools.playSound("grunt_" + rnd);

            }
        });

        mStage.addAction(Actions.sequence(Actions.delay(delay, end)));
    }


    /**
     * After delay seconds, unfreezes, plays the miss sound and lowers the guns.
     */
    private void playDodge(float delay) {

        Action end = Actions.run(new Runnable() {
            @Override
            public void run() {

                mGameFreezed = false;
                Tools.playSound("bullet_off_2");
                hideGuns();
            }
        });

        mStage.addAction(Actions.sequence(Actions.delay(delay, end)));
    }

    /**
     * Flashes the white layer in over 0.1 s, holds it delay seconds, then fades it over 6 s.
     */
    private void showWhiteEffect(float delay) {

        Tools.playSound("stunned");
        mWhiteEffect.clearActions();
        mWhiteEffect.addAction(Actions.sequence(Actions.fadeIn(0.1f), Actions.delay(delay), Actions.fadeOut(6f)));
    }


    /**
     * Turns a CPU decision into the same throw or pick the other paths use.
     */
    private synchronized void doPlayOpponent(SpeedAction action, Card card) {

        LogUtil.i("doPlayOpponent");
        LogUtil.i("Action: " + action);

        switch (action) {

            case THROW_CARD_ONE:

                SpineCard image = GROUP_OPPONENT_CARDS.findActor(card.toString());
                doActionThrow(1, image, false);
                break;

            case THROW_CARD_TWO:
                SpineCard image2 = GROUP_OPPONENT_CARDS.findActor(card.toString());
                doActionThrow(2, image2, false);
                break;

            case PICK_FROM_POT:

                // The top of the pot is its last element; the pick goes to the first free slot.
                Card potCard = mMatch.opponent.potCards.peek();
                doPickupActionOpponent(potCard, mMatch.opponent.getFirstFreePosition());
                break;

        }
    }

    /**
     * Shown only when no in-game modal is up; OK starts a new round, and the second button has no
     * action.
     */
    private void showEndOfRound() {

        if (!mIngameModal.isShowing()) {

            LogUtil.remark("end of round");

            mIngameModal.positiveCallback = new Callback<Object>() {


                @Override
                public void onCallback(Object pCallbackValue) {


                    mIngameModal.close();
                    clearCenterCards();
                    newRound();
                }
            };

            mIngameModal.negativeCallback = new Callback<Object>() {
                @Override
                public void onCallback(Object pCallbackValue) {


                }
            };

            mIngameModal.show(mMatch, IngameModal.Type.END_OF_ROUND, Tools.getString("ok"), null);
        }

    }

    /**
     * Returns at once when the end-of-round modal is up. Otherwise it checks for a rank change,
     * updates rankings, and shows the end-of-match modal: after an abandonment or in map mode with
     * only Exit, else with Rematch and Exit. In multiplayer, Exit tells the opponent the rematch
     * is cancelled unless the match was too short.
     */
    private void showEndOfMatch() {

        if (mIngameModal.isEndOfRoundShowing()) {

            LogUtil.remark("showEndOfMatch! Already showing. Exit.");

        } else {

            LogUtil.remark("end of match");

            // Runs before updateRankings so the rank is compared against the points before this
            // win.
            checkLevelUp();
            RankingUtils.updateRankings(mMatch);

            if (mMatch.userAbandoned || mMatch.opponentAbandoned || Tools.isMap(mMatch.mode)) {

                mIngameModal.negativeCallback = null;

                mIngameModal.positiveCallback = new Callback<Object>() {


                    @Override
                    public void onCallback(Object pCallbackValue) {

                        closeScreen();
                    }
                };

                mIngameModal.show(mMatch, IngameModal.Type.END_OF_MATCH, Tools.getString("exit"), null);

            } else {

                mIngameModal.positiveCallback = new Callback<Object>() {


                    @Override
                    public void onCallback(Object pCallbackValue) {

                        clearCenterCards();
                        mIngameModal.close();
                        newMatch();

                    }
                };

                mIngameModal.negativeCallback = new Callback<Object>() {
                    @Override
                    public void onCallback(Object pCallbackValue) {

                        if (Tools.isMultiplayer(mMatch.mode) && !mMatch.isMatchTooShort()) {

                            JsonObject json = new JsonObject();
                            json.set("type", MessageType.CONNECTION.toString());
                            json.set("value", ConnectionType.REMATCH_CANCELLED.toString());
                            sendMessage(json);

                        }

                        closeScreen();
                    }
                };

                mIngameModal.show(mMatch, IngameModal.Type.END_OF_MATCH, Tools.getString("rematch"), Tools.getString("exit"));
            }
        }
    }

    private void checkLevelUp() {

        User winner = mMatch.getWinner();

        // Only a winning user in multiplayer or map mode can move up a rank.
        if (mMatch.user.equals(winner) && (Tools.isMultiplayer(mMatch.mode) || Tools.isMap(mMatch.mode))) {

            Rank currentRank = RankUtils.getRankByPoints(mMatch.user.profile.getTotalPoints());

            // The points after this win; e.g. 95 points plus a 10-point win gives 105, and a
            // different rank at 105 shows the next-level notice.
            int nextPoints = RankingUtils.getWinnerPoints(mMatch) + mMatch.user.profile.getTotalPoints();

            Rank nextRank = RankUtils.getRankByPoints(nextPoints);

            if (!currentRank.equals(nextRank)) {

                LogUtil.i("NEXT LEVEL");
                mNotificationsBar.show(Tools.getString("next_level", nextRank.level));

            }

        }

    }


    private void clearCenterCards() {


    }


    /**
     * Each frame: acts and draws the stage, then runs the mode-specific checks (network and timers
     * in multiplayer, CPU play offline), then the shared ones for shooting, help, center cards,
     * countdown, queues and ambient sound.
     */
    public void render(float delta) {

        if (!mBlock) {

            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            mStage.act(delta);
            mStage.draw();

            if (Tools.isMultiplayer(mMatch.mode)) {

                checkOpponentInPlaying(delta);
                checkDealingCards(delta);
                checkConnection(delta);
                checkTimer(delta);

            } else {

                checkOpponent(delta);
            }

            // Runs after act, so the checks see the state left by this frame's finished actions.
            checkShoot(delta);
            checkHelps(delta);
            checkTableCards(delta);
            checkDiscardTimer(delta);
            checkQueue();
            checkPickupQueue();
            checkSounds(delta);

            super.render(delta);
        }
    }

    /**
     * Plays an ambient sound at random intervals while the guns are down, music is on and no
     * in-game modal is up.
     */
    private void checkSounds(float delta) {

        if (!mShowingGuns && SoundsPlayer.getInstance().isMusicOn() && !mIngameModal.isShowing()) {

            if (mDeltaSounds > mSfxDelay) {

                mDeltaSounds = 0;

                mSfxDelay = getRandomNumberSfx();

                playRandomSfx();

            } else {

                mDeltaSounds += delta;
            }

        }

    }

    /**
     * Returns the next ambient delay, a random value between 10 and 17 seconds.
     */
    private float getRandomNumberSfx() {


        float rnd = MathUtils.random(10f, 17f);
        String name = "gp_fx_" + rnd;

        if (name.equals(mCurrentFx)) {

            rnd = getRandomNumberSfx();
        }

        return rnd;
    }

    /**
     * Picks one of 16 ambient sounds and keeps its name so closeScreen and showGuns can stop it.
     */
    private void playRandomSfx() {

        int sfxRnd = MathUtils.random(1, 16);
        mCurrentFx = "gp_fx_" + sfxRnd;
        Tools.playSound(mCurrentFx);
    }

    /**
     * Once a second: a service error flag opens the error modal; otherwise the connection-lost bar
     * is shown while disconnected and closed on reconnect.
     */
    private void checkConnection(float delta) {


        if (deltaSumLatency >= 1) {

            if (LocalCache.ERROR_SHOT) {

                showErrorModal();
                LocalCache.ERROR_SHOT = false;


            } else {

                deltaSumLatency = 0;

                if (JedisService.isShotConnected()) {

                    if (mNotificationsBar.isShowing()) {

                        // Only the connection-lost notice is closed, so other notifications stay
                        // up.
                        boolean isNotibarDisconnected = mNotificationsBar.getText().equals(Tools.getString("connection_lost"));

                        if (isNotibarDisconnected) {

                            mNotificationsBar.close();
                        }

                    }


                } else {

                    mNotificationsBar.fixedShow(Tools.getString("connection_lost"));

                }
            }


        } else {

            deltaSumLatency += delta;
        }


    }

    /**
     * The only button closes the modal and leaves the screen.
     */
    private void showErrorModal() {

        mGenericModal.positiveCallback = new Callback<Object>() {


            @Override
            public void onCallback(Object pCallbackValue) {

                mGenericModal.close();
                closeScreen();
            }
        };

        mGenericModal.negativeCallback = null;


        mGenericModal.show(

                Tools.getString("modal_error_title"),
                Tools.getString("modal_error_body"),
                Tools.getString("ok"));

    }

    /**
     * Every second, while no countdown, freeze, wait, modal, pick, flip or guns are active and
     * pile one's top is not a joker, advances the help counters.
     */
    private void checkHelps(float delta) {

        if (mTimerDiscard <= 0 && !mGameFreezed && !mWaitingCards && !mIngameModal.isShowing() && mProcessedOpponentPlaying && !mPickingUser && !mFlippingUser && !mFlippingOpponent && !mPickingOpponent && !mShowingGuns && (mMatch.centerCardsOne.size <= 0 || !mMatch.centerCardsOne.peek().isJoker())) {

            if (mDeltaHelp > MAIN_DELAY * 2f) {

                mDeltaHelp = 0;
                doCheckHelp();

            } else {

                mDeltaHelp += delta;
            }
        }

    }

    /**
     * Adds one tick to each help counter; at MAX_DUMB it alerts a playable card of the user and,
     * in a live match, of the opponent.
     */
    private void doCheckHelp() {


        mInactiveDumb++;

        if (!mMatch.isPlayerFreezed(mMatch.user) && mInactiveDumb == MAX_DUMB) {

            // While the user drags, this tick ends here and the opponent's check is skipped.
            if (mDragging) {
                return;
            }

            // Check if user has a playable card to put on the table

            mInactiveDumb = 0;
            // getPlayableCard returns null when no card fits either pile.
            Card playableCard = mMatch.user.getPlayableCard(mMatch);

            if (playableCard != null) {
                final SpineCard actor = GROUP_USER_CARDS.findActor(playableCard.toString());
                actor.alert();

            } else if (mMatch.user.hasPickableSpot()) {

                // CHECK HELP TO PICKUP

            }
        }

        mInactiveDumbOpponent++;


        // The opponent's help only applies when the opponent plays on this device.
        if (Tools.isLiveMatch(mMatch) && !mMatch.isPlayerFreezed(mMatch.opponent) && mInactiveDumbOpponent == MAX_DUMB && !mDraggingOpp) {

            mInactiveDumbOpponent = 0;
            Card playableCard = mMatch.opponent.getPlayableCard(mMatch);

            if (playableCard != null) {
                final SpineCard actor = GROUP_OPPONENT_CARDS.findActor(playableCard.toString());
                actor.alert();

            } else if (mMatch.opponent.hasPickableSpot()) {

                // CHECK HELP TO PICKUP
            }

        }

    }


    /**
     * Once a second in multiplayer, with no modal and guns down, counts how long each side has
     * been able to play while the other could not, then applies the limits in processTimers.
     */
    private void checkTimer(float delta) {

        if (Tools.isMultiplayer(mMatch.mode) && !mIngameModal.isShowing() && !mShowingGuns) {

            if (deltaSumTimer >= 1) {

                deltaSumTimer = 0;

                // From 20 s the label shows the seconds left of 30, e.g. a delay of 25 shows 5.
                if (mMatch.isPlayerFreezed(mMatch.user) && !mMatch.isPlayerFreezed(mMatch.opponent)) {

                    ++mOpponentDelay;

                    LogUtil.i("Opponent delay: " + mOpponentDelay);

                    if (mOpponentDelay < MAX_TIMEOUT_OPP_ARRIVAL) {

                        mLblOpponentTimer.setText("");

                    } else {

                        int diff = MAX_WAITING_TIME - mOpponentDelay;

                        if (diff >= 0) {

                            mLblOpponentTimer.setText("" + diff);
                        }

                    }

                }

                // The user's delay only grows while the user can play and the opponent cannot.
                if (!mMatch.isPlayerFreezed(mMatch.user) && mMatch.isPlayerFreezed(mMatch.opponent)) {

                    ++mUserDelay;
                }

                processTimers();


            } else {

                deltaSumTimer += delta;
            }
        }

    }

    /**
     * The user stalling over 10 s gets a forced move; the opponent stalling over 30 s ends the
     * match and sends ENDED_LOST.
     */
    private void processTimers() {

        if (mUserDelay > MAX_WAITING_TIME / 3) {

            LogUtil.i("FORCING USER TO PLAY.");

            doAutomaticMove();
        }

        if (mOpponentDelay > MAX_WAITING_TIME) {

            LogUtil.i("Opponent Left");

            mMatch.opponentAbandoned = true;

            JsonObject json = new JsonObject();
            json.set("type", MessageType.CONNECTION.toString());
            json.set("value", ConnectionType.ENDED_LOST.toString());
            sendMessage(json);

            showEndOfMatch();
        }
    }

    /**
     * Plays one move for the user: throw a playable card, or pick from the pot. The third forced
     * move shows a warning; the fourth instead ends the match as abandoned by the user and sends
     * ENDED_WIN to the opponent.
     */
    private void doAutomaticMove() {

        ++mAutomaticMoves;

        LogUtil.i("doAutomaticMove, total: " + mAutomaticMoves);

        mUserDelay = 0;

        if (mAutomaticMoves == 3) {

            mNotificationsBar.show(Tools.getString("automatic_responses_warning"));

        }

        if (mAutomaticMoves == MAX_AUTOMATIC) {

            mMatch.userAbandoned = true;

            JsonObject json = new JsonObject();
            json.set("type", MessageType.CONNECTION.toString());
            json.set("value", ConnectionType.ENDED_WIN.toString());
            sendMessage(json);

            showEndOfMatch();

        } else {

            // doActionThrow then sends the throw to the room as for a manual throw.
            if (mMatch.user.canThrowCard(mMatch)) {

                Card card = mMatch.user.getPlayableCard(mMatch);

                if (card != null) {

                    int pot = mMatch.isPlayableCard(card);
                    SpineCard image = GROUP_USER_CARDS.findActor(card.toString());
                    doActionThrow(pot, image, true);
                }


            } else {

                if (mMatch.user.getFirstFreePosition() > -1 && mMatch.user.potCards.size > 0) {

                    pickupActionUser();
                }
            }
        }

    }

    /**
     * Once the first 0.2 s have passed, checks the piles for a shooting pair on every frame.
     */
    private void checkShoot(float delta) {

        if (mMatch.withShoot) {

            if (mShootTimer > 0.2f) {

                updateShoot();

            } else {

                mShootTimer += delta;
            }
        }
    }

    /**
     * Raises the guns when the two pile tops match in rank, or are both hearts against the BOSS3
     * boss, and lowers them when the pair stops matching. It does nothing while frozen, during
     * modals, flips, deals or help, and after a dodge or refused shot. The return value tells
     * whether shooting is possible.
     */
    private boolean updateShoot() {

        boolean shooting;

        if (mGameFreezed || mIngameModal.isShowing() || mFlippingCenter || mDealingCenterCards || mDodged || mNoAmmo || mShowingHelp) {

            shooting = false;

        } else {

            if (mMatch.centerCardsOne.size != 0 && mMatch.centerCardsTwo.size != 0) {

                // A joker on either pile never allows shooting.
                if (mMatch.centerCardsOne.peek().isJoker() || mMatch.centerCardsTwo.peek().isJoker()) {

                    shooting = false;

                } else {

                    Card cardOne = mMatch.centerCardsOne.peek();
                    Card cardTwo = mMatch.centerCardsTwo.peek();

                    boolean sameRank = cardOne.getRank().equals(cardTwo.getRank());
                    boolean hearts;
                    boolean shooterBoss = Boss.Type.BOSS3.equals(mMatch.gameData.boss.type);

                    hearts = CardSuit.HEARTS.equals(cardOne.getSuit()) && CardSuit.HEARTS.equals(cardTwo.getSuit());

                    if (sameRank || (shooterBoss && hearts)) {

                        if (!mShowingGuns) {

                            // The first shooting pair ever shows the help instead of the guns; the
                            // help raises the guns when closed.
                            boolean shown = Tools.getPreferenceBool("prefs_help_show_gun", false);

                            if (!shown && mMatch.withShoot) {

                                showShootHelp();

                            } else {

                                showGuns();
                            }

                        }


                        shooting = true;

                    } else {

                        if (mShowingGuns) {

                            hideGuns();
                        }

                        shooting = false;
                    }

                }

            } else {

                shooting = false;
            }
        }

        return shooting;
    }

    /**
     * Shown once ever; mShowingHelp blocks shooting and CPU play until the user closes it, which
     * then shows the pointing hand and the guns.
     */
    private void showShootHelp() {

        final GenericModal modal = new GenericModal(mStage, GROUP_HUD);
        modal.setCancelable(false);
        Tools.savePreference("prefs_help_show_gun", true);
        mShowingHelp = true;

        modal.positiveCallback = new Callback<Object>() {

            @Override
            public void onCallback(Object pCallbackValue) {

                modal.close();
                mShowingHelp = false;
                showHand();
                showGuns();
            }
        };

        Tools.playSound("achievement_alert_1");
        modal.show(Tools.getString("modal_show_guns_title"), Tools.getString("modal_show_guns_body"), Tools.getString("ok"));

    }

    /**
     * Takes down the shoot help's hand and dark layer, when showHand has put them up.
     */
    private void hideHand() {

        // hideGuns and shootPistol call this each time, so it returns when the hand is not up.
        if (!mShowingHand) {
            return;
        }
        mShowingHand = false;

        SpineActor hand = mStage.getRoot().findActor("hand_spine");
        Actor over = mStage.getRoot().findActor("over_actor");

        mNotificationsBar.close();

        hand.dispose();
        hand.remove();

        over.remove();

    }

    /**
     * Puts a fixed notice, a dark layer and an animated hand over the table; GROUP_HUD is then
     * brought to the front so the pistols draw above the dark layer.
     */
    private void showHand() {

        mNotificationsBar.fixedShow(Tools.getString("help_shoot"));
        mShowingHand = true;


        SpineActor handSpine = new SpineActor("gfx/spine/hand-truco.json", "hand-1", Tools.getScreenPixels(0.6f), true, new TextureAtlas[]{
                AssetsHandler.getInstance().getTextureAtlas("commons.atlas")
        });

        handSpine.setName("hand_spine");

        float x = (mStage.getWidth() / 2) - mPistolWidthUser / 2 - Tools.getScreenPixels(140);

        handSpine.setPosition(x, mPistolHeightUser / 2 - Tools.getScreenPixels(100));


        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));
        overlayerActor.setName("over_actor");

        mStage.addActor(overlayerActor);
        mStage.addActor(handSpine);

        GROUP_HUD.toFront();
        mNotificationsBar.toFront();
    }

    /**
     * Slides the pistols in once per shooting pair: the user's at the user's draw speed, the
     * opponent's at the opponent's or the boss's. mOppGunsMoving stays true until the opponent
     * pistol arrives, which keeps the CPU from shooting early.
     */
    private void showGuns() {

        if (!mShowingGuns) {

            LogUtil.i("showGuns");

            mShowingGuns = true;

            // Ambient sound stops so the reload sound is heard.
            Tools.stopSound(mCurrentFx);

            if (mMatch.isShotgunBoss()) {

                Tools.playSound("reload_shotgun");

            } else {

                Tools.playSound("reload");
            }

            // x is the user's pistol spot right of centre; x2 is the second boss pistol's spot
            // left of it.
            float x = (mStage.getWidth() / 2) + mPistolWidthUser / 2 + Tools.getScreenPixels(60);
            float x2 = (mStage.getWidth() / 2) - mPistolWidthUser / 2 - Tools.getScreenPixels(100);

            Actor shoot = GROUP_HUD.findActor("pistol_user");

            float speed = mMatch.user.profile.getDrawSpeed(mMatch.mode);

            shoot.addAction(Actions.moveTo(x, mPistolHeightUser / 2 - Tools.getScreenPixels(100), speed));

            Actor shootOpp = GROUP_HUD.findActor("pistol_opponent");
            float y = mStage.getHeight() - mPistolHeightOpp / 2 + Tools.getScreenPixels(100);


            // The ARCH weapon is placed 50 px further left and 140 px higher.
            switch (mMatch.gameData.boss.gun){


                case ARCH:
                    x -= Tools.getScreenPixels(50);
                    y += Tools.getScreenPixels(140);
                    break;
            }



            float speedOpp;

            // In multiplayer the opponent's own draw speed is used; offline the boss's.
            if (Tools.isMultiplayer(mMatch.mode)) {

                speedOpp = mMatch.opponent.profile.getDrawSpeed(mMatch.mode);

            } else {

                speedOpp = mMatch.gameData.boss.drawSpeed;
            }

            // In a live match the opponent's pistol comes in left of centre instead.
            if (Tools.isLiveMatch(mMatch.mode)) {

                x = (mStage.getWidth() / 2) - mPistolWidthUser / 2 - Tools.getScreenPixels(60);

            }

            mOppGunsMoving = true;
            Action end = Actions.run(new Runnable() {
                @Override
                public void run() {

                    mOppGunsMoving = false;
                }
            });

            shootOpp.addAction(Actions.sequence(Actions.moveTo(x, y, speedOpp), end));


            if (mMatch.isTwoPistolsBoss()) {

                Actor shootOpp2 = GROUP_HUD.findActor("pistol_opponent_2");

                shootOpp2.addAction(Actions.moveTo(x2, mStage.getHeight() - mPistolHeightOpp / 2 + Tools.getScreenPixels(100), speedOpp));
            }
        }


    }

    /**
     * Slides every pistol back off screen over 0.2 s and resets the opponent's animation to
     * static; only when shooting is enabled.
     */
    private void hideGuns() {

        LogUtil.i("hideGuns");

        hideHand();

        if (mMatch.withShoot) {


            Actor shoot = GROUP_HUD.findActor("pistol_user");
            shoot.clearActions();

            // The user pistol keeps an x above 0 at every position this class gives it, so with
            // shooting enabled the parking below always runs.
            if (shoot.getX() > 0) {

                mShowingGuns = true;
            }


            if (mShowingGuns) {

                mShowingGuns = false;

                float x = (mStage.getWidth() / 2) + mPistolWidthUser / 2 + Tools.getScreenPixels(60);
                float x2 = (mStage.getWidth() / 2) - mPistolWidthUser / 2 - Tools.getScreenPixels(100);

                shoot.addAction(Actions.moveTo(x, -mPistolHeightUser, 0.2f));


                Actor shootOpp = GROUP_HUD.findActor("pistol_opponent");
                shootOpp.clearActions();
                ((SpineActor) shootOpp).setAnimation("static", false);

                shootOpp.addAction(Actions.moveTo(x, mStage.getHeight() + mPistolHeightOpp + Tools.getScreenPixels(50), 0.2f));

                Actor shootOpp2 = GROUP_HUD.findActor("pistol_opponent_2");
                shootOpp2.clearActions();
                shootOpp2.addAction(Actions.moveTo(x2, mStage.getHeight() + mPistolHeightOpp + Tools.getScreenPixels(50), 0.2f));


            }
        }

    }

    /**
     * Each frame, if a pick is queued, posts a runnable that removes it and applies it; picks are
     * not held back by mProcessingRoom.
     */
    private void checkPickupQueue() {

        try {

            final JsonValue json = roomPickupQueue.peek();

            if (json != null) {

                final JsonObject obj = json.asObject();
                SpeedAction action = SpeedAction.valueOf(obj.get("value").asString());
                final String from = obj.get("from").asString();

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        roomPickupQueue.remove(json);
                        processRoomMessage(from, obj);
                    }
                });

            }

        } catch (Exception ex) {

            LogUtil.i(ex);
        }

    }

    /**
     * While no room action is in progress, posts a runnable that takes the oldest queued action,
     * if any, and applies it; one action per frame.
     */
    private void checkQueue() {

        if (!mProcessingRoom) {

            try {

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {


                        final JsonValue json = roomQueue.peek();

                        if (json != null) {

                            final JsonObject obj = json.asObject();
                            roomQueue.remove(json);

                            String from = obj.get("from").asString();

                            processRoomMessage(from, json.asObject());
                        }

                    }
                });


            } catch (Exception ex) {

                LogUtil.i(ex);
            }
        }

    }

    /**
     * While a countdown runs, lowers it once a second with a warning sound; raised guns end it at
     * 0. With no countdown, the accumulator stays at 0 so the next countdown starts a full second.
     */
    private void checkDiscardTimer(float delta) {

        if (mTimerDiscard >= 0) {

            if (mDeltaTimer > 1) {

                mDeltaTimer = 0;
                --mTimerDiscard;

                if (mShowingGuns) {

                    mTimerDiscard = 0;
                    updateTimerDiscard();

                } else {

                    Tools.playSound("time_warn");
                    updateTimerDiscard();
                }

            } else {

                mDeltaTimer += delta;
            }


        } else {

            mDeltaTimer = 0;
        }

    }

    /**
     * Offline and outside live matches, runs the CPU when nothing blocks it: after each
     * mCpuPlayDelay it makes a decision and rolls a new delay.
     */
    private void checkOpponent(float delta) {

        if (!Tools.isLiveMatch(mMatch) && !mBlock && !mShowingHand && !mShowingHelp && !mGameFreezed && !mDealingCenterCards && !mFlippingCenter && !mFlagOppJoker && !mDealingCenterCards && !mIngameModal.isShowing() && !mGenericModal.isShowing()) {

            checkForkOpponent(delta);

            if (mDeltaPlay > mCpuPlayDelay) {

                mDeltaPlay = 0;
                playOpponent();
                // Each decision rolls a fresh wait from the difficulty's range.
                mCpuPlayDelay = getRandomPlay();

            } else {

                mDeltaPlay += delta;
            }

        }
    }

    /**
     * Returns the seconds before the next CPU decision; harder levels draw from shorter ranges.
     */
    private float getRandomPlay() {

        float random;

        switch (mMatch.gameData.difficulty) {

            case EASY:
                random = MathUtils.random(0.7f, 1.8f);
                break;

            case REGULAR:
                random = MathUtils.random(0.6f, 1.45f);
                break;

            case MEDIUM:
                random = MathUtils.random(0.4f, 1.2f);
                break;

            case HARD:
                random = MathUtils.random(0.35f, 0.9f);
                break;

            default:
                random = MathUtils.random(0.6f, 1.5f);
                break;
        }

        return random;
    }

    /**
     * For the OldMcVay boss, also picks from the pot every 0.1 s while no throw or pick is in
     * progress, so its slots refill almost at once.
     */
    private void checkForkOpponent(float delta) {

        if (!mThrowingOpponent && !mPickingOpponent && mMatch.isOldMcVay()) {

            if (mDeltaPlay2 > 0.1f) {

                mDeltaPlay2 = 0;

                if (mMatch.opponent.getFirstFreePosition() > -1 && mMatch.opponent.potCards.size > 0) {

                    doPlayOpponent(SpeedAction.PICK_FROM_POT, null);
                }

            } else {

                mDeltaPlay2 += delta;
            }

        }
    }

    /**
     * Once a second, when nothing else is moving and the player is offline or the host, checks
     * whether both players are stuck and new center cards are needed.
     */
    private void checkTableCards(float delta) {

        if (mTimerDiscard <= 0 && !mGameFreezed && !mDealingCenterCards && !mFlippingCenter && ((mMatch.iAmHost && Tools.isMultiplayer(mMatch.mode)) || !Tools.isMultiplayer(mMatch.mode)) && !mWaitingCards && !mIngameModal.isShowing() && mProcessedOpponentPlaying && !mPickingUser && !mFlippingUser && !mFlippingOpponent && !mPickingOpponent && !mShowingGuns && (mMatch.centerCardsOne.size <= 0 || !mMatch.centerCardsOne.peek().isJoker())) {

            if (mDeltaDiscard > 1f) {

                mDeltaDiscard = 0;
                doTableAction();

            } else {

                mDeltaDiscard += delta;
            }

        }

    }

    /**
     * Every 0.5 s during a multiplayer deal: the non-host waits until six deal messages are
     * cached, the host until CARDS_OK arrives, then the deal is applied.
     */
    private void checkDealingCards(float delta) {

        if (mUpdatingDealing) {

            if (deltaSumDealing >= MAIN_DELAY) {

                deltaSumDealing = 0;

                // Six is the number of messages the host sends in dealMultiplayerCards.
                if (!mMatch.iAmHost) {

                    int min = 6;

                    if (mLocalCardsCache.size < min) {

                        LogUtil.i("mLocalCardsCache size is: " + mLocalCardsCache.size);
                        return;
                    }

                } else {

                    if (mWaitingCards) {

                        return;
                    }

                }

                processMultiplayerCards();

            } else {

                deltaSumDealing += delta;
            }
        }
    }

    /**
     * On the non-host, rebuilds every card list from the cached messages, taking each card out of
     * the deck singleton, then sends CARDS_OK. On both sides it then stops the timeout, closes the
     * loading modal and animates the deal.
     */
    private void processMultiplayerCards() {

        LogUtil.i("processMultiplayerCards");

        if (!mMatch.iAmHost) {

            for (JsonValue value : mLocalCardsCache) {

                LogUtil.i("Processing: " + value);

                JsonObject json = value.asObject();
                MessageType type = MessageType.valueOf(json.get("type").asString());
                JsonArray arr = json.get("value").asArray();
                String player = json.get("player").asString();

                Array<Card> cards = new Array<Card>();

                for (JsonValue val : arr) {

                    // Each entry is rank then suit joined by an underscore, e.g. JOKER_SPADES.
                    String[] values = val.asString().split("_");
                    Card card = Deck.getInstance().findDeckCard(CardSuit.valueOf(values[1]), CardRank.valueOf(values[0]));

                    // Removing the card keeps the local deck in step with what the host dealt.
                    Deck.getInstance().removeCard(card);

                    cards.add(card);
                }

                LogUtil.i("Type: " + type);
                LogUtil.i("Cards: " + cards);

                switch (type) {

                    case CARDS:

                        // The player field is already from this side's view, so "user" means this
                        // user's hand.
                        if ("user".equals(player)) {

                            mMatch.user.cards = cards;

                        } else {

                            mMatch.opponent.cards = cards;
                        }

                        break;

                    case CENTER_CARDS:

                        mMatch.futurePotOneCard = cards.get(0);
                        mMatch.futurePotTwoCard = cards.get(1);

                        break;

                    case POT_CARDS:

                        if ("user".equals(player)) {

                            mMatch.user.potCards = cards;

                        } else {

                            mMatch.opponent.potCards = cards;
                        }

                        break;


                    case DISCARDED_CARDS:

                        mMatch.discardedCards = cards;
                        break;

                }
            }

            // Emptied so the next rematch deal starts a new count of six.
            mLocalCardsCache.clear();

            JsonObject object = new JsonObject();
            object.set("type", MessageType.CARDS_OK.toString());

            sendMessage(object);


        } else {

            LogUtil.i("Got cards!!");
            LogUtil.i("OK received!");

        }

        LogUtil.i("Deck size is now: " + Deck.getInstance().cards.size());

        mWaitingCards = false;
        mUpdatingDealing = false;
        mDealingTimer.stop();
        mLoadingModal.close();

        doDeal();
    }

    /**
     * Until the opponent is seen in the playing state (not over bluetooth), checks every 0.1 s
     * whether they arrived and deals when they do; after 20 s of waiting it ends the match as
     * abandoned by the opponent.
     */
    private void checkOpponentInPlaying(float delta) {

        if (!mProcessedOpponentPlaying && !Tools.isBluetooth(mMatch.mode)) {

            if (deltaSumPlayingOne >= 0.1f) {


                if (mOpponentPlaying) {

                    dealMultiplayerCards();
                    mProcessedOpponentPlaying = true;
                }

                deltaSumPlayingOne = 0;

            } else {

                deltaSumPlayingOne += delta;
            }

            if (deltaSumPlaying >= 1) {

                deltaSumPlaying = 0;

                timoutOppArrival++;

                LogUtil.i("Waiting for opponent in playing time: " + timoutOppArrival);

                // Uses == so the timeout fires once, on the twentieth second.
                if (timoutOppArrival == MAX_TIMEOUT_OPP_ARRIVAL) {

                    mProcessedOpponentPlaying = true;
                    mMatch.userAbandoned = false;
                    mMatch.opponentAbandoned = true;
                    mLoadingModal.close();
                    showEndOfMatch();
                }

            } else {

                deltaSumPlaying += delta;
            }
        }

    }

    /**
     * Marks this user as playing so the opponent's Playing_Check listener can see it, routes input
     * to the stage first and then to this screen for the back key, loads an interstitial and
     * starts the gameplay music.
     */
    @Override
    public void show() {

        if (Tools.isMultiplayer(mMatch.mode)) {

            JedisService.shot.tagSet(Tag.Playing_Check);
        }


        Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));

        ScreenManager.getHandler().loadInterstitial();
        SoundsPlayer.getInstance().initGameplayMusic();
        SoundsPlayer.getInstance().playGameplayMusic();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * Back opens the exit dialog unless an in-game modal is up; other keys are not handled.
     */
    @Override
    public boolean keyUp(int keycode) {

        boolean handled = true;

        if (keycode == Input.Keys.BACK) {

            if (!mIngameModal.isShowing()) {

                showExitDialog();
            }

        } else {

            handled = false;
        }

        return handled;
    }

    /**
     * OK abandons the game; Cancel only closes the dialog.
     */
    private void showExitDialog() {

        mGenericModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {

                mGenericModal.close();
                abandonGame();
            }
        };

        mGenericModal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {

                mGenericModal.close();
            }
        };


        mGenericModal.show(Tools.getString("exit"), Tools.getString("modal_exit_body"), Tools.getString("ok"), Tools.getString("cancel"));
    }

    /**
     * In multiplayer the opponent is told it won; the MULTIPLAYER case falls through into MAP, so
     * both modes mark the user as having left and update rankings before the screen closes.
     */
    private void abandonGame() {

        switch (mMatch.mode) {


            case MULTIPLAYER:

                JsonObject json = new JsonObject();
                json.set("type", MessageType.CONNECTION.toString());
                json.set("value", ConnectionType.ENDED_WIN.toString());
                sendMessage(json);

            case MAP:

                mMatch.userAbandoned = true;
                RankingUtils.updateRankings(mMatch);
                break;

        }

        closeScreen();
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

    /**
     * Leaves the tag list and the room in multiplayer and disposes all card actors; the stage
     * itself is disposed in dispose.
     */
    @Override
    public void hide() {
        super.hide();
        SoundsPlayer.getInstance().stopGameplayMusic();

        if (Tools.isMultiplayer(mMatch.mode)) {

            JedisService.shot.tagListLeave(Tag.Playing_Check);
            JedisService.shot.roomLeave(ROOM_NAME);
        }

        disposeCardsFromGroup(GROUP_OPPONENT_CARDS);
        disposeCardsFromGroup(GROUP_USER_CARDS);
        disposeCardsFromGroup(GROUP_TABLE_CARDS);

    }

    /**
     * Releases the loading modal, the stage and the shared skeleton cache.
     */
    @Override
    public void dispose() {

        mLoadingModal.dispose();
        mStage.dispose();
        SpineActor.clearCache();
    }

    /**
     * Resume handling is skipped on desktop.
     */
    @Override
    public void resume() {

        LogUtil.i("resume gamplay");

        if (!Tools.isDesktop()) {

            resumeGame();
        }

    }

    /**
     * Pause handling is skipped on desktop and in the browser.
     */
    @Override
    public void pause() {

        LogUtil.i("pause gamplay");

        if (!Tools.isDesktop() && !Tools.isHtml5()) {

            pauseGame();
        }

    }

    /**
     * On pause, hides ads and clears presence tags in multiplayer. A match in progress is saved as
     * abandoned, with the penalty applied to the local profile and ranking, and resumeGame
     * reverses it. A finished match instead sends REMATCH_CANCELLED. Nothing is sent or saved
     * while deal cards are awaited.
     */
    private void pauseGame() {

        ScreenManager.getHandler().showAds(false);

        if (Tools.isMultiplayer(mMatch.mode)) {

            // No tags while paused; resumeGame sets Online and Playing again.
            JedisService.shot.tagSet();
        }


        switch (mMatch.mode) {


            case MULTIPLAYER:

                if (mWaitingCards) {

                    LogUtil.i("Dealing process is on. Dont send disconnected message.");

                } else {


                    LogUtil.i("mMatch.isMatchOver(): " + mMatch.isMatchOver());
                    LogUtil.i("mIngameModal.isShowing(): " + mIngameModal.isShowing());

                    // A finished match or an open end modal means the user will not come back for
                    // a rematch.
                    if (mMatch.isMatchOver() || mIngameModal.isShowing()) {

                        LogUtil.i("Match is over. Don't send disconnected message.");

                        JsonObject json = new JsonObject();
                        json.set("type", MessageType.CONNECTION.toString());
                        json.set("value", ConnectionType.REMATCH_CANCELLED.toString());
                        sendMessage(json);

                        LogUtil.i("Cancelled Rematch sent.");

                    } else {

                        // Saved as if the user left, so leaving through a pause still costs points
                        // unless the app resumes.
                        if (Mode.MULTIPLAYER.equals(mMatch.mode)) {

                            // save data on pause

                            updateDataMultiplayer(mMatch.user, false);

                        }

                    }
                }


                break;


            case MAP:

                if (mMatch.isMatchOver() || mIngameModal.isShowing() || mMatch.userAbandoned) {

                    LogUtil.i("MATCH is over. Don't do anything on Pause");

                } else {

                    updateMapData(mMatch.user, false);

                }

                break;

        }
    }

    /**
     * Undoes what pauseGame saved, unless the match never started or is over; the MAP case falls
     * through to the default break.
     */
    private void resumeGame() {

        if (mMatchCoulntStart) {

            LogUtil.i("Match couldnt start. Exit resume game.");

        } else {

            if (mMatch.isMatchOver()) {

                LogUtil.i("MATCH is over. Don't do anything on Resume");

            } else {

                if (Tools.isMultiplayer(mMatch.mode)) {

                    JedisService.shot.tagSet(Tag.Online, Tag.Playing);
                }

                switch (mMatch.mode) {


                    case MULTIPLAYER:

                        if (Mode.MULTIPLAYER.equals(mMatch.mode)) {

                            updateDataMultiplayer(mMatch.user, true);

                        }

                        break;

                    case MAP:

                        if (!mMatch.isMatchOver() && !mIngameModal.isShowing()) {

                            updateMapData(mMatch.user, true);

                        }

                    default:
                        break;

                }

            }
        }

    }

    /**
     * Map-mode pause penalty. On pause, the levels to lose come from MapUtils, never below level
     * 1, and one more played match is counted; on resume, the same mLostLevels are given back and
     * the played count lowered. Skipped for matches that are too short.
     */
    private void updateMapData(User pUser, boolean restore) {


        if (!mMatch.isMatchTooShort() && !Tools.isBluetooth(mMatch.mode) && Mode.MAP.equals(mMatch.mode)) {

            if (restore) {

                LogUtil.i("Updating single data info...");

                mMatch.user.profile.singleTotalPlayed--;
                mMatch.user.profile.singleLevel += mLostLevels;

                mMatch.user.profile.saveLocal();

                LogUtil.i("Local profile recovered. Single played: " + mMatch.user.profile.singleTotalPlayed + ", levels recovered: " + mLostLevels);


            } else {


                // e.g. level 3 and 5 lost levels: 3 - 5 is at most 0, so lost becomes 2 and the
                // profile drops to level 1.
                mLostLevels = MapUtils.getLostLevels(mMatch);

                if (mMatch.user.profile.singleLevel == 1) {

                    mLostLevels = 0;
                }

                int diff;

                diff = mMatch.user.profile.singleLevel - mLostLevels;

                if (diff <= 0) {

                    mLostLevels = mMatch.user.profile.singleLevel - 1;
                }

                LogUtil.i("Lost levels: " + mLostLevels);

                mMatch.user.profile.singleTotalPlayed++;
                mMatch.user.profile.singleLevel -= mLostLevels;


                mMatch.user.profile.saveLocal();

                LogUtil.i("Local profile updated with abandoned data. Single played: " + mMatch.user.profile.singleTotalPlayed + ", Level: " + mMatch.user.profile.singleLevel);

            }

        }

    }

    /**
     * Multiplayer pause penalty: on pause, counts an abandoned and a played match and subtracts
     * the winner points; on resume, reverses them. The same change goes to the shared ranking set
     * and both profile stores. Skipped for matches that are too short.
     */
    private void updateDataMultiplayer(User pUser, boolean restore) {


        if (!mMatch.isMatchTooShort() && !Tools.isBluetooth(mMatch.mode) && Mode.MULTIPLAYER.equals(mMatch.mode)) {

            LogUtil.i("updateData, restore: " + restore);
            int pts;

            if (restore) {

                pUser.profile.multiplayerAbandoned--;
                pUser.profile.multiplayerTotalPlayed--;
                pts = RankingUtils.getWinnerPoints(mMatch);
                pUser.profile.multiplayerTotalPts += pts;

            } else {

                pUser.profile.multiplayerAbandoned++;
                pUser.profile.multiplayerTotalPlayed++;
                // The winner points are subtracted, so a pause costs what a win would have earned.
                pts = RankingUtils.getWinnerPoints(mMatch) * -1;
                pUser.profile.multiplayerTotalPts += pts;
            }

            // Totals never go negative; e.g. 5 points minus 10 gives 0, and pts 0 leaves the
            // ranking entry unchanged.
            if (pUser.profile.multiplayerTotalPts < 0) {

                pUser.profile.multiplayerTotalPts = 0;
                pts = 0;
            }

            // Adds pts to this user's score in the speed_ranking sorted set.
            JedisService.shot.zincrby("speed_ranking", pts, pUser.profile.emailId);

            pUser.profile.saveLocal();
            pUser.profile.saveInRedis();

            LogUtil.i("multiplayerAbandoned: " + pUser.profile.multiplayerAbandoned);
            LogUtil.i("multiplayerTotalPlayed: " + pUser.profile.multiplayerTotalPlayed);

        }
    }


}
