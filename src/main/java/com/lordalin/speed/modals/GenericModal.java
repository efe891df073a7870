/*
 * Builds a centred dialog on a scene2d stage: a background image, a wrapped title, a scrollable
 * body label, a positive and a negative text button and a close image button, all in one group
 * behind a half-transparent overlay the size of the stage. The group stays hidden until a show
 * method sets texts, lays out the buttons and makes it visible. close only hides it again, so one
 * instance can be shown many times. Each click handler reads the matching public callback field at
 * click time and falls back to close when that field is null.
 */
package com.lordalin.speed.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.Tools;

public class GenericModal {

	/**
	 * Public hooks read only when a click happens, so they may be assigned or cleared at any time;
	 * a null hook makes its button just close the modal. All are called with a null argument.
	 */
	public Callback<Object> negativeCallback, positiveCallback, neutralCallback, closeCallback;
	private Stage mStage;
	private Group mModal, mModalGroup;
	private Label mLabelTitle;
	private TextButton mPositiveButton, mNegativeButton;
	private Label mLabelBody;
	private ScrollPane mScrollPane;
	private ImageButton mCloseButton;
	/**
	 * mIsShowing changes only through the show methods and close, not through direct visibility
	 * changes; mCancelable starts true and gates closing by tapping the overlay.
	 */
	private boolean mIsShowing, mCancelable;

