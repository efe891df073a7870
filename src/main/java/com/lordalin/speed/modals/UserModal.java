/*
 * Builds a poster-style profile popup once on a stage and refills it for each profile shown. The
 * constructor creates every actor, names the ones that change, and adds a hidden group to the
 * stage that holds a dimming overlay and the modal. show looks those actors up by name to set the
 * name, avatar, level, reward text and the two title lines, then lays out one or two buttons. show
 * and close toggle the group's visibility and the showing flag, and each button runs its public
 * callback or falls back to close.
 */
package com.lordalin.speed.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.RankUtils;
import com.lordalin.speed.utils.Tools;

public class UserModal {


    /**
     * Run with a null argument when the positive button is clicked; if it is null the click closes
     * the modal instead.
     */
    public Callback<Object> positiveCallback;
    /**
     * Same rule for the negative button: run with null, or close when unset.
     */
    public Callback<Object> negativeCallback;
    public Callback<Object> closeCallback;
    /**
     * Title Y used for long, shrunk titles. It is 30 screen pixels below the title's constructed
     * Y, so show puts short titles back at ytitle plus 30, which is the original position.
     */
    private final float ytitle;

    private Stage mStage;
    private Group mModal, mModalGroup;
    private TextButton mPositiveButton, mNegativeButton;
    /**
     * Set by show and cleared by close, so it only tracks calls made through this class.
     */
    private boolean mIsShowing;

    /**
     * Kept so show can measure the title with the same bold font the title label draws in.
     */
    private final BitmapFont mfont;

    public UserModal(Stage pStage) {
        mStage = pStage;
        float modalX, modalY;

        Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("bkg_user_modal"));

        // Centers the background on the stage; the modal group takes the background's size, so
        // every child below is positioned relative to it.
        modalX = mStage.getWidth()/2 - mBkgImage.getWidth()/2;
        modalY = mStage.getHeight()/2 - mBkgImage.getHeight()/2;

        mModal = new Group();
        mModal.setPosition(modalX, modalY);
        mModal.setWidth(mBkgImage.getWidth());
        mModal.setHeight(mBkgImage.getHeight());
        mModal.addActor(mBkgImage);


