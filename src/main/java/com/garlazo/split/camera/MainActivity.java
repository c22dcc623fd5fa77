package com.garlazo.split.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The main menu. Creates the picture store that Capture and CanvasView share; its one control
 * starts Capture, which reads the resume state itself.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	public static StoryHelper storyHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		storyHelper = new StoryHelper(getApplicationContext());
		findViewById(R.id.start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, Capture.class));
	}
}
