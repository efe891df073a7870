/*
 * Shows a preview dialog for a map level: a title, an icon, a scrollable body and two buttons over
 * a dimming overlay. All of these are built once in the constructor and left hidden on the stage.
 * show(MapLevel) picks texts from string keys derived from the level's boss type or map icon,
 * swaps the icon image, plays the level's sound and makes the group visible. close hides the group
 * and stops the sound for the level stored by the latest show. Positive and negative clicks go to
 * their callbacks when set and otherwise close.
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
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.MapIcon;
import com.lordalin.speed.model.MapLevel;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.Tools;

import java.util.Locale;

public class IconModal {
	private Stage mStage;
	private Group mModal;
	private Label mLabelTitle;
	private TextButton mPositiveButton;
	private TextButton mNegativeButton;
	private Label mLabelBody;
	private final ImageButton mCloseButton;
	private Group mModalGroup;
	private boolean mIsShowing;
	/**
	 * Reused for both cases: a map icon at full scale, or a boss avatar at 0.9 scale inside the
	 * frame.
	 */
	private Image mIconImage;
	
	/**
	 * Recreated on every show, and the previous frame is removed first so frames never pile up in
	 * the dialog.
	 */
	private Image mFrame;
	
	public Callback<Object> closeCallback;
	public Callback<Object> neutralCallback;
	public Callback<Object> positiveCallback;
	public Callback<Object> negativeCallback;
	/**
	 * Level from the latest show, read by close to stop its sound.
	 */
	private MapLevel mMapLevel;
	
	public IconModal(Stage pStage){
		mStage = pStage;
		Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_bkg"));
		float modalX = (mStage.getWidth()/2)-(mBkgImage.getWidth()/2);
		float modalY = (mStage.getHeight()/2)-(mBkgImage.getHeight()/2);
		mModal = new Group();
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mBkgImage.getWidth());
		mModal.setHeight(mBkgImage.getHeight());
		mModal.addActor(mBkgImage);
		
		LabelStyle lblStyleTitle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("winslett_bold"), Color.WHITE);
		mLabelTitle = new Label(Tools.getString("challenge"), lblStyleTitle );
		mLabelTitle.setAlignment(Align.top, Align.center);
		mLabelTitle.setFontScale(.9f);
		// The title starts 170 screen pixels in and is that much narrower, leaving the left of the
		// header for the icon.
		mLabelTitle.setBounds(Tools.getScreenPixels(170), -Tools.getScreenPixels(70), mModal.getWidth()-Tools.getScreenPixels(170), mModal.getHeight());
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
				// With no callback set, the button just dismisses.
				if(positiveCallback==null){
					close();
				}else{
					positiveCallback.onCallback(null);
				}
			}
		});
		mModal.addActor(mPositiveButton);
		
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
		// The buttons straddle the centre: the positive ends 20 screen pixels left of it and the
		// negative starts 50 right of it, both 40 up.
		mPositiveButton.setPosition((mModal.getWidth()/2)-mPositiveButton.getWidth()-Tools.getScreenPixels(20), Tools.getScreenPixels(40));
		mNegativeButton.setPosition(mModal.getWidth()/2+Tools.getScreenPixels(50), mPositiveButton.getY());
		mModal.addActor(mNegativeButton);
		
		LabelStyle mLblStyleBody = new LabelStyle(bmpFontLight, Color.WHITE);
		mLabelBody = new Label("", mLblStyleBody);
		mLabelBody.setAlignment(Align.center);
		mLabelBody.setWrap(true);
		mLabelBody.setTouchable(Touchable.disabled);
		ScrollPane.ScrollPaneStyle stylePane = new ScrollPane.ScrollPaneStyle();
		NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")),3,3,3,3);
		NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob-3")),5,5,5,5);
		stylePane.vScroll = new NinePatchDrawable(nPatch);
		stylePane.vScrollKnob = new NinePatchDrawable(nPatchKnob);
		ScrollPane scrollPane = new ScrollPane(mLabelBody, stylePane);
		scrollPane.setScrollingDisabled(true, false);
		// Scroll bars stay visible instead of fading.
		scrollPane.setFadeScrollBars(false);
		scrollPane.setBounds(mBkgImage.getX()+Tools.getScreenPixels(80), mBkgImage.getY()+Tools.getScreenPixels(190), 
				mBkgImage.getWidth()-Tools.getScreenPixels(130), mBkgImage.getHeight()-Tools.getScreenPixels(420));
		mModal.addActor(scrollPane);
		
		mIconImage = new Image(AssetsHandler.getInstance().findRegion("icon_cow"));
		// Base icon spot, 100 screen pixels in and 50 below the top edge; show restores it for
		// non-boss levels.
		mIconImage.setPosition(Tools.getScreenPixels(100), mModal.getHeight()-mIconImage.getHeight()-Tools.getScreenPixels(50));
		mModal.addActor(mIconImage);
		
		//close modal button
		mCloseButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_close")), 
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_close_over")));
		mCloseButton.addListener(new ClickListener(){
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The X always closes and ignores every callback field.
				close();
			}
		});
		mCloseButton.setPosition(mModal.getWidth()-mCloseButton.getWidth()-Tools.getScreenPixels(20), mModal.getHeight()-mCloseButton.getHeight()*2+Tools.getScreenPixels(40));
		mModal.addActor(mCloseButton);
		
		
		
		
		// No click listener is attached here, so backdrop taps do nothing in this class.
		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0f,0f,0f,.5f));
		
		mModalGroup = new Group();
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		mModalGroup.setVisible(false);
		mStage.addActor(mModalGroup);
	}
	
	public void show(MapLevel mapLevel){
		mMapLevel = mapLevel;
		if(mapLevel.isLevelBoss()){
			// Boss titles come from the lower-cased boss type plus "_title"; other levels show the
			// localised word for level followed by the level number.
			mLabelTitle.setText(Tools.getString(mapLevel.boss.type.toString().toLowerCase(Locale.ENGLISH)+"_title"));
		}else{
			mLabelTitle.setText(Tools.getString("level")+" "+mapLevel.number);
		}
		
		// A null icon is written back into the level as EMPTY, so the caller's object changes and
		// later shows see EMPTY.
		if(mapLevel.mapIcon == null){
			mapLevel.mapIcon=MapIcon.EMPTY;
		}
		String name = mapLevel.mapIcon.toString().toLowerCase(Locale.ENGLISH);
		// Only the text before the first underscore picks the body key: a constant X_Y becomes
		// "x_y" and looks up "x_body", while the icon region still uses the full "icon_x_y".
		String[] split = name.split("_");
		mLabelBody.setText(Tools.getString(split[0] + "_body"));
		// One boss type gets duel and continue buttons and its own body text, replacing the key
		// chosen above; all others get ok and cancel.
		if(Boss.Type.OLD_RIVER_GUY.equals(mapLevel.boss.type)){
			mPositiveButton.setText(Tools.getString("duel")+"!");
			mNegativeButton.setText(Tools.getString("continue"));
			mLabelBody.setText(Tools.getString("old_river_guy_body"));
		}else{
			mPositiveButton.setText(Tools.getString("ok"));
			mNegativeButton.setText(Tools.getString("cancel"));
		}
		
		// close repeats the same MapIcon.getSound lookup to stop this sound.
		Tools.playSound(MapIcon.getSound(mapLevel));
		if(mFrame != null){
			mFrame.remove();
		}
		// A fresh frame is made on every call, but only the boss branch adds it to the dialog, so
		// non-boss levels show no frame.
		mFrame = new Image(AssetsHandler.getInstance().findRegion("prof_frame"));
		

		if(mapLevel.isLevelBoss()){
			String icon = mapLevel.boss.avatar;
			mFrame.setScale(.6f);
			// The boss body text replaces any body set above.
			mLabelBody.setText(Tools.getString(mapLevel.boss.type.toString().toLowerCase(Locale.ENGLISH)+"_body"));
			// The frame takes the icon's base spot, not where an earlier boss show centred it.
			mFrame.setPosition(Tools.getScreenPixels(100), mModal.getHeight()-mIconImage.getHeight()-Tools.getScreenPixels(50)-Tools.getScreenPixels(10));
			mIconImage.setScale(.9f);
			mIconImage.setDrawable(new TextureRegionDrawable(new TextureRegion(AssetsHandler.getInstance().findRegion(icon))));
			// Centres the scaled avatar inside the scaled frame, then lifts it 4 screen pixels:
			// e.g. a 200 wide frame at 0.6 has its centre 60 in, and a 100 wide avatar at 0.9 is
			// 90 wide, so it starts 15 past the frame's x.
			mIconImage.setPosition(mFrame.getX()+(mFrame.getWidth()*mFrame.getScaleX())/2-(mIconImage.getWidth()*mIconImage.getScaleX())/2, 
					mFrame.getY()+(mFrame.getHeight()*mFrame.getScaleY())/2-(mIconImage.getHeight()*mIconImage.getScaleY())/2+Tools.getScreenPixels(4));
			// Added last, the frame draws above the icon and the other children.
			mModal.addActor(mFrame);
		}else{
			mIconImage.setDrawable(new TextureRegionDrawable(new TextureRegion(AssetsHandler.getInstance().findRegion("icon_"+name))));
			// Resets the scale and position that an earlier boss show may have changed.
			mIconImage.setScale(1);
			mIconImage.setPosition(Tools.getScreenPixels(100), mModal.getHeight()-mIconImage.getHeight()-Tools.getScreenPixels(50));
		}
		
		mIsShowing = true;
		mModalGroup.setVisible(true);
	}
	
	
	
	
	
	public void close(){
		mIsShowing = false;
		mModalGroup.setVisible(false);
		// Uses the same sound lookup as show, for the level that show stored.
		Tools.stopSound(MapIcon.getSound(mMapLevel));
	}
	public void dispose(){
		
	}
	
	public boolean isShowing(){
		return mIsShowing;
	}
	
	public void toFront(){
		// Raises the group over stage actors added after it; show itself does not do this.
		mModalGroup.toFront();
	}
}
