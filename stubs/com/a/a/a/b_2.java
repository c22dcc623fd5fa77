/*
 * Stand-in for the image filter library the app was built against: its names are obfuscated and
 * no registry serves it. Written from CanvasView's calls only; not the library's code.
 */
package com.a.a.a;

/** Sepia: the usual brown-toned colour matrix. */
public class b_2 {
	public int[] a(int[] pixels, int width, int height) {
		int[] out = new int[width * height];
		for (int n = 0; n < out.length; n++) {
			int p = pixels[n];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			int sr = Math.min(255, (int) (0.393 * r + 0.769 * g + 0.189 * b));
			int sg = Math.min(255, (int) (0.349 * r + 0.686 * g + 0.168 * b));
			int sb = Math.min(255, (int) (0.272 * r + 0.534 * g + 0.131 * b));
			out[n] = (p & 0xff000000) | (sr << 16) | (sg << 8) | sb;
		}
		return out;
	}
}
