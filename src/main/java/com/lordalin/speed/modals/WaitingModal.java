/*
 * Shows a countdown dialog over a dimmed stage and is built once, then reused. The show overloads
 * all lead to the four-argument show, which restores the normal layout, points the progress bar's
 * completion at completeCallback (or close) and starts the bar for the given time. showDisconnect
 * reuses the same actors in a lowered layout with a fixed countdown, and its completion target is
 * chosen beforehand through the two setter methods. close hides the group and cancels the bar's
 * running action.
 */
package com.lordalin.speed.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.ProgressBar;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.Tools;

public class WaitingModal {

    /**
     * Countdown length that the show overloads pass to the progress bar when no time is given.
     */
    public static final int WAITING_TIME = 20;
    /**
     * Countdown length that showDisconnect always uses.
     */
    public static final int DISCONNECTED_TIME = 30;

    /**
     * Runs with the opponent profile when a normal countdown completes; when null, completion
     * closes the modal instead.
     */
    public Callback<Object> completeCallback;
    /**
     * The two disconnect callbacks reach the bar only through setCompleteProgressOppBarCallback
     * and setCompleteProgressUserBarCallback.
     */
    public Callback<Object> discOppCallback;
    public Callback<Object> discUserCallback;
    /**
     * Runs with the opponent profile when the cancel button is clicked; when null, the click
     * closes the modal.
     */
    public Callback<Object> closeCallback;

    private Stage mStage;

    private Label mLabelTitle;
    private Label mLabelBody;

    private Group modal, mModalGroup;
    private TextButton button;

    private ProgressBar mProgressBar;
    private boolean mIsShowing;

    private Profile mOpponentProfile;
    /**
     * Lowered positions for the disconnect layout. They are derived in the constructor from the
     * normal positions, and show reverses the same offsets.
     */
    private float mBarDisconnectedY, mLabelDisconnectedY;

