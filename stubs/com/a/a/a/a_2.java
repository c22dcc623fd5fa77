/*
 * Stand-in for the image filter library the app was built against: its names are obfuscated and
 * no registry serves it. Written from CanvasView's calls only; not the library's code.
 */
package com.a.a.a;

/** Negative: each channel inverted, then raised by the given offset. */
public class a_2 {
	private final int offset;

	public a_2(byte offset) {
		this.offset = offset;
	}

	public int[] a(int[] pixels, int width, int height) {
		int[] out = new int[width * height];
		for (int n = 0; n < out.length; n++) {
			int p = pixels[n];
			int argb = p & 0xff000000;
			for (int c = 0; c < 3; c++) {
				int v = 255 - ((p >> (16 - 8 * c)) & 0xff) + offset;
				argb |= Math.max(0, Math.min(255, v)) << (16 - 8 * c);
			}
			out[n] = argb;
		}
		return out;
	}
}
