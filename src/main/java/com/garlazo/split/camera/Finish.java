package com.garlazo.split.camera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The finish screen: shows the strip that CanvasView's OK left in CanvasView.resultBitmap.
 */
public class Finish extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView view = new ImageView(this);
		view.setImageBitmap(CanvasView.resultBitmap);
		setContentView(view);
	}
}
