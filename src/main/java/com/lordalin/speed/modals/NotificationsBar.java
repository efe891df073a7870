/*
 * Drives a banner that slides down from just above the top of the stage to show a message and then
 * slides back. The constructor first removes any actor named notifications_bar from the stage
 * root, then adds its own group under that name, centred horizontally and parked out of view. The
 * show overloads run a slide-in, hold and slide-out sequence as a scene2d action, optionally
 * hiding ads meanwhile and removing the group at the end. fixedShow slides in and stays until
 * close. The ads flag read at construction is the value that close and the timed sequence restore.
 */
package com.lordalin.speed.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.Tools;

public class NotificationsBar {

    public static final int WAITING_TIME = 20;

    private boolean mIsShowing;

    private Stage mStage;

    private Group mModalGroup;

    /**
     * Home position above the visible area; cancelAction snaps the group back here.
     */
    private float mInitialX;

    private float mInitialY;

    private Label mLabelBody;

    private SequenceAction mSequenceAction;

    private boolean mFixed;

    /**
     * Read once at construction and used as the ads state to restore, not the state at the moment
     * the bar was shown.
     */
    private boolean mShowAds;

    public Callback<Object> callback;

    public NotificationsBar(Stage pStage) {

        mStage = pStage;

        Image bkgImage = new Image(AssetsHandler.getInstance().findRegion("notibar"));

        
        // findActor searches the root's descendants by name, replacing a bar left by an earlier
        // instance.
        final Actor notif = pStage.getRoot().findActor("notifications_bar");
        if ( notif != null ) {
            notif.remove();
        }
        
        mModalGroup = new Group();

        // For a 1280x720 stage and a 900-wide bar: x is 190 and y is 720, just above the top edge.
        mInitialX = mStage.getWidth() / 2 - bkgImage.getWidth() / 2;
        mInitialY = mStage.getHeight();

        mModalGroup = new Group();
        mModalGroup.setPosition(mInitialX, mInitialY);
        mModalGroup.setHeight(bkgImage.getHeight());
        mModalGroup.setWidth(bkgImage.getWidth());

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("kristy");
        LabelStyle lblStyle = new LabelStyle(bmpFont, new Color(232 / 255f, 193 / 255f, 136 / 255f, 1));

        mLabelBody = new Label("", lblStyle);
        // centered
        mLabelBody.setAlignment(Align.center);
        mLabelBody.setFontScale(0.7f);
        // Inset 165 on each side (width minus 330) and raised 7 inside the bar.
        mLabelBody.setBounds(Tools.getScreenPixels(165), Tools.getScreenPixels(7), mModalGroup.getWidth() - Tools.getScreenPixels(330), mModalGroup.getHeight());
        mLabelBody.setWrap(true);

        mModalGroup.addActor(bkgImage);
        mModalGroup.addActor(mLabelBody);

        mModalGroup.setName("notifications_bar");
        
        mStage.addActor(mModalGroup);

        mShowAds = Tools.showAds();
    }

    public void show(String text, float delay) {
        show(text, delay, false, false);
    }

    /**
     * The short overloads default to a 4 second hold, no removal and no ad hiding.
     */
    public void show(String text) {
        show(text, 4, false, false);
    }

    public void show(String text, boolean remove) {
        show(text, 4, remove, false);
    }

    public void show(String text, boolean remove, boolean hideAds) {
        show(text, 4, remove, hideAds);
    }

    /**
     * Null text is ignored. The sequence is a 0.2 s slide until the top is flush with the stage
     * top, a hold of delay seconds, a 0.2 s slide back, then the flag clears. With delay 4 the bar
     * is visible for about 4.4 s. hideAds hides the ads until the bar has slid back.
     */
    public void show(String text, float delay, boolean remove, final boolean hideAds) {
        if ( text != null ) {
            mLabelBody.setText(text);
            if ( hideAds ) {
                ScreenManager.getHandler().showAds(false);
            }

            mIsShowing = true;
            // Keeps the current x so only the vertical position animates.
            Action actionMoveDown = Actions.moveTo(mModalGroup.getX(), mStage.getHeight() - mModalGroup.getHeight(), 0.2f);
            Action actionDelay = Actions.delay(delay);
            Action actionMoveUp = Actions.moveTo(mModalGroup.getX(), mStage.getHeight(), 0.2f);

            // Runs once and returns true so the sequence moves on; it clears the showing flag and,
            // if ads were hidden, restores the constructor's ads setting.
            Action completeAction = new Action() {

                @Override
                public boolean act(float delta) {
                    mIsShowing = false;
                    if ( hideAds ) {
                        ScreenManager.getHandler().showAds(mShowAds);
                    }
                    return true;
                }
            };

            // The added removeActor step takes the group off the stage after it slides up; nothing
            // shown here adds it back.
            if ( remove ) {
                mSequenceAction = Actions.sequence(actionMoveDown, actionDelay, actionMoveUp, completeAction, Actions.removeActor());
            }
            else {
                mSequenceAction = Actions.sequence(actionMoveDown, actionDelay, actionMoveUp, completeAction);
            }

            // An earlier show's sequence still running would slide this one up early.
            mModalGroup.clearActions();
            mModalGroup.addAction(mSequenceAction);
            // Drawn above actors added to the stage since construction.
            toFront();
        }
    }

    public void fixedShow(String text) {
        // Hides ads without condition and has no hold or slide-back, so the bar stays down until
        // close or cancelAction. Unlike show, it does not check text for null or bring the bar to
        // the front.
        ScreenManager.getHandler().showAds(false);
        mFixed = true;
        mLabelBody.setText(text);

        mIsShowing = true;

        Action actionMoveDown = Actions.moveTo(mModalGroup.getX(), mStage.getHeight() - mModalGroup.getHeight(), 0.2f);

        mSequenceAction = Actions.sequence(actionMoveDown);

        mModalGroup.clearActions();
        mModalGroup.addAction(mSequenceAction);
    }
    

    public void close() {
        // Restores the constructor's ads setting and starts the slide up. Both flags clear
        // immediately, before the 0.2 s animation finishes.
        ScreenManager.getHandler().showAds(mShowAds);
        Action actionMoveUp = Actions.moveTo(mModalGroup.getX(), mStage.getHeight(), 0.2f);
        mSequenceAction = Actions.sequence(actionMoveUp);
        mModalGroup.addAction(mSequenceAction);
        mFixed = false;
        mIsShowing = false;
    }

    /**
     * Changes the text in place without moving the bar, for example while it is pinned by
     * fixedShow.
     */
    public void updateText(String text) {
        mLabelBody.setText(text);
    }

    public void dispose() {
        mModalGroup.remove();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * @return the mFixed
     */
    public boolean isFixed() {
        return mFixed;
    }

    public void setZIndex(int zIndex) {
        mModalGroup.setZIndex(zIndex);
    }

    public void toFront() {
        mModalGroup.toFront();
    }

    public void cancelAction() {
        try {
            // Stops only the most recently stored sequence and jumps to the home position without
            // animating. The ads state is not restored.
            mModalGroup.removeAction(mSequenceAction);
            mIsShowing = false;
            mModalGroup.setPosition(mInitialX, mInitialY);
        }
        catch ( Exception e ) {

        }
    }

    public void setName(String name) {
        // A renamed bar is no longer found and removed by the constructor of a later bar.
        mModalGroup.setName(name);
    }
    
    public String getText() {
        return mLabelBody.getText().toString();
    }
}
