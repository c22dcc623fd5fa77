/*
 * Stand-in for the image filter library the app was built against: its names are obfuscated and
 * no registry serves it. Written from CanvasView's calls only; not the library's code.
 */
package com.a.a.a;

/** Vignette: darkens towards the corners; a() sets how much, b() how far in it reaches. */
public class k {
	private double strength, reach = 1;

	public void a() {
		strength = 0.7;
	}

	public void b() {
		reach = 0.8;
	}

	public int[] a(int[] pixels, int width, int height) {
		int[] out = new int[width * height];
		double cx = width / 2.0, cy = height / 2.0, max = Math.hypot(cx, cy) * reach;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = pixels[y * width + x];
				double f = 1 - strength * Math.min(1, Math.hypot(x + 0.5 - cx, y + 0.5 - cy) / max);
				int r = (int) (((p >> 16) & 0xff) * f), g = (int) (((p >> 8) & 0xff) * f);
				out[y * width + x] = (p & 0xff000000) | (r << 16) | (g << 8) | (int) ((p & 0xff) * f);
			}
		}
		return out;
	}
}
