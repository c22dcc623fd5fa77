/*
 * Stand-in for the image filter library the app was built against: its names are obfuscated and
 * no registry serves it. Written from CanvasView's calls only; not the library's code.
 */
package com.a.a.a;

/** Channel gains: a() lifts red, e() lifts green and f() lowers blue. */
public class f {
	private final double[] gains = { 1, 1, 1 };

	public void a() {
		gains[0] = 1.25;
	}

	public void e() {
		gains[1] = 1.1;
	}

	public void f() {
		gains[2] = 0.7;
	}

	public int[] a(int[] pixels, int width, int height) {
		int[] out = new int[width * height];
		for (int n = 0; n < out.length; n++) {
			int p = pixels[n];
			int argb = p & 0xff000000;
			for (int c = 0; c < 3; c++) {
				int v = (int) (((p >> (16 - 8 * c)) & 0xff) * gains[c]);
				argb |= Math.min(255, v) << (16 - 8 * c);
			}
			out[n] = argb;
		}
		return out;
	}
}
