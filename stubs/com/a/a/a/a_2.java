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
			int r = Math.min(255, 255 - ((p >> 16) & 0xff) + offset);
			int g = Math.min(255, 255 - ((p >> 8) & 0xff) + offset);
			int b = Math.min(255, 255 - (p & 0xff) + offset);
			out[n] = (p & 0xff000000) | (Math.max(0, r) << 16) | (Math.max(0, g) << 8) | Math.max(0, b);
		}
		return out;
	}
}
