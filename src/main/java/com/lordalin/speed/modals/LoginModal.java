/*
 * Builds a login dialog over a half-transparent overlay. It has rows for Facebook, for email (with
 * a guest button) and for logout, a status line and a close button, all in a hidden group added to
 * the stage at construction. Each login button runs its public callback when one is assigned and
 * otherwise just closes the dialog, so callers wire behaviour by setting those fields. show reads
 * the current login mode, picks which rows are visible, rewrites the texts, then reveals the
 * dialog on top. close, the close button and a click on the overlay all hide it again.
 */
package com.lordalin.speed.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.enums.LoginMode;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.Tools;

public class LoginModal {

    /**
     * Set by show and close only, which includes closes triggered by the buttons and the overlay.
     */
    private boolean mIsShowing;

    private Stage mStage;

    private Group mModal;

    private Label mLabelTitle;

    /**
     * Assigned by callers after construction; a null callback makes its button close the dialog
     * instead. Each callback is called with a null argument.
     */
    public Callback<Object> facebookCallback;
    public Callback<Object> emailCallback;
    private ImageButton mFacebookButton;
    private ImageButton mEmailButton;
    public Callback<Object> logoutCallback;
    private ImageButton mLogoutButton;
    public Callback<Object> guestCallback;
    public Callback<Object> noConnectionCallback;
    /**
     * Kept as a field because show switches its text between the login warning and the logged-in
     * address.
     */
    private final Label mLabelFacebook;
    /**
     * The three row groups are shown or hidden as units by show.
     */
    private final Group facebookGroup;
    private final Group emailGroup;
    private final Group logoutGroup;
    private Label mLabelLoginType;
    private boolean updated;
    private Group mModalGroup;

    public LoginModal(Stage pStage) {

        mStage = pStage;

        // The background image's own size sets the size of the dialog.
        Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_bkg"));

        // Centres the dialog on the stage; a 1280x720 stage with an 800x500 background gives
        // modalX 240 and modalY 110.
        float modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
        float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;

        mModal = new Group();
        mModal.setPosition(modalX, modalY);
        mModal.setWidth(mBkgImage.getWidth());
        mModal.setHeight(mBkgImage.getHeight());
        mModal.addActor(mBkgImage);

        LabelStyle lblStyleTitle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("winslett_bold"), Color.WHITE);

