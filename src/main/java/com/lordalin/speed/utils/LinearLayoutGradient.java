package com.lordalin.speed.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

/**
 * Vertical root layout of the launcher, with a top-to-bottom gradient behind its children (the
 * game view, then the ad banner).
 */
public class LinearLayoutGradient extends LinearLayout {

	private static final int[] GRADIENT_COLORS = { 0xFF5C3A1E, 0xFF1F1208 };

	public LinearLayoutGradient(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLORS));
	}

}
