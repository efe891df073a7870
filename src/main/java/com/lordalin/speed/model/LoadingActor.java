/*
 * Scene2d group that plays a looping Spine animation named "loading". The constructor reads the
 * skeleton from a JSON file chosen by the animation argument. It uses a texture atlas that must
 * already be loaded in the shared asset manager. Each draw advances the animation by the frame
 * time, places the root bone at the actor's position, and renders the skeleton before any child
 * actors.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.Tools;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class LoadingActor extends Group {

    private Skeleton mSpineSkeleton;

    private AnimationState mAnimationState;

    private SkeletonRenderer mSkeletonRenderer;

    public LoadingActor(String animation) {

        TextureAtlas atlas = AssetsHandler.getInstance().assetManager.get("gfx/" + Tools.getDefFolder() + "loading.txt");
        SkeletonJson skeletonJson = new SkeletonJson(atlas);

        // Scaling at load time sizes all skeleton coordinates for the current screen.
        skeletonJson.setScale(Tools.getScreenPixels(1.2f));
        mSkeletonRenderer = new SkeletonRenderer();

        SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("gfx/" + Tools.getDefFolder() + "spine/" + animation + ".json"));

        mSpineSkeleton = new Skeleton(skeletonData);
        mSpineSkeleton.setToSetupPose();
        mSpineSkeleton.updateWorldTransform();

        AnimationStateData animStateData = new AnimationStateData(skeletonData);
        mAnimationState = new AnimationState(animStateData);
        // Loops on track 1.
        mAnimationState.setAnimation(1, "loading", true);
    }


    public void draw(Batch batch, float parentAlpha) {
        // Time advances only while the actor is drawn, so a hidden actor pauses the animation.
        mAnimationState.update( Gdx.graphics.getDeltaTime() );
        float x = this.getX() - this.getOriginX();
		float y = this.getY() - this.getOriginY();
		Bone root = mSpineSkeleton.getRootBone();
		root.setX(x);
		root.setY(y);
        mAnimationState.apply(mSpineSkeleton);
        // World transforms must be recomputed after applying the pose and moving the root;
        // otherwise the renderer draws stale bone positions.
        mSpineSkeleton.updateWorldTransform();
        
        mSkeletonRenderer.draw( batch, mSpineSkeleton );
		super.draw(batch, parentAlpha);
    }
}