	public GenericModal(Stage pStage, Group group) {

		mStage = pStage;

		Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_bkg"));

		// Centres the modal on the stage; for example a stage 1080 wide and a background 800 wide
		// give modalX = 540 - 400 = 140.
		float modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
		float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;

		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mBkgImage.getWidth());
		mModal.setHeight(mBkgImage.getHeight());
		mModal.addActor(mBkgImage);

		Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("winslett_bold"), Color.WHITE);
		mLabelTitle = new Label("Title", lblStyleTitle);
		mLabelTitle.setAlignment(Align.top, Align.center);
		// The label spans the whole modal height, shifted 45 screen pixels down, and is
		// top-aligned, so the title sits just below the top edge; it is inset 15 screen pixels on
		// each side (width minus 30).
		mLabelTitle.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(45), mModal.getWidth() - Tools.getScreenPixels(30), mModal.getHeight());
		mLabelTitle.setWrap(true);
		mLabelTitle.setTouchable(Touchable.disabled);

		BitmapFont bmpFontLight = AssetsHandler.getInstance().findBitmapFont("kristy");

		mModal.addActor(mLabelTitle);

		TextButton.TextButtonStyle style = Tools.getGenericModalPositiveButtonStyle();

		mPositiveButton = new TextButton("", style);
		mPositiveButton.getLabel().setFontScale(0.85f);
		mPositiveButton.padRight(Tools.getScreenPixels(5));
		mPositiveButton.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x, final float y) {

				if (positiveCallback == null)
					close();
				else
					positiveCallback.onCallback(null);
			}
		});
		mModal.addActor(mPositiveButton);

		mNegativeButton = new TextButton(Tools.getString("cancel").toUpperCase(), Tools.getGenericModalNegativeButtonStyle());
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
		// The negative button starts centred under the modal and hidden; the show methods
		// reposition it and decide whether it appears.
		mNegativeButton.setPosition(mModal.getWidth() / 2 - mNegativeButton.getWidth() / 2, -Tools.getScreenPixels(20));
		mNegativeButton.setVisible(false);
		mModal.addActor(mNegativeButton);

		Label.LabelStyle mLblStyleBody = new Label.LabelStyle(bmpFontLight, Color.WHITE);
		mLabelBody = new Label("", mLblStyleBody);
		mLabelBody.setAlignment(Align.center);
		mLabelBody.setWrap(true);
		mLabelBody.setTouchable(Touchable.disabled);

		ScrollPane.ScrollPaneStyle stylePane = new ScrollPane.ScrollPaneStyle();
		NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")), 3, 3, 3, 3);
		NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob-3")), 5, 5, 5, 5);
		stylePane.vScroll = new NinePatchDrawable(nPatch);
		stylePane.vScrollKnob = new NinePatchDrawable(nPatchKnob);

		mScrollPane = new ScrollPane(mLabelBody, stylePane);
		// Horizontal scrolling is off and vertical is on, so the wrapped body text only scrolls up
		// and down, with the bar always drawn.
		mScrollPane.setScrollingDisabled(true, false);
		mScrollPane.setFadeScrollBars(false);
		// Bounds are offsets from the background image: 80 screen pixels in from the left, 205 up
		// from its bottom, 130 narrower and 400 shorter than the image.
		mScrollPane.setBounds(mBkgImage.getX() + Tools.getScreenPixels(80), mBkgImage.getY() + Tools.getScreenPixels(205), mBkgImage.getWidth() - Tools.getScreenPixels(130), mBkgImage.getHeight() - Tools.getScreenPixels(400));
		mModal.addActor(mScrollPane);

		mCloseButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_close")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_close_over")));
		mCloseButton.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x, final float y) {

				// Without a closeCallback the close button hides the modal and then still reports
				// to negativeCallback, so a cancel hook also runs for the close button; with a
				// closeCallback only that hook runs and the modal stays open unless the hook
				// closes it.
				if (closeCallback == null) {
					close();
					if (negativeCallback != null)
						negativeCallback.onCallback(null);
				} else
					closeCallback.onCallback(null);
			}
		});
		mCloseButton.setPosition(mModal.getWidth() - mCloseButton.getWidth() - Tools.getScreenPixels(10), mModal.getHeight() - mCloseButton.getHeight() * 2 + Tools.getScreenPixels(40));
		mModal.addActor(mCloseButton);

		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0f, 0f, 0f, 0.5f));
		overlayerActor.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x, final float y) {

				// A tap on the dimmed backdrop closes the modal only when it is cancelable and no
				// negativeCallback is set; otherwise the tap is swallowed and nothing happens.
				if (mCancelable && negativeCallback == null)
					close();
			}
		});

		mModalGroup = new Group();
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		mModalGroup.setVisible(false);
		mCancelable = true;

		mModalGroup.setName("generic_modal");

		// With no parent group the modal goes straight onto the stage; otherwise it is drawn
		// within the given group's order.
		if (group == null)
			mStage.addActor(mModalGroup);
		else
			group.addActor(mModalGroup);
	}

	/**
	 * Reuses whatever texts were set before. The layout depends on positiveCallback rather than on
	 * a negative text: with a positive hook both buttons show side by side, without one only the
	 * positive button shows. Unlike the other show methods it does not bring the group to the
	 * front.
	 */
	public void show() {

		mIsShowing = true;

		if (positiveCallback != null) {
			mNegativeButton.setVisible(true);
			// Two-button layout: the positive button's right edge sits 20 screen pixels left of
			// the centre line and the negative button starts 50 screen pixels right of it, on the
			// same row 40 up from the bottom.
			mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() - Tools.getScreenPixels(20), Tools.getScreenPixels(40));
			mNegativeButton.setPosition(mModal.getWidth() / 2 + Tools.getScreenPixels(50), mPositiveButton.getY());
		} else {
			mNegativeButton.setVisible(false);
			// Single-button layout: centres the positive button, then nudges it 20 screen pixels
			// to the right.
			mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() / 2 + Tools.getScreenPixels(20), Tools.getScreenPixels(40));

		}
		mModalGroup.setVisible(true);
	}

	public void show(String title, String body, String posText) {

		show(title, body, posText, null);

	}

	/**
	 * A null negText gives the single-button layout with the negative button hidden; otherwise
	 * both buttons appear. Button texts are used as given, not uppercased.
	 */
	public void show(String title, String body, String posText, String negText) {

		mLabelBody.setText(body);
		mLabelTitle.setText(title);
		mIsShowing = true;
		// Scrolls the body back to the top so a long text from a previous showing does not open
		// part-way down.
		mScrollPane.setScrollPercentY(0);
		mPositiveButton.setText(posText);

		if (negText != null) {
			mNegativeButton.setText(negText);
			mNegativeButton.setVisible(true);
			mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() - Tools.getScreenPixels(20), Tools.getScreenPixels(40));
			mNegativeButton.setPosition(mModal.getWidth() / 2 + Tools.getScreenPixels(50), mPositiveButton.getY());
		} else {
			mNegativeButton.setVisible(false);
			mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() / 2 + Tools.getScreenPixels(20), Tools.getScreenPixels(40));

		}
		mModalGroup.setVisible(true);
		// Raises the group above siblings added after it so the overlay covers them.
		mModalGroup.toFront();
	}

	/**
	 * Keeps the body vertically centred and only changes its horizontal alignment.
	 */
	public void alignLeft() {

		mLabelBody.setAlignment(Align.center, Align.left);

	}

	public void alignCenter() {

		mLabelBody.setAlignment(Align.center, Align.center);

	}

	/**
	 * Lays out positive, neutral and negative buttons in one row, each wrapped in a Table scaled
	 * to 0.79. All three texts are uppercased, so any null text throws a NullPointerException. The
	 * neutral button is rebuilt on every call and its click runs neutralCallback, or close when
	 * that is null.
	 */
	public void showWithMultipleButtons(String title, String body, String posText, String neutralText, String negText) {

		mLabelBody.setText(body);
		mLabelTitle.setText(title);
		mIsShowing = true;

		float scale = 0.79f;

		Table wrapper = new Table();
		wrapper.add(mPositiveButton);
		// A Table draws its scale only when transform is on, so without this the 0.79 scale would
		// have no visible effect.
		wrapper.setTransform(true);
		wrapper.setScale(scale);
		mModal.addActor(wrapper);
		// The positive wrapper starts one full button width left of centre, 80 screen pixels up;
		// the other two wrappers take this Y so all three share a row.
		wrapper.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth(), Tools.getScreenPixels(80));

		TextButton.TextButtonStyle styleNeutral = new TextButton.TextButtonStyle();
		styleNeutral.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_neutral"));
		styleNeutral.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_neutral_over"));
		styleNeutral.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

		// A neutral button from an earlier call is dropped, so they do not stack up.
		if (mModal.findActor("wrapper_neutral") != null)
			mModal.findActor("wrapper_neutral").remove();
		TextButton neutralButton = new TextButton(Tools.getString("cancel"), styleNeutral);
		neutralButton.padBottom(Tools.getScreenPixels(15));
		neutralButton.addListener(new ClickListener() {

			@Override
			public void clicked(final InputEvent event, final float x, final float y) {

				if (neutralCallback == null)
					close();
				else
					neutralCallback.onCallback(null);
			}
		});

		// The negative button can still be hidden from an earlier single-button showing, so it is
		// made visible again here.
		mNegativeButton.setVisible(true);

		Table wrapperNeutral = new Table();
		wrapperNeutral.setName("wrapper_neutral");
		wrapperNeutral.add(neutralButton);
		wrapperNeutral.setTransform(true);
		wrapperNeutral.setScale(scale);
		wrapperNeutral.setPosition(mModal.getWidth() / 2, wrapper.getY());
		mModal.addActor(wrapperNeutral);

		Table wrapperNeg = new Table();

		wrapperNeg.add(mNegativeButton);
		wrapperNeg.setTransform(true);
		wrapperNeg.setScale(scale);
		mModal.addActor(wrapperNeg);
		wrapperNeg.setPosition(mModal.getWidth() / 2 + mNegativeButton.getWidth(), wrapper.getY());

		// Texts are set after the wrappers are placed, and the placement uses button widths from
		// before the new text.
		mPositiveButton.setText(posText.toUpperCase());
		neutralButton.setText(neutralText.toUpperCase());
		mNegativeButton.setText(negText.toUpperCase());
		mModalGroup.setVisible(true);
		mModalGroup.toFront();

	}

	/**
	 * Only hides the group; texts, callbacks and button layout stay as they were for the next
	 * show.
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

	public void toFront() {

		mModalGroup.toFront();

	}

	public void setTitle(String pTitle) {

		mLabelTitle.setText(pTitle);
	}

	/**
	 * Re-attaches the body label to the scroll pane after changing its text.
	 */
	public void setBody(String pBody) {

		mLabelBody.setText(pBody);
		mScrollPane.setWidget(mLabelBody);
	}

	/**
	 * Uppercases the text, unlike the four-argument show, which uses its texts as given.
	 */
	public void setNegativeButtonText(String pText) {

		mNegativeButton.setText(pText.toUpperCase());
	}

	public void setPositiveButtonText(String pText) {

		mPositiveButton.setText(pText.toUpperCase());
	}

	/**
	 * Turning cancelable off both hides the close button and stops overlay taps from closing;
	 * disableClose and enableClose only toggle the button and leave mCancelable as it is.
	 */
	public void setCancelable(boolean cancelable) {

		mCloseButton.setVisible(cancelable);
		mCancelable = cancelable;
	}

	public boolean isCancelable() {

		return mCancelable;
	}

	public void disableClose() {

		mCloseButton.setVisible(false);
	}

	public void enableClose() {

		mCloseButton.setVisible(true);
	}

	public void setName(String name) {

		mModalGroup.setName(name);
	}

	public void hideNegative() {

		mNegativeButton.setVisible(false);
		// Centres the lone positive button like the single-button layout of show, but 60 screen
		// pixels up instead of 40.
		mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() / 2 + Tools.getScreenPixels(20), Tools.getScreenPixels(60));
	}

	/**
	 * Detaches the whole group from its parent; nothing in this class adds it back, so later show
	 * calls make it visible but not drawn.
	 */
	public void remove() {

		mModalGroup.remove();
	}
}
