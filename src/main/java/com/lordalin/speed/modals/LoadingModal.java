/*
 * Builds a busy indicator that covers the whole stage: a translucent black overlay, a loader
 * animation at the centre and a wrapped caption. All of it sits in one hidden group that is added
 * to the stage when the object is built. show sets the caption, brings the group to the front and
 * makes it visible. close only hides the group, so the same instance can be shown again. dispose
 * takes the group off the stage and releases the animation.
 */
package com.lordalin.speed.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;
import com.lordalin.speed.ui.OverlayerActor;
import com.lordalin.speed.ui.SpineActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Tools;

public class LoadingModal {

    /**
     * Set only by show and close; it is not read back from the group's visibility.
     */
    private boolean mIsShowing;

    private Stage mStage;

    private Group mModalGroup;

    private final SpineActor mSpine;

    private Label mLabelTitle;

    public LoadingModal(Stage pStage) {

        mStage = pStage;

        // With scale 1 the inner group matches the stage size; any other value both scales the
        // group and multiplies its width and height.
        float scale = 1;

        mModalGroup = new Group();

        // Covers the full stage at 70% black, dimming and sitting over whatever was drawn behind
        // the modal.
        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.7f));

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("west");

        LabelStyle lblStyle = new LabelStyle(bmpFont, Color.WHITE);

        Group modal = new Group();
        modal.setScale(scale);

        modal.setWidth(mStage.getWidth() * scale);
        modal.setHeight(mStage.getHeight() * scale);

        mSpine = new SpineActor("gfx/spine/loader.json", "loading", Tools.getScreenPixels(0.3f), true,
                new TextureAtlas[] { AssetsHandler.getInstance().assetManager.get("gfx/" + Tools.getDefFolder() + "loader.atlas") });
        // Centre of the inner group; on a 1280x720 stage that is (640, 360).
        mSpine.setPosition(modal.getWidth() / 2, modal.getHeight() / 2);

        mLabelTitle = new Label("", lblStyle);
        // centered
        mLabelTitle.setAlignment(Align.center);
        mLabelTitle.setFontScale(1.5f);

        // Inset 30 on each side (width minus 60) and shifted down 180, so the centred caption
        // lands below the animation.
        mLabelTitle.setBounds(Tools.getScreenPixels(30), -Tools.getScreenPixels(180), modal.getWidth() - Tools.getScreenPixels(60), modal.getHeight());
        mLabelTitle.setWrap(true);

        modal.addActor(mSpine);
        modal.addActor(mLabelTitle);

        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(modal);

        mModalGroup.setVisible(false);

        mModalGroup.setName("loading_modal");

        // Actors added to the stage later draw above this group, which is why show brings it to
        // the front first.
        mStage.addActor(mModalGroup);
    }

    public void show(String pText) {
        toFront();
        mLabelTitle.setText(pText);
        mModalGroup.setVisible(true);
        mIsShowing = true;
    }

    public String getText() {
        // Returns an empty string until the first show sets a caption.
        return mLabelTitle.getText().toString();
    }

    public void close() {
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }

    public void dispose() {
        // Detaches the group before releasing the animation, so the stage no longer draws an actor
        // whose resources are gone.
        mModalGroup.remove();
        mSpine.dispose();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setZIndex(int zIndex) {
        mModalGroup.setZIndex(zIndex);
    }

    public void toFront() {
        mModalGroup.toFront();
    }
}
