package com.lordalin.speed.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Stage that follows one pointer at a time: while the finger that went down first is still down,
 * any other finger is ignored.
 */
public class SingleTouchStage extends Stage {

    /** The pointer being followed. */
    private int mPointer;

    public SingleTouchStage(Viewport viewport) {
        super(viewport);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (pointer != mPointer && Gdx.input.isTouched(mPointer)) {
            return false;
        }
        mPointer = pointer;
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer != mPointer) {
            return false;
        }
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer != mPointer) {
            return false;
        }
        return super.touchUp(screenX, screenY, pointer, button);
    }
}
