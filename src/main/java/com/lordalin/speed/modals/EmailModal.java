/*
 * Builds an email prompt once and reuses it. The constructor lays out a dimming overlay and a
 * centered panel with a title, body text, an "email:" label, an input background with a TextField
 * over it, and OK and cancel buttons, then adds the group to the stage hidden. show makes the
 * group visible and raises it, and close hides it and drops keyboard focus. The OK button hands
 * the current field text to positiveCallback; the overlay and both buttons fall back to close when
 * their callbacks are unset.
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
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.Tools;

public class EmailModal {
	private Stage mStage;
	private Group mModal;
	private Group mModalGroup;
	private Label mLabelTitle;
    private TextButton mPositiveButton;
    private TextButton mNegativeButton;
	private Label mLabelBody;
	private boolean mIsShowing;
	public Callback<Object> positiveCallback;
	public Callback<Object> negativeCallback;
	/**
	 * Assigned once near the end of the constructor; the OK listener created earlier reads it only
	 * when clicked, by which time it is set.
	 */
	private final TextField textField;
	
	public EmailModal (Stage pStage) {
		mStage = pStage;
		
		Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_bkg"));
		float modalX = mStage.getWidth()/2 - mBkgImage.getWidth() / 2;
		float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;
		
		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mBkgImage.getWidth());
		mModal.setHeight(mBkgImage.getHeight());
		mModal.addActor(mBkgImage);

		BitmapFont titleFont = 
			AssetsHandler.getInstance().findBitmapFont("winslett_bold");
		LabelStyle lblStyleTitle = new LabelStyle(titleFont, Color.WHITE);
		mLabelTitle = new Label(Tools.getString("modal_email_title"), lblStyleTitle);
		mLabelTitle.setAlignment(Align.top, Align.center);
		mLabelTitle.setBounds(
            Tools.getScreenPixels(15),
            -Tools.getScreenPixels(45),
            mModal.getWidth(),
            mModal.getHeight()
        );
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);

		BitmapFont bodyFont = AssetsHandler.getInstance().findBitmapFont("kristy");

		mModal.addActor(mLabelTitle);

        TextButtonStyle style = Tools.getGenericModalPositiveButtonStyle();
        mPositiveButton = new TextButton(Tools.getString("ok"), style);
        mPositiveButton.getLabel().setFontScale(0.85f);
        mPositiveButton.padRight(Tools.getScreenPixels(5));
        mPositiveButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passes the field text as typed, possibly an empty string, without any check;
                // with a callback set, the modal stays open until the callback closes it.
                if (positiveCallback == null) {
                    close();
                } else {
                    positiveCallback.onCallback(textField.getText());
                }
            }
        });
        mModal.addActor(mPositiveButton);

        mNegativeButton = new TextButton(Tools.getString("cancel"), Tools.getGenericModalNegativeButtonStyle());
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
        mModal.addActor(mNegativeButton);

		mPositiveButton.setPosition(
            mModal.getWidth()/2 - mPositiveButton.getWidth() - Tools.getScreenPixels(20),
            Tools.getScreenPixels(40)
        );
		mNegativeButton.setPosition(
            mModal.getWidth() / 2.f + Tools.getScreenPixels(50),
            mPositiveButton.getY()
        );


		LabelStyle mLblStyleBody = new LabelStyle(bodyFont, Color.WHITE);
		mLabelBody = 
			new Label(Tools.getString("modal_email_body"), mLblStyleBody);
		mLabelBody.setAlignment(Align.center);
		mLabelBody.setWrap(true);
		// The body is shrunk to 0.7 scale and its full-height box is raised 120 pixels, so the
		// centered text sits above the input row.
		mLabelBody.setFontScale(0.7f);
        mLabelBody.setTouchable(Touchable.disabled);
		mLabelBody.setBounds(
            0,
            Tools.getScreenPixels(120),
            mModal.getWidth(),
            mModal.getHeight()
        );
		
		mModal.addActor(mLabelBody);
		
    	TextureRegion textureRegion = AssetsHandler.getInstance().findRegion("input");
		final Image image = new Image(textureRegion);
		Label label = new Label(Tools.getString("email") + ":", mLblStyleBody);
        label.setTouchable(Touchable.disabled);
		// A Label is sized to its text when built, so the input image starts 60 pixels after the
		// end of "email:" and moves right if that string is longer.
		label.setPosition(
            Tools.getScreenPixels(60),
            mModal.getHeight() / 2 - image.getHeight()/2 - Tools.getScreenPixels(80)
        );
		image.setPosition(
            label.getX() + label.getWidth() + Tools.getScreenPixels(60),
            mModal.getHeight() / 2 - image.getHeight() / 2 - Tools.getScreenPixels(105)
        );
		
		mModal.addActor(label);
		mModal.addActor(image);

		TextureRegion cursor = AssetsHandler.getInstance().findRegion("cursor");
	    TextureRegionDrawable cursorDrawable = new TextureRegionDrawable(
	    	cursor
	    );
		BitmapFont bmpFont = 
			AssetsHandler.getInstance().findBitmapFont("kristy");
		
		TextFieldStyle tFstyle = new TextFieldStyle();
		tFstyle.font = bmpFont;
		tFstyle.fontColor = new Color(0.9098039f, 0.75686276f, 0.53333336f, 1);
		tFstyle.cursor = cursorDrawable;

		float width = image.getWidth();
		float height = image.getHeight();

		textField = new TextField("", tFstyle);
		// The field is 60 pixels narrower than the input image and offset 30 in, leaving a 30
		// pixel margin on each side; a 400 wide image gives a 340 wide field.
		textField.setWidth(width - Tools.getScreenPixels(60));
		textField.setHeight(height);
		textField.setPosition(
		    image.getX() + Tools.getScreenPixels(30), image.getY()
        );
		// Keystrokes need no handling here; the text is read only when the OK button is clicked.
		textField.setTextFieldListener(new TextFieldListener() {
			
			@Override
			public void keyTyped(TextField textField, char key) {
			}
		});
		
		mModal.addActor(textField);

		OverlayerActor overlayerActor = new OverlayerActor(
            0, 
            0, 
            mStage.getWidth(), 
            mStage.getHeight(), 
            new Color(0, 0, 0, 0.5f)
        );
		
		// A click outside the panel closes the modal only while negativeCallback is null; once one
		// is set, such clicks do nothing and the cancel button's callback decides.
		overlayerActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (negativeCallback == null) {
                    close();
                }
            }
        });

		// The overlay is added before the panel so it draws beneath it, and the group stays hidden
		// until show.
		mModalGroup = new Group();
		
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		mModalGroup.setVisible(false);
		
		mStage.addActor(mModalGroup);
	}

	/**
	 * toFront keeps the modal above actors added to the stage after construction. The field's
	 * previous text is not cleared.
	 */
	public void show() {
		mIsShowing = true;
		mModalGroup.setVisible(true);
		mModalGroup.toFront();
	}

	/**
	 * setAlignment(align, lineAlign) keeps the text block vertically centered while its lines are
	 * left-aligned; alignCenter restores centered lines.
	 */
	public void alignLeft() {
		mLabelBody.setAlignment(Align.center, Align.left);
	}
	
	public void alignCenter() {
		mLabelBody.setAlignment(Align.center, Align.center);
	}
	
	/**
	 * Hides the group and gives up the text field's keyboard focus; the text field keeps whatever
	 * was typed for the next show.
	 */
	public void close() {
		mIsShowing = false;
		mModalGroup.setVisible(false);
		mStage.unfocus(textField);
	}
	
	public void dispose() {
		
	}

	public boolean isShowing() {
		return mIsShowing;
	}
}