    public WaitingModal(Stage pStage) {
        mStage = pStage;
        float modalX, modalY;

        Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_bkg"));

        modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
        modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;

        modal = new Group();
        modal.setPosition(modalX, modalY);
        modal.setWidth(mBkgImage.getWidth());
        modal.setHeight(mBkgImage.getHeight());
        modal.addActor(mBkgImage);

        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("winslett_bold"), Color.WHITE);
        mLabelTitle = new Label(Tools.getString("challenge"), lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);
        mLabelTitle.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(45),
                modal.getWidth(), modal.getHeight());
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);
        modal.addActor(mLabelTitle);

        mModalGroup = new Group();

        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));

        BitmapFont bmpFontLight = AssetsHandler.getInstance().findBitmapFont("kristy");

        Label.LabelStyle mLblStyleBody = new Label.LabelStyle(bmpFontLight, Color.WHITE);
        mLabelBody = new Label("", mLblStyleBody);
        mLabelBody.setAlignment(Align.center);
        mLabelBody.setBounds(Tools.getScreenPixels(100), Tools.getScreenPixels(110),
                modal.getWidth() - Tools.getScreenPixels(180), modal.getHeight());
        mLabelBody.setWrap(true);

        button = new TextButton(Tools.getString("cancel").toUpperCase(), Tools.getGenericModalPositiveButtonStyle());
        button.getLabel().setFontScale(0.85f);
        button.padRight(Tools.getScreenPixels(5));
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (closeCallback == null) {
                    close();
                } else {
                    closeCallback.onCallback(mOpponentProfile);
                }
            }
        });
        button.setPosition(modal.getWidth() / 2 - button.getWidth() / 2, Tools.getScreenPixels(60));

        modal.addActor(mLabelBody);
        modal.addActor(button);

        mProgressBar = new ProgressBar(AssetsHandler.getInstance().findRegion("progress_bar"),
                AssetsHandler.getInstance().findRegion("progress_bar_pixel"),
                Tools.getScreenPixels(5));
        mProgressBar.setPosition(modal.getWidth() / 2 - mProgressBar.getWidth() / 2 + Tools.getScreenPixels(20),
                modal.getHeight() / 2 - mProgressBar.getHeight() / 2 - Tools.getScreenPixels(60));
        mProgressBar.addToGroup(modal);

        // Hidden at first; show makes it visible, and showDisconnect leaves it as it is.
        button.setVisible(false);

        // Lowers the bar by twice its height less 25 pixels. For example, a bar at Y 300 with
        // height 40 moves to 300 - 80 + 25 = 245.
        mBarDisconnectedY = mProgressBar.getY()-mProgressBar.getHeight()*2+Tools.getScreenPixels(25);
        // The body text moves 90 pixels down in the disconnect layout.
        mLabelDisconnectedY = mLabelBody.getY()-Tools.getScreenPixels(90);

        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(modal);

        mModalGroup.setName("waiting_modal");
        mStage.addActor(mModalGroup);
        mModalGroup.setVisible(false);
    }

    /**
     * Cancels the countdown and swallows any exception, unlike close, which calls cancelAction
     * directly.
     */
    public void cancelProgressAction() {
        try {
            mProgressBar.cancelAction();
        } catch (Exception e) {

        }
    }

    /**
     * Passes null title and body, so the labels keep whatever text they last showed.
     */
    public void show(Profile pProfile, int time) {
        show(null, null, pProfile, time);
    }

    public void show(String title, String body, Profile pProfile) {

        show(title, body, pProfile, WAITING_TIME);
    }

    public void show(Profile pProfile) {
        show(Tools.getString("challenge"),
                Tools.getString("modal_waiting_body", pProfile.getFirstName()), pProfile, WAITING_TIME);
    }

    /**
     * Call before showDisconnect to choose which callback fires when its countdown ends. A later
     * four-argument show replaces this target with its own.
     */
    public void setCompleteProgressOppBarCallback() {
        mProgressBar.completeCallback = discOppCallback;
    }

    public void setCompleteProgressUserBarCallback() {
        mProgressBar.completeCallback = discUserCallback;
    }

    public void showDisconnect(String title, String body) {
        mProgressBar.setY(mBarDisconnectedY);
        mLabelTitle.setText(title);
        mLabelBody.setText(body);
        mLabelBody.setFontScale(0.97f);
        mLabelBody.setY(mLabelDisconnectedY);
        mIsShowing = true;
        mModalGroup.setVisible(true);
        mProgressBar.decrement(DISCONNECTED_TIME);
    }

    public void show(String title, String body, Profile pProfile, int waitingTime) {

        button.setVisible(true);
        // Undoes the layout a showDisconnect may have left.
        mProgressBar.setY(mBarDisconnectedY+mProgressBar.getHeight()*2-Tools.getScreenPixels(25));
        // The body also goes back to scale 1 and its constructed Y, reversing showDisconnect's
        // 0.97 scale and 90-pixel drop.
        mLabelBody.setFontScale(1);
        mLabelBody.setY(mLabelDisconnectedY+Tools.getScreenPixels(90));

        if (title != null) mLabelTitle.setText(title);
        if (body != null) mLabelBody.setText(body);

        // The wrapper reads completeCallback when the bar completes, so reassigning the field
        // after show still takes effect.
        mProgressBar.completeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                if (completeCallback == null) {
                    close();
                } else {
                    completeCallback.onCallback(mOpponentProfile);
                }
            }
        };

        // Kept so the completion and cancel callbacks can hand the opponent's profile back.
        mOpponentProfile = pProfile;
        mIsShowing = true;
        mModalGroup.setVisible(true);
        mProgressBar.decrement(waitingTime);
    }

    /**
     * Hides the group and stops the countdown, so the bar's completion callback no longer fires
     * for this showing.
     */
    public void close() {
        mIsShowing = false;
        mModalGroup.setVisible(false);

        LogUtil.i("Modal progress bar cancelled!");
        mProgressBar.cancelAction();
    }

    /**
     * Removes the whole popup from the stage.
     */
    public void dispose() {
        mModalGroup.remove();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void toFront() {
        mModalGroup.toFront();
    }
}
