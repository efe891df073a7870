/*
 * Builds a centred purchase dialog on a scene2d Stage once, in the constructor, and afterwards
 * only shows, hides and retexts it. A dimming overlay and the dialog body sit in one hidden group
 * that is added to the stage. The show variants make that group visible and close hides it again,
 * with mIsShowing tracking that state. Three scaled text buttons, a corner close button and the
 * overlay send clicks through the public callback fields. Each handler falls back to close() when
 * its callback is null, so callers must set the callbacks before a click for their own handling to
 * run.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.Tools;

public class IOSInappModal {
	private Stage mStage;
	private Group mModal;
	private Label mLabelTitle;
	private TextButton mPositiveButton;
	private final TextButton mNeutralButton;
	private TextButton mNegativeButton;
	private Label mLabelBody;
	private ScrollPane mScrollPane;
	private ImageButton mCloseButton;
	private Group mModalGroup;
	/**
	 * Set true by every show variant and false by close; remove() leaves it untouched.
	 */
	private boolean mIsShowing;
	public Callback<Object> middleCallback;
	/**
	 * Checked first by the close button; when set, it replaces the default close-then-negative
	 * handling entirely, so the callback must hide the modal itself if that is wanted.
	 */
	public Callback<Object> closeCallback;
	
	public Callback<Object> positiveCallback;
	/**
	 * Shared by the neutral and negative buttons and called by the close button after it closes;
	 * while it is set, a backdrop click no longer closes the modal.
	 */
	public Callback<Object> negativeCallback;
	
	/**
	 * Starts true in the constructor; here only setCancelable and isCancelable touch it.
	 */
	private boolean mCancelable;
	
	public IOSInappModal(Stage pStage){
		mStage = pStage;
		// The background image's own size fixes the dialog size, and the dialog is centred by
		// taking half that size off the stage centre, e.g. a 1000x700 stage and a 600x500
		// background give (200, 100).
		Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_bkg"));
		float modalX = (mStage.getWidth()/2)-(mBkgImage.getWidth()/2);
		float modalY = (mStage.getHeight()/2)-(mBkgImage.getHeight()/2);
		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mBkgImage.getWidth());
		mModal.setHeight(mBkgImage.getHeight());
		mModal.addActor(mBkgImage);
		
		LabelStyle lblStyleTitle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("winslett_bold"), Color.WHITE);
		mLabelTitle = new Label(Tools.getString("modal_purchase_title"), lblStyleTitle );
		mLabelTitle.setAlignment(Align.top, Align.center);
		// The title spans the whole dialog, shifted 15 screen pixels right and 45 down, and top
		// alignment keeps the text near the upper edge.
		mLabelTitle.setBounds(Tools.getScreenPixels(15), -Tools.getScreenPixels(45), mModal.getWidth(), mModal.getHeight());
		mLabelTitle.setWrap(true);
		mLabelTitle.setTouchable(Touchable.disabled);
		BitmapFont bmpFontLight = AssetsHandler.getInstance().findBitmapFont("kristy");
		
		
		
		mModal.addActor(mLabelTitle);
		
		TextButtonStyle style = Tools.getGenericModalPositiveButtonStyle();
		mPositiveButton = new TextButton(Tools.getString("ok"), style);
		mPositiveButton.getLabel().setFontScale(.85f);
		mPositiveButton.padRight(Tools.getScreenPixels(5));
		mPositiveButton.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// With no positive callback the button just dismisses; with one, the callback is
				// responsible for closing.
				if(positiveCallback==null){
					close();
				}else{
					positiveCallback.onCallback(null);
				}
			}
		});
		mModal.addActor(mPositiveButton);
		
		mNeutralButton = new TextButton(Tools.getString("restore"), Tools.getGenericModalNegativeButtonStyle());
		mNeutralButton.padRight(Tools.getScreenPixels(5));
		mNeutralButton.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(negativeCallback==null){
					close();
				}else{
					negativeCallback.onCallback(null);
				}
			}
		});
		mNeutralButton.getLabel().setFontScale(.85f);
		// Buttons scale from their bottom-left origin, so centring uses 80 percent of the width: a
		// 200 wide button in a 600 wide dialog starts at 300 - 80 = 220.
		mNeutralButton.setPosition((mModal.getWidth()/2)-(mNeutralButton.getWidth()*.8f)/2, Tools.getScreenPixels(40));
		mModal.addActor(mNeutralButton);
		
		// Places the positive button left of the neutral one by its own scaled width plus a 30
		// screen-pixel gap, on the same row.
		mPositiveButton.setPosition(mNeutralButton.getX() - mPositiveButton.getWidth()*.8f-Tools.getScreenPixels(30),mNeutralButton.getY());
		

		mNegativeButton = new TextButton(Tools.getString("cancel"), Tools.getGenericModalNegativeButtonStyle());
		mNegativeButton.padRight(Tools.getScreenPixels(5));
		mNegativeButton.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(negativeCallback==null){
					close();
				}else{
					negativeCallback.onCallback(null);
				}
			}
		});
		mNegativeButton.getLabel().setFontScale(.85f);
		// Mirrors the positive button on the right, using the negative button's scaled width plus
		// the same gap.
		mNegativeButton.setPosition(mNeutralButton.getX() + mNegativeButton.getWidth()*.8f+Tools.getScreenPixels(30),mNeutralButton.getY());
		mModal.addActor(mNegativeButton);
		
		
		// setScale only changes drawing and hit testing once transform is on, which is why all
		// three buttons turn it on before scaling to 0.8.
		mNegativeButton.setTransform(true);
		mNeutralButton.setTransform(true);
		mPositiveButton.setTransform(true);
		mNegativeButton.setScale(.8f);
		mPositiveButton.setScale(.8f);
		mNeutralButton.setScale(.8f);

		
		LabelStyle mLblStyleBody = new LabelStyle(bmpFontLight, Color.WHITE);
		mLabelBody = new Label(Tools.getString("modal_purchase_body_ios"), mLblStyleBody);
		mLabelBody.setAlignment(Align.center);
		mLabelBody.setWrap(true);
		mLabelBody.setTouchable(Touchable.disabled);
		ScrollPane.ScrollPaneStyle stylePane = new ScrollPane.ScrollPaneStyle();
		NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")),3,3,3,3);
		NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob-3")),5,5,5,5);
		stylePane.vScroll = new NinePatchDrawable(nPatch);
		stylePane.vScrollKnob = new NinePatchDrawable(nPatchKnob);
		mScrollPane = new ScrollPane(mLabelBody, stylePane);
		// Horizontal scrolling is disabled so the wrapped body label only scrolls vertically.
		mScrollPane.setScrollingDisabled(true, false);
		mScrollPane.setFadeScrollBars(true);
		// The pane is inset from the background: 80 right and 205 up, and 130 narrower and 400
		// shorter, all in screen pixels.
		mScrollPane.setBounds(mBkgImage.getX()+Tools.getScreenPixels(80), mBkgImage.getY()+Tools.getScreenPixels(205), 
				mBkgImage.getWidth()-Tools.getScreenPixels(130), mBkgImage.getHeight()-Tools.getScreenPixels(400));
		mModal.addActor(mScrollPane);
		
		//close modal button
		mCloseButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_close")), 
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_close_over")));
		mCloseButton.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// By default the X dismisses and then notifies negativeCallback, so closing with
				// it counts as a negative answer; a closeCallback overrides both steps.
				if(closeCallback==null){
					close();
				
					if(negativeCallback != null)
						negativeCallback.onCallback(null);
				}else{
					closeCallback.onCallback(null);
				}
				
			}
		});
		mCloseButton.setPosition(mModal.getWidth()-mCloseButton.getWidth()-Tools.getScreenPixels(10), mModal.getHeight()-mCloseButton.getHeight()*2+Tools.getScreenPixels(40));
		mModal.addActor(mCloseButton);
		
		
		
		
		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0f,0f,0f,.5f));
		overlayerActor.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Backdrop taps dismiss only when no negative callback is set; with one set, the
				// user must answer through a button.
				if(negativeCallback==null){
					close();
				}
			}
		});
		
		mModalGroup = new Group();
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		mModalGroup.setVisible(false);
		mCancelable = true;
		// The name lets other code look the group up on the stage; setName can replace it.
		mModalGroup.setName("generic_modal");
		mStage.addActor(mModalGroup);
	}
	
	public void show(){
		mIsShowing = true;
		// Shows whatever title, body and buttons were last set, without raising the group above
		// stage actors added later.
		mModalGroup.setVisible(true);
	}
	
	public void show(String title, String body, String posText){
		// Passing null as negText hides the negative button and recentres the positive one.
		show(title, body, posText, null);
	}
	
	public void show(String title, String body, String posText, String negText){
		mLabelBody.setText(body);
		mLabelTitle.setText(title);
		
		mIsShowing = true;
		// Scrolls the body back to the top so a new message never opens partway down.
		mScrollPane.setScrollPercentY(0);
		mPositiveButton.setText(posText);
		// Two-button layout: the positive button ends 20 screen pixels left of centre and the
		// negative starts 50 right of it, both on the row 40 up.
		if(negText != null){
			mNegativeButton.setText(negText);
			mNegativeButton.setVisible(true);
			mPositiveButton.setPosition(mModal.getWidth()/2-mPositiveButton.getWidth()-Tools.getScreenPixels(20), Tools.getScreenPixels(40));
			mNegativeButton.setPosition(mModal.getWidth()/2+Tools.getScreenPixels(50), mPositiveButton.getY());
		}else{
			mNegativeButton.setVisible(false);
			// Single-button layout: the positive button is centred, then moved 20 screen pixels
			// right.
			mPositiveButton.setPosition(mModal.getWidth()/2-mPositiveButton.getWidth()/2+Tools.getScreenPixels(20), Tools.getScreenPixels(40));
		}
		mModalGroup.setVisible(true);
		// Raises the group above actors added to the stage after the constructor ran.
		mModalGroup.toFront();
	}
	
	public void alignLeft(){
		// The first argument aligns the label's text block, the second its individual lines.
		mLabelBody.setAlignment(Align.center, Align.left);
	}
	
	public void alignCenter(){
		mLabelBody.setAlignment(Align.center, Align.center);
	}
	
	public void close(){
		mIsShowing = false;
		mModalGroup.setVisible(false);
	}
	public void dispose(){
		
	}
	
	public boolean isShowing(){
		return mIsShowing;
	}
	
	public void toFront(){
		mModalGroup.toFront();
	}

	public void setTitle(String pTitle) {
		mLabelTitle.setText(pTitle);
		
	}
	
	public void setBody(String pBody){
		mLabelBody.setText(pBody);
		mScrollPane.setWidget(mLabelBody);
	}

	public void setNegativeButtonText(String pText) {
		// Unlike show, these setters upper-case the text, using the default locale.
		mNegativeButton.setText(pText.toUpperCase());
		
	}

	public void setPositiveButtonText(String pText) {
		mPositiveButton.setText(pText.toUpperCase());
	}

	public void setCancelable(boolean cancelable) {
		this.mCancelable = cancelable;
		
	}
	
	public boolean isCancelable(){
		return this.mCancelable;
	}

	public void disableClose() {
		// With the X hidden and negativeCallback set, the overlay does not dismiss either, so
		// dismissal depends on the button callbacks.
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
		// Same centring as the single-button layout in show, but on a row 60 rather than 40 screen
		// pixels up.
		mPositiveButton.setPosition(mModal.getWidth()/2-mPositiveButton.getWidth()/2+Tools.getScreenPixels(20), Tools.getScreenPixels(60));
		
	}

	public void remove() {
		// Detaches the whole group from the stage; isShowing keeps its last value.
		mModalGroup.remove();
	}

	
}
