/*
 * Builds a challenge dialog once and then shows it for a given profile. The constructor lays out a
 * dimming overlay and a centered panel holding a title, a framed avatar, a body label and accept
 * and reject buttons, then adds the whole group to the stage hidden. show(Profile) swaps in the
 * profile's avatar, fills the body text and makes the group visible, and close hides it again. The
 * mIsShowing flag mirrors that visibility and is changed only by those two methods.
 */
package com.lordalin.speed.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.Tools;

public class ChallengeModal {
	private Stage mStage;
	private Group mModal;
	private Group mModalGroup;
	private Label mLabelTitle;
    private TextButton mPositiveButton;
    private TextButton mNegativeButton;
	private Label mLabelBody;
	private boolean mIsShowing;
	public Callback<Object> closeCallback;
	public Callback<Object> positiveCallback;
	public Callback<Object> negativeCallback;
	public Callback<Object> neutralCallback;
	
	public ChallengeModal(Stage pStage) {
		mStage = pStage;
		
		Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_bkg"));
		// Centers the panel on the stage: for an 800 wide stage and a 600 wide background, modalX
		// = 400 - 300 = 100.
		float modalX = mStage.getWidth()/2 - mBkgImage.getWidth()/2;
		float modalY = mStage.getHeight()/2 - mBkgImage.getHeight()/2;
		
		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mBkgImage.getWidth());
		mModal.setHeight(mBkgImage.getHeight());
		mModal.addActor(mBkgImage);