        mLabelTitle = new Label(Tools.getString("login"), lblStyleTitle);
        // label aligned to top, lines centered
        mLabelTitle.setAlignment(Align.top, Align.center);
        // Covers the whole dialog, offset 15 right and 25 down; top alignment keeps the title near
        // the top edge.
        mLabelTitle.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(25), mModal.getWidth(), mModal.getHeight());
        mLabelTitle.setWrap(true);
        // The label spans the entire dialog, so it is made untouchable to stop it taking clicks
        // meant for the buttons under it.
        mLabelTitle.setTouchable(Touchable.disabled);
        mModal.addActor(mLabelTitle);

        mFacebookButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_login_facebook")), new TextureRegionDrawable(
                AssetsHandler.getInstance().findRegion("btn_login_facebook_over")));
        mFacebookButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // When a callback is set, the dialog stays open; the callback must close it if
                // that is wanted.
                if (facebookCallback == null) {
                    close();
                }
                else {
                    facebookCallback.onCallback(null);
                }
            }
        });

        mEmailButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_login_email")), new TextureRegionDrawable(
                AssetsHandler.getInstance().findRegion("btn_login_email_over")));
        mEmailButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if ( emailCallback == null ) {
                    close();
                }
                else {
                    emailCallback.onCallback(null);
                }
            }
        });

        mLogoutButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_login_logout")), new TextureRegionDrawable(
                AssetsHandler.getInstance().findRegion("btn_login_logout_over")));
        mLogoutButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if ( logoutCallback == null ) {
                    close();
                }
                else {
                    logoutCallback.onCallback(null);
                }
            }
        });

        // Facebook sits just above the vertical centre at x 75. Email sits one button height plus
        // 60 below it. Logout uses the email row's y, shifted 20 right; show never makes both the
        // email and logout rows visible.
        mFacebookButton.setPosition(Tools.getScreenPixels(75), mModal.getHeight() / 2 + Tools.getScreenPixels(48));
        mEmailButton.setPosition(mFacebookButton.getX(), mFacebookButton.getY() - mEmailButton.getHeight() - Tools.getScreenPixels(60));
        mLogoutButton.setPosition(mFacebookButton.getX() + Tools.getScreenPixels(20), mEmailButton.getY());


        BitmapFont bmpFontLight = AssetsHandler.getInstance().findBitmapFont("kristy");
        LabelStyle lblStyleText = new LabelStyle(bmpFontLight, Color.WHITE);
        // Warning texts use this tinted style, and the row titles use plain white.
        LabelStyle lblStyleTextYell = new LabelStyle(bmpFontLight, new Color(225 / 255f, 214 / 255f, 142 / 255f, 1));
        // Shared font scale for the three warning labels.
        float sc = 0.55f;
        
        Label mLabelFacebookTitle = new Label("Facebook", lblStyleText);
        // Placed 20 right of the button, with its top level with the button's top and then raised
        // by 10.
        mLabelFacebookTitle.setPosition(mFacebookButton.getX() + mFacebookButton.getWidth() + Tools.getScreenPixels(20), mFacebookButton.getY() + mFacebookButton.getHeight() - mLabelFacebookTitle.getHeight() + Tools.getScreenPixels(10));
        mLabelFacebook = new Label(Tools.getString("facebook_login_warning"), lblStyleTextYell);
        // left
        mLabelFacebook.setAlignment(Align.left);
        mLabelFacebook.setFontScale(sc);
        // With left alignment and full dialog height as bounds, the text is vertically centred on
        // the dialog, then lifted by the 85 y offset.
        mLabelFacebook.setBounds(Tools.getScreenPixels(240), Tools.getScreenPixels(85), mModal.getWidth() - Tools.getScreenPixels(300), mModal.getHeight());
        mLabelFacebook.setWrap(true);
        mLabelFacebook.setTouchable(Touchable.disabled);
        // Both labels overlap the row, so neither may take clicks.
        mLabelFacebookTitle.setTouchable(Touchable.disabled);
        facebookGroup = new Group();
        facebookGroup.addActor(mLabelFacebook);
        facebookGroup.addActor(mLabelFacebookTitle); 
        facebookGroup.addActor(mFacebookButton);
        mModal.addActor(facebookGroup);

        Label mLabelEmailTitle = new Label("Email", lblStyleText);
        mLabelEmailTitle.setPosition(mEmailButton.getX() + mEmailButton.getWidth() + Tools.getScreenPixels(20), mEmailButton.getY() + mEmailButton.getHeight() - mLabelEmailTitle.getHeight() + Tools.getScreenPixels(10));
        Label mLabelEmail = new Label(Tools.getString("email_login_warning"), lblStyleTextYell);
        // left, vertically centered
        mLabelEmail.setAlignment(9);
        mLabelEmail.setFontScale(sc);
        mLabelEmail.setBounds(Tools.getScreenPixels(250), -Tools.getScreenPixels(115), mModal.getWidth() - Tools.getScreenPixels(400), mModal.getHeight());
        mLabelEmail.setWrap(true);
        mLabelEmail.setTouchable(Touchable.disabled);
        mLabelEmailTitle.setTouchable(Touchable.disabled);
        mModal.addActor(mFacebookButton);
        emailGroup = new Group();
        emailGroup.addActor(mLabelEmail);
        emailGroup.addActor(mLabelEmailTitle); 
        emailGroup.addActor(mEmailButton);
        // Belongs to the email group, so it is hidden together with the email row whenever a user
        // is logged in.
        TextButton mGuestButton = new TextButton(Tools.getString("guest"), Tools.getGenericModalPositiveButtonStyle());
        mGuestButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if ( guestCallback == null ) {
                    close();
                }
                else {
                    guestCallback.onCallback(null);
                }
            }
        });
        // Centred under the email row.
        mGuestButton.setPosition(mModal.getWidth() / 2 - mGuestButton.getWidth() / 2, mEmailButton.getY() - mGuestButton.getHeight() - Tools.getScreenPixels(30));
        emailGroup.addActor(mGuestButton);
        mModal.addActor(emailGroup);
        
        // Same layout as the other rows, anchored to the logout button.
        Label mLabelLogoutTitle = new Label(Tools.getString("logout"), lblStyleText);
        mLabelLogoutTitle.setPosition(mLogoutButton.getX() + mLogoutButton.getWidth() + Tools.getScreenPixels(20), mLogoutButton.getY() + mLogoutButton.getHeight() - mLabelLogoutTitle.getHeight() + Tools.getScreenPixels(10));
        Label mLabelLogout = new Label(Tools.getString("logout_login_warning"), lblStyleTextYell);
        mLabelLogout.setFontScale(sc);
        // left, vertically centered
        mLabelLogout.setAlignment(9);
        mLabelLogout.setBounds(Tools.getScreenPixels(250), -Tools.getScreenPixels(115), mModal.getWidth() - Tools.getScreenPixels(400), mModal.getHeight());
        mLabelLogout.setWrap(true);
        mLabelLogout.setTouchable(Touchable.disabled);
        logoutGroup= new Group();
        logoutGroup.addActor(mLabelLogoutTitle);
        logoutGroup.addActor(mLabelLogout);
        logoutGroup.addActor(mLogoutButton);
        mModal.addActor(logoutGroup);

        // Bottom status line. show rewrites it for the current login mode.
        mLabelLoginType = new Label(Tools.getString("no_loggin"), lblStyleText);
        // label aligned to bottom, lines centered
        mLabelLoginType.setAlignment(Align.bottom, Align.center);
        mLabelLoginType.setFontScale(0.8f);
        // Starts 100 up with the dialog's full height, and bottom alignment places the status text
        // just above that offset.
        mLabelLoginType.setBounds(Tools.getScreenPixels(75), Tools.getScreenPixels(100), mModal.getWidth() - Tools.getScreenPixels(130), mModal.getHeight());
        mLabelLoginType.setWrap(true);
        mLabelLoginType.setTouchable(Touchable.disabled);
        mModal.addActor(mLabelLoginType);

        ImageButton mCloseButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_close")), new TextureRegionDrawable(
                AssetsHandler.getInstance().findRegion("btn_close_over")));
        mCloseButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        // Top-right corner: x is the width minus the button width minus 20; y is the height minus
        // twice the button height plus 40.
        mCloseButton.setPosition(mModal.getWidth() - mCloseButton.getWidth() - Tools.getScreenPixels(20), mModal.getHeight() - mCloseButton.getHeight() * 2 + Tools.getScreenPixels(40));

        mModal.addActor(mCloseButton);

        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));
        // Tapping outside the dialog dismisses it; the background image is hit first inside the
        // dialog, so those clicks never reach the overlay.
        overlayerActor.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        mModalGroup = new Group();
        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);

        // Stays hidden until show is called.
        mModalGroup.setVisible(false);
        
        mModalGroup.setName("login_modal");
        
        mStage.addActor(mModalGroup);
    }

    /**
     * Refreshes visibility and texts on every opening.
     */
    public void show() {
        LoginMode loginMode = Tools.getLoginMode();
        LogUtil.i(" Login mode is: " + loginMode);
        switch ( loginMode ) {
            // Nobody is logged in: both login rows are offered, logout is hidden, and the status
            // reads as not logged in.
            case EMPTY:
            case LOGGED_OUT:
                mLabelFacebook.setText(Tools.getString("facebook_login_warning"));
                emailGroup.setVisible(true);
                facebookGroup.setVisible(true);
                logoutGroup.setVisible(false);
                mLabelLoginType.setText(Tools.getString("no_loggin"));
                break;
            // Logged in without Facebook: the email row is hidden, Facebook stays offered as an
            // upgrade and logout appears.
            case GOOGLE_PLAY_SERVICES:
            case EMAIL:
            case GUEST:
                mLabelFacebook.setText(Tools.getString("facebook_login_warning"));
                emailGroup.setVisible(false);
                facebookGroup.setVisible(true);
                logoutGroup.setVisible(true);
                // Google Play services, email and guest logins show the profile's emailId, so
                // Profile.getProfile must return a profile here.
                mLabelLoginType.setText(Tools.getString("email_logged_in",Profile.getProfile().emailId));
                break;
            case FACEBOOK:
                // The Facebook label shows the profile's emailId, so a profile must exist in this
                // mode too.
                Profile p = Profile.getProfile();
                mLabelFacebook.setText(Tools.getString("logged_in_as",p.emailId));
                emailGroup.setVisible(false);
                facebookGroup.setVisible(true);
                logoutGroup.setVisible(true);
                mLabelLoginType.setText(Tools.getString("facebook_logged_in"));
                break;
            // Any other mode leaves visibility and texts as the previous show left them.
            default:
                break;
        }        
        mIsShowing = true;
        mIsShowing = true;
        mModalGroup.setVisible(true);
        // Brought to the front after becoming visible, so it draws above and takes input before
        // actors added since construction.
        mModalGroup.toFront();
    }

        
    public void close() {
        // Hides the dialog only; no callback runs.
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }

    public void dispose() {
        
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void toFront() {
        mModalGroup.toFront();
    }
    

}
