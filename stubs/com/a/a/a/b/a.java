/*
 * Stand-in for the image filter library the app was built against: its names are obfuscated and
 * no registry serves it. Written from CanvasView's calls only; not the library's code.
 */
package com.a.a.a.b;

import android.graphics.Bitmap;

/** Reads a bitmap into the ARGB pixel array that the filters take. */
public class a {
	public static int[] a(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}
}
