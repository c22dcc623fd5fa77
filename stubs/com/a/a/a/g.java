/*
 * Stand-in for the image filter library the app was built against: its names are obfuscated and
 * no registry serves it. Written from CanvasView's calls only; not the library's code.
 */
package com.a.a.a;

/** Greyscale: each pixel becomes its luminance. */
public class g {
	public int[] a(int[] pixels, int width, int height) {
		int[] out = new int[width * height];
		for (int n = 0; n < out.length; n++) {
			int p = pixels[n];
			int y = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
			out[n] = (p & 0xff000000) | (y << 16) | (y << 8) | y;
		}
		return out;
	}
}
