/*
 * Draws a timed bar in scene2d: a nine-patch colored bar sits under an empty frame image inside
 * one Group. Length is shown only through the bar's horizontal scale, where full means the group
 * width divided by the bar width. decrement animates from full to zero and increment from zero to
 * full, each then running completeCallback. update sets the scale directly, and cancelAction
 * removes the last animation started.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.Tools;

public class ProgressBar {

    private boolean mIsShowing;
    private Image mEmptyBar;
    private Image mBar;

    private Group mGroup;
    private SequenceAction mSequenceAction;
    /**
     * Run with null when a decrement or increment animation finishes; may stay null.
     */
    public Callback<Object> completeCallback;

    /**
     * The group is narrower than the frame by initX on each side, so a full bar spans only the
     * inner area. The bar is added before the frame, so the frame is drawn over it.
     */
    public ProgressBar(TextureAtlas.AtlasRegion emptyRegion, TextureAtlas.AtlasRegion coloredRegion, float initX) {
        mEmptyBar = new Image(emptyRegion);
        // One-pixel borders let the colored region stretch without distorting its edges.
        NinePatch ninePatchBar = new NinePatch(coloredRegion, 1, 1, 1, 1);
        mBar = new Image(new NinePatchDrawable(ninePatchBar));
        mBar.setPosition(initX, Tools.getScreenPixels(23f));
        mBar.setVisible(false);
        mGroup = new Group();
        mGroup.setWidth(mEmptyBar.getWidth() - (2 * initX));
        mGroup.setHeight(mEmptyBar.getHeight());
        mGroup.addActor(mBar);
        mGroup.addActor(mEmptyBar);
    }

    public void addToStage(Stage pStage){
        pStage.addActor(mGroup);
    }

    public void addToGroup(Group pGroup){
        pGroup.addActor(mGroup);
    }

    public void setPosition(float x, float y){
        mGroup.setPosition(x, y);
    }

    public void setY(float y) {
        mGroup.setY(y);
    }

    public float getWidth() {
        return mEmptyBar.getWidth();
    }

    public float getHeight() {
        return mEmptyBar.getHeight();
    }

    public float getY() {
        return mGroup.getY();
    }

    public boolean hasActions() {
        return mBar.getActions().size > 0;
    }

    /**
     * Sets the bar to full width first, so the shrink always starts from full whatever state the
     * bar was in. When the scale reaches zero, the sequence runs the callback and hides the bar.
     */
    public void decrement(int seconds) {
        mBar.setScaleX(mGroup.getWidth() / mBar.getWidth());
        mIsShowing = true;
        mGroup.setVisible(true);
        mBar.setVisible(true);
        // Only X is animated; the current Y scale is passed back in so the height stays the same.
        Action action = Actions.scaleTo(0, mBar.getScaleY(), seconds);
        Action completeAction = new Action() {

            @Override
            public boolean act(float delta) {
                if (completeCallback != null) {
                    completeCallback.onCallback(null);
                }
                mBar.setVisible(false);
                return true;
            }
        };
        mSequenceAction = Actions.sequence(action, completeAction);
        mBar.addAction(mSequenceAction);
    }

    /**
     * Starts from zero scale and grows to full over the given seconds. Unlike decrement, the bar
     * stays visible when it finishes.
     */
    public void increment(int seconds) {
        mBar.setScaleX(0);
        mIsShowing = true;
        mGroup.setVisible(true);
        mBar.setVisible(true);
        Action action = Actions.scaleTo((mGroup.getWidth() / mBar.getWidth()), mBar.getScaleY(), seconds);
        Action completeAction = new Action() {

            @Override
            public boolean act(float delta) {
                if (completeCallback != null) {
                    completeCallback.onCallback(null);
                }
                return true;
            }
        };
        mSequenceAction = Actions.sequence(action, completeAction);
        mBar.addAction(mSequenceAction);
    }

    /**
     * Scales the bar to a share of full width. With a group 200 wide, a bar 50 wide and 40
     * percent, the scale is 4 × 40 / 100 = 1.6.
     */
    public void update(int percentage) {
        mGroup.setVisible(true);
        mBar.setVisible(true);
        float scale = (mGroup.getWidth() / mBar.getWidth()) * percentage / 100;
        mBar.setScaleX(scale);
    }

    /**
     * Only hides the group; a running sequence is removed by cancelAction, not here.
     */
    public void close() {
        mIsShowing = false;
        mGroup.setVisible(false);
    }

    public void dispose() {
        mGroup.remove();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Removes only the sequence stored last, so its completion callback will not run.
     */
    public void cancelAction() {
        LogUtil.i("PROGRESS ACTION CANCELLED.");
        mBar.removeAction(mSequenceAction);
    }

}
