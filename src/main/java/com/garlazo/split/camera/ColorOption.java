package com.garlazo.split.camera;

import android.graphics.Color;

/**
 * The caption colour at a position of the font colour gallery.
 */
public class ColorOption {
	static final int[] PALETTE = { Color.GRAY, Color.BLACK, Color.WHITE, Color.RED, Color.GREEN,
			Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA };

	public int alpha, red, green, blue;

	public ColorOption(int position) {
		int color = PALETTE[position];
		alpha = Color.alpha(color);
		red = Color.red(color);
		green = Color.green(color);
		blue = Color.blue(color);
	}
}
