package com.garlazo.split.camera;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

/**
 * The effects of CanvasView's gallery that the app computes itself. Each returns a new bitmap of
 * the input's size; alpha is kept and every channel is looked up in a 0..255 table.
 */
public final class ImageFilters {

	/**
	 * gamma above 1 lifts the mid-tones; contrast then spreads the values away from mid-grey.
	 */
	public static Bitmap adjustLevels(Bitmap src, double gamma, double contrast) {
		int[] table = new int[256];
		for (int v = 0; v < 256; v++) {
			table[v] = clamp((Math.pow(v / 255.0, 1 / gamma) * 255 - 128) * contrast + 128);
		}
		return apply(src, pixels(src), new int[][] { table, table, table });
	}

	/**
	 * Stretches each channel's range of values to the whole 0..255.
	 */
	public static Bitmap enhance(Bitmap src) {
		int[] pixels = pixels(src);
		int[][] tables = new int[3][256];
		for (int c = 0; c < 3; c++) {
			int min = 255, max = 0;
			for (int p : pixels) {
				int v = (p >> (16 - 8 * c)) & 0xff;
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			for (int v = 0; v < 256; v++) {
				tables[c][v] = max > min ? clamp((v - min) * 255.0 / (max - min)) : v;
			}
		}
		return apply(src, pixels, tables);
	}

	/**
	 * Moves every colour a quarter of the way towards a warm brown.
	 */
	public static Bitmap tint(Bitmap src) {
		int[] brown = { 160, 110, 60 };
		int[][] tables = new int[3][256];
		for (int c = 0; c < 3; c++) {
			for (int v = 0; v < 256; v++) {
				tables[c][v] = clamp(v * 0.75 + brown[c] * 0.25);
			}
		}
		return apply(src, pixels(src), tables);
	}

	/**
	 * Multiplies each channel by its own factor.
	 */
	public static Bitmap adjustChannels(Bitmap src, double red, double green, double blue) {
		double[] factors = { red, green, blue };
		int[][] tables = new int[3][256];
		for (int c = 0; c < 3; c++) {
			for (int v = 0; v < 256; v++) {
				tables[c][v] = clamp(v * factors[c]);
			}
		}
		return apply(src, pixels(src), tables);
	}

	private static int[] pixels(Bitmap src) {
		int[] pixels = new int[src.getWidth() * src.getHeight()];
		src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return pixels;
	}

	/**
	 * tables holds the red, green and blue lookups, in that order.
	 */
	private static Bitmap apply(Bitmap src, int[] pixels, int[][] tables) {
		int[] out = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			out[i] = (p & 0xff000000) | (tables[0][(p >> 16) & 0xff] << 16)
					| (tables[1][(p >> 8) & 0xff] << 8) | tables[2][p & 0xff];
		}
		return Bitmap.createBitmap(out, src.getWidth(), src.getHeight(), Config.ARGB_8888);
	}

	private static int clamp(double v) {
		return (int) Math.max(0, Math.min(255, Math.round(v)));
	}
}
