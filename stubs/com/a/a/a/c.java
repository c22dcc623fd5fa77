/*
 * Stand-in for the image filter library the app was built against: its names are obfuscated and
 * no registry serves it. Written from CanvasView's calls only; not the library's code.
 */
package com.a.a.a;

/** Box blur: a() sets a radius of two pixels; without it the radius is 0. */
public class c {
	private int radius;

	public void a() {
		radius = 2;
	}

	public int[] a(int[] pixels, int width, int height) {
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int[] sum = new int[4];
				int count = 0;
				for (int dy = -radius; dy <= radius; dy++) {
					for (int dx = -radius; dx <= radius; dx++) {
						int sx = Math.max(0, Math.min(width - 1, x + dx));
						int p = pixels[Math.max(0, Math.min(height - 1, y + dy)) * width + sx];
						for (int s = 0; s < 4; s++) {
							sum[s] += (p >>> (24 - 8 * s)) & 0xff;
						}
						count++;
					}
				}
				out[y * width + x] = (sum[0] / count << 24) | (sum[1] / count << 16) | (sum[2] / count << 8)
						| sum[3] / count;
			}
		}
		return out;
	}
}