		BitmapFont titleFont = 
			AssetsHandler.getInstance().findBitmapFont("winslett_bold");
		LabelStyle lblStyleTitle = new LabelStyle(titleFont, Color.WHITE);
		mLabelTitle = new Label(Tools.getString("challenge_n"), lblStyleTitle);
		mLabelTitle.setAlignment(Align.top, Align.center);
		// The label spans the full panel height with top alignment, so the negative y of 120 moves
		// the title down from the panel top, and the 190 left offset keeps it clear of the avatar
		// in the top-left corner.
		mLabelTitle.setBounds(
            Tools.getScreenPixels(190),
            -Tools.getScreenPixels(120),
            mModal.getWidth() - Tools.getScreenPixels(170), 
            mModal.getHeight()
        );
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);
		
		BitmapFont bmpFontLight = 
			AssetsHandler.getInstance().findBitmapFont("kristy");
		
		mModal.addActor(mLabelTitle);

        TextButtonStyle style = Tools.getGenericModalPositiveButtonStyle();

        mPositiveButton = new TextButton(Tools.getString("ok"), style);
        mPositiveButton.getLabel().setFontScale(0.85f);
        mPositiveButton.padRight(Tools.getScreenPixels(5));
        mPositiveButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no positive callback the click just closes; once a callback is set, the
                // modal stays open and the callback must call close itself. The reject button
                // follows the same rule.
                if (positiveCallback == null) {
                    close();
                } else {
                    positiveCallback.onCallback(null);
                }
            }
        });
        mModal.addActor(mPositiveButton);

        mNegativeButton = new TextButton(Tools.getString("reject"), Tools.getGenericModalNegativeButtonStyle());
        mNegativeButton.padRight(Tools.getScreenPixels(5));
        mNegativeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (negativeCallback == null) {
                    close();
                } else {
                    negativeCallback.onCallback(null);
                }
            }
        });
        mNegativeButton.getLabel().setFontScale(0.85f);

		// Places the buttons on either side of the center on a shared baseline 40 pixels up:
		// before screen scaling, a 600 wide panel has the positive button ending at 280 and the
		// negative one starting at 350.
		mPositiveButton.setPosition(
            mModal.getWidth()/2 - mPositiveButton.getWidth() - Tools.getScreenPixels(20),
            Tools.getScreenPixels(40)
        );
		mNegativeButton.setPosition(
            mModal.getWidth() / 2.f + Tools.getScreenPixels(50),
            mPositiveButton.getY()
        );

        mModal.addActor(mNegativeButton);

		LabelStyle mLblStyleBody = new LabelStyle(bmpFontLight, Color.WHITE);
		mLabelBody = new Label("", mLblStyleBody);
		mLabelBody.setAlignment(Align.center);
		mLabelBody.setWrap(true);
        mLabelBody.setTouchable(Touchable.disabled);
		mLabelBody.setBounds(
			Tools.getScreenPixels(30), 
			-Tools.getScreenPixels(50), 
			mModal.getWidth() - Tools.getScreenPixels(60), 
			mModal.getHeight()
		);
		
    	TextureRegion textureRegion = AssetsHandler.getInstance().findRegion("prof_frame_golden");
		final Image userBox = new Image(textureRegion);
		userBox.setPosition(
			Tools.getScreenPixels(70), 
			mModal.getHeight()-userBox.getHeight() * 0.8f + Tools.getScreenPixels(60)
		);
		
    	textureRegion = AssetsHandler.getInstance().findRegion("avatar_m-1");
		final Image userImage = new Image(textureRegion);
		userImage.setScale(1.35f);
        // The name is how show finds this image again with findActor, so renaming it breaks the
        // avatar update.
        userImage.setName("user_image");
		
		// Centers the image, drawn at 1.35 times its size, on the frame and lifts it 7 pixels: a
		// 100 wide image covers 135, so it starts 67.5 left of the frame's center.
		userImage.setPosition(
			userBox.getX()+userBox.getWidth()/2 - userImage.getWidth()*userImage.getScaleX()/2, 
            userBox.getY()+userBox.getHeight()/2 - userImage.getHeight()*userImage.getScaleY()/2 + Tools.getScreenPixels(7)
        );
		
		// The image is added before the frame so the frame draws over it. The 0.8 scale acts
		// around the group's default origin (0,0), the panel's lower-left corner, so every
		// position set above is also multiplied by 0.8.
		Group groupAvatar = new Group();
		groupAvatar.addActor(userImage);
		groupAvatar.addActor(userBox);
		groupAvatar.setScale(0.8f);
		
		mModal.addActor(groupAvatar);
		mModal.addActor(mLabelBody);
		
		// Half-transparent black overlay over the whole stage, added to the group before the panel
		// so the panel draws on top; unlike EmailModal, no click listener is attached to it.
		OverlayerActor overlayerActor = new OverlayerActor(
            0, 
            0, 
            mStage.getWidth(), 
            mStage.getHeight(), 
            new Color(0, 0, 0, 0.5f)
        );
		
		mModalGroup = new Group();
		
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		mModalGroup.setVisible(false);
		
		// The group joins the stage here, at construction, so each new ChallengeModal adds another
		// group; show only toggles its visibility.
		mStage.addActor(mModalGroup);

	}
	
	/**
	 * Expects a non-null profile whose getAvatar names an atlas region. The stored avatar is set
	 * first, and for Facebook profiles the image is then passed to
	 * Tools.loadFixedSizeFacebookImage with the shared images cache. This does not call toFront,
	 * so use toFront when actors added later must be covered.
	 */
	public void show(Profile pProfile) {
		mIsShowing = true;

        Image avatar = mModal.findActor("user_image");
        avatar.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(pProfile.getAvatar())));

        if (pProfile.hasFacebook()) {
    		Tools.loadFixedSizeFacebookImage(pProfile, avatar, LocalCache.imagesCache);
        }

        String with;

        if (pProfile.shoot) {
            with = Tools.getString("with");
        } else {
            with = Tools.getString("without");
        }

        // The singular phrase is used only when rounds is exactly 1; for 3 rounds with shoot
        // false, the plural key gets the name, 3 and the "without" string.
        if (pProfile.rounds == 1) {
            mLabelBody.setText(Tools.getString("challenge_phrase_name_sing", pProfile.getName(), pProfile.rounds, with));
        } else {
            mLabelBody.setText(Tools.getString("challenge_phrase_name", pProfile.getName(), pProfile.rounds, with));
        }

        mModalGroup.setVisible(true);
	}
	
	/**
	 * Only hides the dialog; callbacks, avatar and body text stay as they are until the next show.
	 */
	public void close() {
		mIsShowing = false;
		mModalGroup.setVisible(false);
	}
	
	public void dispose() {
		
	}

	public boolean isShowing() {
		return mIsShowing;
	}
	
	public void  toFront() {
		mModalGroup.toFront();
	}
}
