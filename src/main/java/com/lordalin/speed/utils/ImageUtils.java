package com.lordalin.speed.utils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Image helpers for the avatars.
 */
public class ImageUtils {

	/**
	 * Crops the centre of the pixmap to the aspect of width x height and scales it to that size.
	 * The pixmap is left for the caller to dispose.
	 */
	public static TextureRegion getCroppedTextureRegion(Pixmap pPixmap, int width, int height) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		int srcWidth = pPixmap.getWidth();
		int srcHeight = pPixmap.getHeight();
		if (srcWidth * height > srcHeight * width) {
			srcWidth = srcHeight * width / height;
		} else {
			srcHeight = srcWidth * height / width;
		}
		Pixmap cropped = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		cropped.setFilter(Pixmap.Filter.BiLinear);
		cropped.drawPixmap(pPixmap, (pPixmap.getWidth() - srcWidth) / 2, (pPixmap.getHeight() - srcHeight) / 2,
				srcWidth, srcHeight, 0, 0, width, height);
		Texture texture = new Texture(cropped);
		cropped.dispose();
		return new TextureRegion(texture);
	}
}
