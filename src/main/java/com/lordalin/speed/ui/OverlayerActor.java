package com.lordalin.speed.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * A rectangle of one colour over the actor's bounds: the dimmed layer behind the modals, the
 * gameplay white flash, the splash loading bar. Its colour and alpha follow the actor's colour,
 * so colour and alpha actions animate it. It takes the touches that land on it, so nothing below
 * can be clicked.
 */
public class OverlayerActor extends Actor {

    /** 1x1 white texture shared by every overlayer, tinted at draw time. */
    private static Texture sPixel;

    public OverlayerActor(float x, float y, float width, float height, Color color) {

        if (sPixel == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            // Managed, so it is rebuilt after the GL context is lost.
            sPixel = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
        }

        setBounds(x, y, width, height);
        setColor(color);

        // The touch stops here.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(sPixel, getX(), getY(), getWidth(), getHeight());
    }
}
