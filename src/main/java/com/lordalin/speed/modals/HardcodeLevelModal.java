/*
 * Builds a dialog that asks for a number in a text field, with a title, a reduced-size body text,
 * OK and cancel buttons and a half-transparent overlay, all grouped and added hidden to the stage.
 * show makes it visible and raises it to the front; close hides it. The OK handler checks the
 * field before passing anything on: only input that Tools.isValidNumber accepts and that parses to
 * 1 through 60 reaches positiveCallback, as the raw text, while other input shows an error
 * notification and leaves the dialog open.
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
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.Tools;

public class HardcodeLevelModal {

	public Callback<Object> negativeCallback, positiveCallback;
	private Stage mStage;
	private Group mModal, mModalGroup;
	private Label mLabelTitle;
	private TextButton mPositiveButton, mNegativeButton;
	private Label mLabelBody;
	/**
	 * Final because the OK listener, an anonymous class created before this field is assigned,
	 * reads it when clicked.
	 */
	private final TextField textField;
	private boolean mIsShowing;

	public HardcodeLevelModal(Stage pStage) {

		mStage = pStage;

		Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_bkg"));

		float modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
		float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;

		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mBkgImage.getWidth());
		mModal.setHeight(mBkgImage.getHeight());
		mModal.addActor(mBkgImage);

		Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("winslett_bold"), Color.WHITE);
		mLabelTitle = new Label(Tools.getString("modal_hardcoded_level_title"), lblStyleTitle);
		mLabelTitle.setAlignment(Align.top, Align.center);
		mLabelTitle.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(45), mModal.getWidth(), mModal.getHeight());
		mLabelTitle.setWrap(true);
		mLabelTitle.setTouchable(Touchable.disabled);

		BitmapFont bmpFontLight = AssetsHandler.getInstance().findBitmapFont("kristy");

		mModal.addActor(mLabelTitle);

		TextButton.TextButtonStyle style = Tools.getGenericModalPositiveButtonStyle();

		mPositiveButton = new TextButton(Tools.getString("ok"), style);
		mPositiveButton.getLabel().setFontScale(0.85f);
		mPositiveButton.padRight(Tools.getScreenPixels(5));
		mPositiveButton.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x, final float y) {

				// Without a positive hook the OK button closes without looking at the input at
				// all.
				if (positiveCallback == null)
					close();
				else {
					String text = textField.getText();
					if (Tools.isValidNumber(text)) {
						int num = Integer.valueOf(text);
						// Range check is inclusive at both ends: "60" is passed on, while "0" or
						// "61" only produce the error notification.
						if (num > 0 && num <= 60) {
							// Passes the entered text rather than the parsed int, so the receiver
							// parses it again if it needs a number.
							positiveCallback.onCallback(text);
						} else {
							new NotificationsBar(mStage).show(Tools.getString("text_number_error"));
						}
					} else {
						new NotificationsBar(mStage).show(Tools.getString("text_number_error"));
					}

				}
			}
		});
		mModal.addActor(mPositiveButton);

		mNegativeButton = new TextButton(Tools.getString("cancel"), Tools.getGenericModalNegativeButtonStyle());
		mNegativeButton.padRight(Tools.getScreenPixels(5));
		mNegativeButton.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x, final float y) {

				if (negativeCallback == null)
					close();
				else
					negativeCallback.onCallback(null);
			}
		});
		mNegativeButton.getLabel().setFontScale(0.85f);
		mModal.addActor(mNegativeButton);

		// Both buttons are placed once here in the two-button row and are never moved afterwards,
		// unlike the generic modal's show methods.
		mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() - Tools.getScreenPixels(20), Tools.getScreenPixels(40));
		mNegativeButton.setPosition(mModal.getWidth() / 2 + Tools.getScreenPixels(50), mPositiveButton.getY());

		Label.LabelStyle mLblStyleBody = new Label.LabelStyle(bmpFontLight, Color.WHITE);
		mLabelBody = new Label(Tools.getString("modal_hardcoded_level_body"), mLblStyleBody);
		mLabelBody.setAlignment(Align.center);
		mLabelBody.setWrap(true);
		mLabelBody.setFontScale(0.7f);
		mLabelBody.setTouchable(Touchable.disabled);
		// The body is inset 60 screen pixels on each side and starts 120 up from the bottom; at
		// 0.7 font scale it wraps within that width.
		mLabelBody.setBounds(Tools.getScreenPixels(60), Tools.getScreenPixels(120), mModal.getWidth() - Tools.getScreenPixels(120), mModal.getHeight());
		mModal.addActor(mLabelBody);

		Image inputImage = new Image(AssetsHandler.getInstance().findRegion("input"));
		// Centres the input box horizontally and places it 105 screen pixels below the vertical
		// centre of the modal.
		inputImage.setPosition(mModal.getWidth() / 2 - inputImage.getWidth() / 2, mModal.getHeight() / 2 - inputImage.getHeight() / 2 - Tools.getScreenPixels(105));
		mModal.addActor(inputImage);

		TextField.TextFieldStyle tFstyle = new TextField.TextFieldStyle();
		tFstyle.font = AssetsHandler.getInstance().findBitmapFont("kristy");
		// Font colour is given as 0-255 channel values divided by 255 to get the 0-1 range Color
		// expects.
		tFstyle.fontColor = new Color(232f / 255f, 193f / 255f, 136f / 255f, 1);
		float width = inputImage.getWidth();
		float height = inputImage.getHeight();

		tFstyle.cursor = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("cursor"));

		textField = new TextField("", tFstyle);
		textField.setWidth(width - Tools.getScreenPixels(60));
		textField.setHeight(height);
		// The field is 60 screen pixels narrower than the box image and starts 30 in, leaving
		// equal margins on both sides of the typed text.
		textField.setPosition(inputImage.getX() + Tools.getScreenPixels(30), inputImage.getY());
		textField.setTextFieldListener(new TextField.TextFieldListener() {

			@Override
			public void keyTyped(TextField textField, char key) {

			}
		});
		mModal.addActor(textField);

		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0f, 0f, 0f, 0.5f));
		overlayerActor.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x, final float y) {

				// A backdrop tap closes the dialog only when no negativeCallback is set; there is
				// no cancelable flag here.
				if (negativeCallback == null)
					close();
			}
		});

		mModalGroup = new Group();
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		mModalGroup.setVisible(false);

		// Always added directly to the stage, with no option for a parent group.
		mStage.addActor(mModalGroup);
	}

	public void show() {

		mIsShowing = true;
		mModalGroup.setVisible(true);
		mModalGroup.toFront();
	}

	public void alignLeft() {

		mLabelBody.setAlignment(Align.center, Align.left);

	}

	public void alignCenter() {

		mLabelBody.setAlignment(Align.center, Align.center);

	}

	public void close() {

		mIsShowing = false;
		mModalGroup.setVisible(false);
	}

	public void dispose() {

	}

	public boolean isShowing() {

		return mIsShowing;
	}

	public void setName(String name) {

		mModalGroup.setName(name);
	}
}
