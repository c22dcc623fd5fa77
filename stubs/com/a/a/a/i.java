/*
 * Stand-in for the image filter library the app was built against: its names are obfuscated and
 * no registry serves it. Written from CanvasView's calls only; not the library's code.
 */
package com.a.a.a;

/**
 * Colour adjustment: c() raises the contrast, a() the brightness, b() the saturation and d()
 * the warmth; a filter without setup leaves the pixels as they are.
 */
public class i {
	private double contrast = 1, saturation = 1;
	private int brightness, warmth;

	public void c() {
		contrast = 1.3;
	}

	public void a() {
		brightness = 15;
	}

	public void b() {
		saturation = 1.4;
	}

	public void d() {
		warmth = 12;
	}

	public int[] a(int[] pixels, int width, int height) {
		int[] out = new int[width * height];
		for (int n = 0; n < out.length; n++) {
			int p = pixels[n];
			int[] c = { (p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff };
			double y = 0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2];
			int[] shift = { warmth, 0, -warmth };
			int argb = p & 0xff000000;
			for (int k = 0; k < 3; k++) {
				double v = y + (c[k] - y) * saturation;
				v = (v - 128) * contrast + 128 + brightness + shift[k];
				argb |= (int) Math.max(0, Math.min(255, v)) << (16 - 8 * k);
			}
			out[n] = argb;
		}
		return out;
	}
}
