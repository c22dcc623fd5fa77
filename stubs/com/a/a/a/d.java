/*
 * Stand-in for the image filter library the app was built against: its names are obfuscated and
 * no registry serves it. Written from CanvasView's calls only; not the library's code.
 */
package com.a.a.a;

/** Posterize: a() sets four levels a channel; without it each of 256 values stays. */
public class d {
	private int levels = 256;

	public void a() {
		levels = 4;
	}

	public int[] a(int[] pixels, int width, int height) {
		int[] out = new int[width * height];
		int step = 256 / levels;
		for (int n = 0; n < out.length; n++) {
			int p = pixels[n];
			int argb = p & 0xff000000;
			for (int c = 0; c < 3; c++) {
				int v = (p >> (16 - 8 * c)) & 0xff;
				argb |= (v / step * 255 / (levels - 1)) << (16 - 8 * c);
			}
			out[n] = argb;
		}
		return out;
	}
}
