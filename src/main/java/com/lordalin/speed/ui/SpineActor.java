package com.lordalin.speed.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * Actor that plays one animation of a Spine skeleton (a JSON under gfx/spine/) on track 0. The
 * skeleton's root sits at the actor's x/y and follows the actor's scale, rotation and colour.
 */
public class SpineActor extends Actor {

    /** Skeleton data read by the single-atlas constructor, by JSON file, until clearCache. */
    private static final ObjectMap<String, SkeletonData> CACHE = new ObjectMap<String, SkeletonData>();

    private static final SkeletonRenderer<Batch> RENDERER = new SkeletonRenderer<Batch>();

    public Skeleton mSpineSkeleton;
    public AnimationState mAnimationState;

    private String mAnimationName;
    /** Setup pose bounds around the root, in the actor's own coordinates, for touches. */
    private final Rectangle mBounds = new Rectangle();
    private final Vector2 mTmpOffset = new Vector2();
    private final Vector2 mTmpSize = new Vector2();

    /**
     * Reads the JSON at the given scale, its regions looked up in each atlas in turn. The data is
     * read for this actor only, since callers (SpineCard) change its attachments.
     */
    public SpineActor(String json, String animation, float scale, boolean loop, TextureAtlas[] atlases) {
        this(read(json, scale, atlases), animation, loop);
    }

    /** Scale 1 (the actor's scale resizes it), animation played once, data kept in the cache. */
    public SpineActor(String json, String animation, TextureAtlas atlas) {
        this(cached(json, atlas), animation, false);
    }

    private SpineActor(SkeletonData data, String animation, boolean loop) {
        mSpineSkeleton = new Skeleton(data);
        mSpineSkeleton.setToSetupPose();
        mSpineSkeleton.updateWorldTransform();
        mSpineSkeleton.getBounds(mTmpOffset, mTmpSize);
        mBounds.set(mTmpOffset.x, mTmpOffset.y, mTmpSize.x, mTmpSize.y);

        mAnimationState = new AnimationState(new AnimationStateData(data));
        setAnimation(animation, loop);
    }

    private static SkeletonData cached(String json, TextureAtlas atlas) {
        SkeletonData data = CACHE.get(json);
        if (data == null) {
            data = read(json, 1, new TextureAtlas[]{atlas});
            CACHE.put(json, data);
        }
        return data;
    }

    private static SkeletonData read(String json, float scale, TextureAtlas[] atlases) {
        SkeletonJson skeletonJson = new SkeletonJson(new AtlasesAttachmentLoader(atlases));
        skeletonJson.setScale(scale);
        return skeletonJson.readSkeletonData(Gdx.files.internal(json));
    }

    /** Forgets the skeleton data read so far. */
    public static void clearCache() {
        CACHE.clear();
    }

    /** Plays the animation on track 0, replacing the current one. */
    public void setAnimation(String animation, boolean loop) {
        mAnimationName = animation;
        mAnimationState.setAnimation(0, animation, loop);
    }

    public String getAnimationName() {
        return mAnimationName;
    }

    /** Mirrors the skeleton horizontally. */
    public void setFlipX(boolean flipX) {
        mSpineSkeleton.setFlipX(flipX);
    }

    /** Stops the animation and its listeners; the textures belong to the asset manager. */
    public void dispose() {
        mAnimationState.clearListeners();
        mAnimationState.clearTracks();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        mAnimationState.update(delta);
        mAnimationState.apply(mSpineSkeleton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        mSpineSkeleton.getColor().set(getColor());
        mSpineSkeleton.getColor().a *= parentAlpha;
        mSpineSkeleton.setPosition(getX(), getY());
        Bone root = mSpineSkeleton.getRootBone();
        root.setScale(root.getData().getScaleX() * getScaleX(), root.getData().getScaleY() * getScaleY());
        root.setRotation(root.getData().getRotation() + getRotation());
        mSpineSkeleton.updateWorldTransform();
        RENDERER.draw(batch, mSpineSkeleton);
    }

    /** Hit on the skeleton's setup bounds (the actor itself has no size). */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() != Touchable.enabled) {
            return null;
        }
        if (mSpineSkeleton.getFlipX()) {
            x = -x;
        }
        return mBounds.contains(x, y) ? this : null;
    }

    /** Finds each region in the first atlas that has it. */
    private static class AtlasesAttachmentLoader implements AttachmentLoader {

        private final TextureAtlas[] mAtlases;

        AtlasesAttachmentLoader(TextureAtlas[] atlases) {
            mAtlases = atlases;
        }

        private AtlasRegion findRegion(String path) {
            for (TextureAtlas atlas : mAtlases) {
                AtlasRegion region = atlas.findRegion(path);
                if (region != null) {
                    return region;
                }
            }
            throw new RuntimeException("Region not found in atlases: " + path);
        }

        @Override
        public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
            RegionAttachment attachment = new RegionAttachment(name);
            attachment.setRegion(findRegion(path));
            return attachment;
        }

        @Override
        public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
            MeshAttachment attachment = new MeshAttachment(name);
            attachment.setRegion(findRegion(path));
            return attachment;
        }

        @Override
        public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
            return new BoundingBoxAttachment(name);
        }

        @Override
        public PathAttachment newPathAttachment(Skin skin, String name) {
            return new PathAttachment(name);
        }
    }
}