        mfont = AssetsHandler.getInstance().findBitmapFont("winslett_bold");
        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(mfont, new Color(0.3137255f, 0.19607843f, 0.12941177f, 1));
        Label.LabelStyle lblStyleTitleRegular = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("winslett"), new Color(0.3137255f, 0.19607843f, 0.12941177f, 1));
        Label title = new Label(Tools.getString("wanted").toUpperCase(), lblStyleTitle);
        title.setAlignment(Align.top, Align.center);
        // Text labels span the modal height, inset 15 pixels on each side. The negative Y lowers
        // the box, so top alignment places the text about 85 pixels below the modal's top edge.
        title.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(85),
                mModal.getWidth() - Tools.getScreenPixels(30), mModal.getHeight());
        title.setWrap(true);
        title.setFontScale(1.2f);
        title.setTouchable(Touchable.disabled);
        title.setName("label_title");
        mModal.addActor(title);

        Label deadeAlive = new Label(Tools.getString("dead_alive").toUpperCase(), lblStyleTitleRegular);
        deadeAlive.setAlignment(Align.top, Align.center);
        deadeAlive.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(290),
                mModal.getWidth() - Tools.getScreenPixels(30), mModal.getHeight());
        deadeAlive.setWrap(true);
        deadeAlive.setFontScale(0.65f);
        deadeAlive.setTouchable(Touchable.disabled);
        deadeAlive.setName("label_dead");
        mModal.addActor(deadeAlive);

        Image userBox = new Image(AssetsHandler.getInstance().findRegion("user_box"));
        // Centers the avatar frame horizontally and raises it 120 pixels above the modal's
        // vertical centre.
        userBox.setPosition(mModal.getWidth()/2 - userBox.getWidth()/2, mModal.getHeight()/2 - userBox.getHeight()/2 + Tools.getScreenPixels(120));

        Image userImage = new Image(AssetsHandler.getInstance().findRegion("avatar_m-1"));
        userImage.setScale(1.42f);
        userImage.setName("user_image");
        // Centers the scaled avatar in the frame using size times scale. Height also uses
        // getScaleX, which is correct because setScale applied 1.42 to both axes.
        userImage.setPosition(userBox.getX() + userBox.getWidth()/2 - userImage.getWidth()*userImage.getScaleX()/2,
                userBox.getY() + userBox.getHeight()/2 - userImage.getHeight()*userImage.getScaleX()/2);
        // The avatar is added before the frame so the frame draws over the avatar's edges.
        mModal.addActor(userImage);
        mModal.addActor(userBox);

        Image userStar = new Image(AssetsHandler.getInstance().findRegion("user_star"));
        userStar.setPosition(userBox.getX() - userStar.getWidth() / 2 - Tools.getScreenPixels(30), userBox.getY() - Tools.getScreenPixels(60));
        mModal.addActor(userStar);

        BitmapFont bmpFontWest = AssetsHandler.getInstance().findBitmapFont("west");
        Label.LabelStyle lblStyleTitleWest = new Label.LabelStyle(bmpFontWest, new Color(0.3137255f, 0.19607843f, 0.12941177f, 1));

        // show replaces this text with the profile's level.
        Label starLabel = new Label("16", lblStyleTitleWest);
        starLabel.setAlignment(Align.center);
        starLabel.setBounds(userStar.getX() + Tools.getScreenPixels(50),
                userStar.getY() - Tools.getScreenPixels(17),
                userStar.getWidth(),
                userStar.getHeight());
        starLabel.setEllipsis(true);
        starLabel.setFontScale(1.8f);
        starLabel.setTouchable(Touchable.disabled);
        starLabel.setName("label_star");
        // The label gets its own group so the 5-degree rotation can apply. The group sits at the
        // modal's origin, so the label turns about the modal's lower-left corner.
        Group groupStarLabel = new Group();
        groupStarLabel.addActor(starLabel);
        groupStarLabel.setRotation(5);
        mModal.addActor(groupStarLabel);

        // Left empty here; show sets it to the profile name and ellipsis trims names that
        // overflow.
        Label name = new Label("", lblStyleTitleWest);
        name.setAlignment(Align.center);
        name.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(85),
                mModal.getWidth() - Tools.getScreenPixels(30), mModal.getHeight());
        name.setEllipsis(true);
        name.setFontScale(1.5f);
        name.setTouchable(Touchable.disabled);
        name.setName("label_name");
        mModal.addActor(name);


        Image separator = new Image(AssetsHandler.getInstance().findRegion("modal_separator"));
        separator.setPosition(mModal.getWidth()/2-separator.getWidth()/2, userBox.getY()-Tools.getScreenPixels(170));
        mModal.addActor(separator);

        Label reward = new Label(Tools.getString("reward").toUpperCase(), lblStyleTitleRegular);
        reward.setAlignment(Align.center);
        reward.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(240),
                mModal.getWidth() - Tools.getScreenPixels(30), mModal.getHeight());
        reward.setWrap(true);
        reward.setFontScale(0.65f);
        reward.setTouchable(Touchable.disabled);
        reward.setName("label_reward");
        mModal.addActor(reward);


        // show overwrites this with the profile's wanted value string.
        Label total= new Label("$50.000", lblStyleTitle);
        total.setAlignment(Align.bottom);
        total.setBounds(Tools.getScreenPixels(15), Tools.getScreenPixels(260),
                mModal.getWidth() - Tools.getScreenPixels(30), mModal.getHeight());
        total.setWrap(true);
        total.setFontScale(0.95f);
        total.setTouchable(Touchable.disabled);
        total.setName("label_total");
        mModal.addActor(total);

        Image separator2 = new Image(AssetsHandler.getInstance().findRegion("modal_separator"));
        // Reuses the first separator's width, which matches because both images come from the same
        // region.
        separator2.setPosition(mModal.getWidth()/2-separator.getWidth()/2, Tools.getScreenPixels(220));
        mModal.addActor(separator2);

        TextButton.TextButtonStyle style = Tools.getUserModalButtonStyle();

        mPositiveButton = new TextButton(Tools.getString("ok").toUpperCase(), style);
        mPositiveButton.getLabel().setFontScale(0.6f);
        mPositiveButton.padBottom(Tools.getScreenPixels(4));
        // Transform must be on for setScale to affect a TextButton; without it the 1.1 scale would
        // not be drawn.
        mPositiveButton.setTransform(true);
        mPositiveButton.setScale(1.1f);
        mPositiveButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (positiveCallback == null) {
                    close();
                } else {
                    positiveCallback.onCallback(null);
                }
            }
        });
        mModal.addActor(mPositiveButton);

        mNegativeButton = new TextButton("", style);
        // Copies the positive button's font scale and padding so both buttons render alike.
        mNegativeButton.getLabel().setFontScale(mPositiveButton.getLabel().getFontScaleX());
        mNegativeButton.padBottom(mPositiveButton.getPadBottom());
        mNegativeButton.setTransform(true);
        mNegativeButton.setScale(1.1f);
        mNegativeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (negativeCallback == null) {
                    close();
                } else {
                    negativeCallback.onCallback(null);
                }
            }
        });
        mModal.addActor(mNegativeButton);


        // Covers the whole stage in half-transparent black behind the modal.
        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));
        overlayerActor.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // swallows clicks outside the modal
            }
        });

        mModalGroup = new Group();

        // The overlay goes in first so the modal draws above it and receives touches before it.
        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);

        // Hidden until show is called.
        mModalGroup.setVisible(false);

        mStage.addActor(mModalGroup);

        // Read after setBounds, so the title's Y is -85 screen pixels and ytitle becomes -115
        // screen pixels.
        ytitle = title.getY() - Tools.getScreenPixels(30);

    }

    /**
     * Fills the modal from the profile. posText labels the positive button, and a null negText
     * hides the negative button and shows a single button.
     */
    public void show(Profile profile, String posText, String negText) {
        mIsShowing = true;
        mModalGroup.setVisible(true);

        Label labelName = mModal.findActor("label_name");
        labelName.setText(profile.getName());

        Image avatar = mModal.findActor("user_image");
        // Resets the avatar to the profile's bundled region first. Facebook profiles then also go
        // to the image loader with the shared image cache.
        avatar.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(profile.getAvatar())));
        if (profile.hasFacebook())
            Tools.loadFixedSizeFacebookImage(profile, avatar, LocalCache.imagesCache);

        String wanted = RankUtils.getWantedValueString(profile);
        Label labelTotal = mModal.findActor("label_total");
        labelTotal.setText(wanted);

        int wantedLevel = profile.getWantedLevel();

        Label labelStar = mModal.findActor("label_star");
        labelStar.setText(""+profile.getLevel());


        // The level's localized string is split on "-": the part before the first hyphen is the
        // title and the next part is the subtitle. Each wanted_N string must contain a hyphen, or
        // data[1] is out of range.
        String[] data = Tools.getString("wanted_"+wantedLevel).split("-");

        Label labelTitle = mModal.findActor("label_title");
        labelTitle.setName("label_title");
        labelTitle.setText(data[0].trim());
        // Measures the title wrapped at 670 screen pixels in the bold font. Above 135 pixels of
        // height it is shrunk to 0.75 and moved to ytitle; otherwise it keeps its constructed
        // 1.2 scale and Y.
        GlyphLayout layout = new GlyphLayout(mfont, data[0].trim(),
                Color.WHITE, Tools.getScreenPixels(670), Align.center, true);
        if (layout.height > Tools.getScreenPixels(135)) {
            labelTitle.setFontScale(0.75f);
            labelTitle.setY(ytitle);
        } else {
            labelTitle.setFontScale(1.2f);
            labelTitle.setY(ytitle + Tools.getScreenPixels(30));
        }

        Label labelDead = mModal.findActor("label_dead");
        labelDead.setName("label_dead");
        labelDead.setText(data[1].trim());

        mPositiveButton.setText(posText);
        // Two buttons at Y 70: the positive button's scaled right edge sits 20 pixels left of
        // centre and the negative button's left edge sits 50 pixels right of it. For example, with
        // a width of 800, they meet the gap at 380 and 450.
        if (negText != null) {
            mNegativeButton.setText(negText);
            mNegativeButton.setVisible(true);

            mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth()*mPositiveButton.getScaleX()- Tools.getScreenPixels(20),
                    Tools.getScreenPixels(70));
            mNegativeButton.setPosition(mModal.getWidth()/2 + Tools.getScreenPixels(50), mPositiveButton.getY());
        } else {
            mNegativeButton.setVisible(false);
            // One button: centred by its scaled width, then moved 20 pixels right.
            mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth()*mPositiveButton.getScaleX()/2+ Tools.getScreenPixels(20),
                    Tools.getScreenPixels(70));
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Only hides the group; it runs no callback.
     */
    public void close() {
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }

    /**
     * Raises the popup above actors added to the stage after it was built.
     */
    public void toFront() {
        mModalGroup.toFront();
    }
}
