/*
 * Shows one playing card as an animated Spine skeleton, keeps track of whether an animation is
 * running, and reports when a flip ends. The constructor loads the flip skeleton with the card's
 * suit atlas and a shared extras atlas. It then swaps the skeleton's interior attachment for the
 * face region of this card, or of the joker. A listener on the animation state sets flipping when
 * any animation starts and clears it when that animation completes. On completion of a flip
 * animation it also calls callbackFlip. The public methods each start one named animation and
 * leave the callback logic to that listener.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.lordalin.speed.enums.CardSuit;
import com.lordalin.speed.ui.SpineActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.Tools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.util.Locale;

public class SpineCard extends SpineActor {
    /**
     * Converted through Tools.getScreenPixels before being passed to the skeleton, so the card
     * scales with the screen.
     */
    public static final float SCALE = 0.292f;
    public static final float FLIP_TIME = 0.517f;

    /**
     * Called with null when a flip, flip-2 or flip-2-back animation completes; it may stay null,
     * and the listener checks for that.
     */
    public Callback<Object> callbackFlip;
    /**
     * Set true when any animation on the state starts and false when one completes, including
     * select and alert, so it is not limited to flips.
     */
    public boolean flipping;
    public boolean picking;
    public boolean touched;

    private final AnimationState.AnimationStateListener mListener;

    public SpineCard(Card pCard) {
        // AssetManager.get throws unless both atlases are already loaded, so the card's suit atlas
        // and card_extras.atlas must be loaded before a card is built.
        super("gfx/spine/flip.json", "static-frente", Tools.getScreenPixels(SCALE), false, new TextureAtlas[]{
            AssetsHandler.getInstance().assetManager.get("gfx/"+Tools.getDefFolder()+"cards_"+pCard.suit.toString().toLowerCase(Locale.ENGLISH)+".atlas"),
            AssetsHandler.getInstance().assetManager.get("gfx/"+Tools.getDefFolder()+"card_extras.atlas")});
        // Only a RegionAttachment can take a new region; for any other attachment type the
        // skeleton keeps its default interior image.
        Attachment attachment = mSpineSkeleton.getAttachment("carta-interior", "cards-speed-interior");

        if (attachment instanceof RegionAttachment) {
            RegionAttachment region = (RegionAttachment)attachment;

            String card;
            String path = "gfx/"+Tools.getDefFolder()+"cards_";

            // A joker always takes its face from the spades atlas under the fixed name
            // card-joker-0, whatever its suit. Other cards build the name from the suit and rank
            // value; for example, a hearts card with rank value 7 gives card-hearts-7 in
            // cards_hearts.atlas. Locale.ENGLISH keeps the lowercased suit the same on every
            // device locale.
            if (pCard.isJoker()) {
                path += CardSuit.SPADES.toString().toLowerCase(Locale.ENGLISH) + ".atlas";
                card = "card-joker-0";
            } else {
                path += pCard.suit.toString().toLowerCase(Locale.ENGLISH) + ".atlas";
                card = "card-" + pCard.suit.toString().toLowerCase(Locale.ENGLISH) + "-" + pCard.rank.value;
            }

            TextureAtlas atlas = AssetsHandler.getInstance().assetManager.get(path);
            region.setRegion(atlas.findRegion(card));
        }

        mListener = new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry pEntry, Event pEvent) {}
            @Override
            public void complete (AnimationState.TrackEntry pEntry) {
                String animation = SpineCard.this.getAnimationName();
                SpineCard.this.flipping = false;
                // The animation name is read from track 0 at completion time. Only the three flip
                // animations fire the callback, so completing selected, alert or a static pose
                // never does.
                if ("flip-2-back".equals(animation) || "flip-2".equals(animation) || "flip".equals(animation)) {
                    if (SpineCard.this.callbackFlip != null) {
                        SpineCard.this.callbackFlip.onCallback(null);
                    }
                }
            }
            @Override
            public void end (AnimationState.TrackEntry pEntry) {}
            @Override
            public void start (AnimationState.TrackEntry pEntry) {
                SpineCard.this.flipping = true;
            }
        };

        this.mAnimationState.addListener(mListener);
    }

    /**
     * Each of these methods starts one named skeleton animation. Only flip, flipInverted and
     * flipOld end up calling callbackFlip.
     */
    public void flip() {
       setAnimation("flip-2", false);
    }

    public void flipInverted() {
       setAnimation("flip-2-back", false);
    }

    public void select() {
       setAnimation("selected", false);
    }

    public void flipOld() {
        setAnimation("flip", false);
    }

    public void staticRegular() {
        setAnimation("static-frente", false);
    }

    public void staticDorso() {
        setAnimation("static-dorso", false);
    }

    public void alert() {
        setAnimation("alert", false);
    }

    @Override
    public String getAnimationName() {
        // Returns the name of the animation on track 0, or an empty string when that track has
        // nothing.
        AnimationState.TrackEntry entry = this.mAnimationState.getCurrent(0);
        return entry != null ? entry.getAnimation().getName() : "";
    }
}
