/*
 * Runs a split-photo capture screen. Each accepted picture is cropped to the left half of the
 * screen, stored as a PNG blob through MainActivity.storyHelper and shown in a thumbnail strip.
 * Pictures come from the camera through onPictureTaken, or from the gallery picker through
 * onActivityResult; both paths end in processPreview, where captureMode chooses between showing
 * the crop for accept or retake (0) and saving it at once (1). pictureIndex counts stored pictures
 * and, together with the resume flag in shared preferences, lets the "later" button leave a
 * session that onCreate rebuilds by reloading ids 1 to pictureIndex.
 */
package com.garlazo.split.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

public class Capture extends Activity implements Camera.PictureCallback,
		View.OnClickListener {
	LinearLayout thumbnailContainer;
	ImageButton captureButton;
	ImageButton frontCamButton;
	ImageButton flashButton;
	ImageButton galleryButton;
	ImageButton laterButton;
	ImageButton finishButton;
	LinearLayout controlBar;
	SharedPreferences prefs;
	CameraSurfaceView cameraView;
	/**
	 * Display size in pixels; the cropped half is screenWidth / 2 wide.
	 */
	int screenWidth, screenHeight;
	/**
	 * Tracks the view's flash setting; it is passed into cycleFlashMode and replaced by its
	 * result.
	 */
	int flashMode = 1;
	/**
	 * Picture being processed; each transform step replaces it, and it is what gets stored or
	 * shown as a thumbnail.
	 */
	Bitmap currentBitmap;
	/**
	 * Number of pictures stored this session; on resume it is the highest id reloaded.
	 */
	int pictureIndex = 0;
	/**
	 * Screen position of the preview image view's top-left corner, where the crop starts.
	 */
	int sourceX, sourceY;
	/**
	 * Crop height over half the screen width, and that ratio halved as a percent; for example, 800
	 * px tall over 360 px gives about 2.22 and 111.
	 */
	float offsetRatio;
	float offsetPercent;
	boolean processing = false;
	ImageButton okButton;
	ImageButton retakeButton;
	RelativeLayout capturePanel;
	RelativeLayout secondaryPanel;
	FrameLayout previewFrame;
	/**
	 * Element 0 is the image preview, whose top-left corner is the crop origin; element 1 is the
	 * front-camera button, whose top edge is the bottom of the crop.
	 */
	View[] previewViews;
	boolean frontCameraActive = false;
	boolean resuming = false;
	ImageView imagePreview;
	private ProgressDialog progressDialog;
	/**
	 * Request code of the gallery picker, checked in onActivityResult.
	 */
	public static int requestCode = 2448;
	/**
	 * 0 for camera pictures, which are previewed and then accepted; 1 for gallery pictures, which
	 * are saved at once.
	 */
	int captureMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam);
		// The resume flag and index are written by the later and finish buttons and by the back
		// dialog.
		prefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		resuming = prefs.getBoolean("resume", false);
		pictureIndex = prefs.getInt("index", 0);
		thumbnailContainer = findViewById(R.id.lay);
		controlBar = findViewById(R.id.llt);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Created before the layout holds it; its surface callbacks open the camera once it is
		// added to previewFrame below.
		cameraView = new CameraSurfaceView(this, screenWidth, screenHeight);

		galleryButton = findViewById(R.id.gal);
		galleryButton.setOnClickListener(this);

		laterButton = findViewById(R.id.later);
		laterButton.setOnClickListener(this);
		laterButton.setVisibility(View.INVISIBLE);

		finishButton = findViewById(R.id.finish);
		finishButton.setOnClickListener(this);
		finishButton.setVisibility(View.INVISIBLE);

		frontCamButton = findViewById(R.id.frontcam);
		frontCamButton.setOnClickListener(this);

		flashButton = findViewById(R.id.flash);
		flashButton.setOnClickListener(this);

		imagePreview = findViewById(R.id.img);

		okButton = findViewById(R.id.okpic);
		okButton.setOnClickListener(this);

		retakeButton = findViewById(R.id.retakepic);
		retakeButton.setOnClickListener(this);

		captureButton = findViewById(R.id.cappic);
		captureButton.setOnClickListener(this);

		capturePanel = findViewById(R.id.thirdrl);
		secondaryPanel = findViewById(R.id.sechalf);

		previewFrame = findViewById(R.id.surf);

		// The image preview takes the left half at full height; secondaryPanel takes the right
		// half between the views with ids mainrl and secrl.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 2,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imagePreview.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(screenWidth / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.mainrl);
		params.addRule(RelativeLayout.ABOVE, R.id.secrl);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		secondaryPanel.setLayoutParams(params);

		// Rebuilds the thumbnail strip from stored ids; for example, index 3 loads ids 1, 2 and 3.
		if (resuming) {
			progressDialog = ProgressDialog.show(Capture.this, "Resuming",
					"Wait...");
			progressDialog.show();
			for (int i = 0; i < pictureIndex; i++) {
				Log.i("index", "ind" + pictureIndex + "num" + i);
				currentBitmap = loadBitmap(i + 1);
				addThumbnail();
				Log.i("rest", "is" + i);
				if (pictureIndex > 1) {
					finishButton.setVisibility(View.VISIBLE);
					laterButton.setVisibility(View.VISIBLE);
				}
				progressDialog.dismiss();
			}
		} else if (!resuming || pictureIndex == 0) {
			// A fresh session stores a placeholder image, and when id 1 can then be loaded, the
			// store is cleared and its ids reset so this session's pictures are numbered from 1.
			saveBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.flash_auto));
			if (loadBitmap(1) != null) {
				MainActivity.storyHelper.clearImages();
				MainActivity.storyHelper.resetIds();
			}
		}

		previewFrame.addView(cameraView);

		previewViews = new View[] { imagePreview, frontCamButton };

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only picker results that came back OK are handled; cancelling the picker leaves the
		// state unchanged.
		if ((resultCode == RESULT_OK) && (requestCode == Capture.requestCode)) {
			overridePendingTransition(R.anim.slidein, R.anim.slideout);
			progressDialog = ProgressDialog.show(Capture.this, "", "Wait...");
			progressDialog.show();

			try {
				Bundle imageBundle = data.getExtras();
				// The crop extras ask the picker to return the cropped bitmap inline under "data";
				// it then takes the captureMode 1 path and is counted before processPreview saves
				// it.
				if (imageBundle != null && imageBundle.getParcelable("data") != null) {
					currentBitmap = imageBundle.getParcelable("data");
					captureMode = 1;
					pictureIndex++;
					processPreview(previewViews);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// processPreview closes it after a picture; this also closes it when none came.
			progressDialog.dismiss();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows the preview view and panel briefly to measure their screen positions, then hides
		// them; the picker is asked for a 1:2 crop of 100×200 returned inline.
		case R.id.gal:
			captureMode = 1;
			previewViews[0].setVisibility(View.VISIBLE);
			capturePanel.setVisibility(View.VISIBLE);
			int[] coords = new int[2];
			int[] coords2 = new int[2];
			previewViews[0].getLocationOnScreen(coords);
			previewViews[1].getLocationOnScreen(coords2);
			sourceX = coords[0];
			sourceY = coords[1];
			previewViews[0].setVisibility(View.INVISIBLE);
			capturePanel.setVisibility(View.INVISIBLE);
			offsetRatio = (coords2[1] - sourceY) / (float) (screenWidth / 2);
			offsetPercent = 100.0f * 0.5f * offsetRatio;
			Log.e("bxt", "r" + offsetRatio + "x" + offsetPercent);
			Intent photoPickerIntent = new Intent();
			photoPickerIntent.setType("image/*");
			photoPickerIntent.setAction(Intent.ACTION_PICK);
			photoPickerIntent.putExtra("crop", "true");
			photoPickerIntent.putExtra("aspectX", 1);
			photoPickerIntent.putExtra("aspectY", 2);
			photoPickerIntent.putExtra("outputX", 100);
			photoPickerIntent.putExtra("outputY", 200);
			photoPickerIntent.putExtra("scale", true);
			photoPickerIntent.putExtra("noFaceDetection", true);
			photoPickerIntent.putExtra("return-data", true);
			startActivityForResult(
					Intent.createChooser(photoPickerIntent, "Select Picture"),
					requestCode);
			break;
		// Clears the resume state so the next visit starts fresh, then opens the canvas screen
		// with the picture count passed as "sum".
		case R.id.finish:
			SharedPreferences.Editor ed = prefs.edit();

			ed.putInt("index", 0);
			ed.putBoolean("resume", false);
			ed.commit();
			Intent intent = new Intent("com.splitcamnew.Canvas");
			intent.putExtra("sum", pictureIndex);
			startActivity(intent);
			overridePendingTransition(R.anim.slidein_up, R.anim.slideout_up);
			this.finish();
			break;
		// Saves the count and the resume flag so onCreate can reload the stored pictures on the
		// next visit.
		case R.id.later:
			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("index", pictureIndex);
			editor.putBoolean("resume", true);

			editor.commit();

			Intent myIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(myIntent);
			this.finish();
			break;

		case R.id.frontcam:
			progressDialog = ProgressDialog.show(Capture.this, "", "Wait...");
			progressDialog.show();
			frontCamButton.setEnabled(false);
			// When more than one camera exists, this call already reopens on the front camera. Its
			// result only says whether switching is possible. The angle tells which camera was open,
			// since a recreated surface reopens the back one.
			frontCameraActive = cameraView.getAngle() != 90;
			boolean res = cameraView.switchToFrontCamera();
			// The first call has already opened the front camera, so both branches release it: one
			// opens the front camera again, the other opens the back camera.
			if (res) {
				frontCameraActive = !frontCameraActive;
				if (frontCameraActive) {
					cameraView.switchToFrontCamera();
					frontCamButton.setBackgroundResource(R.drawable.flip);
				} else {
					cameraView.switchToBackCamera();
					frontCamButton.setBackgroundResource(R.drawable.flip);
				}
			} else
				Toast.makeText(getApplicationContext(),
						"No front facing camera", Toast.LENGTH_SHORT).show();

			frontCamButton.setEnabled(true);
			progressDialog.dismiss();
			break;
		// Hides the controls while the camera works; the picture arrives later in onPictureTaken,
		// and processPreview dismisses the dialog.
		case R.id.cappic:
			galleryButton.setVisibility(View.INVISIBLE);

			captureMode = 0;
			captureButton.setEnabled(false);
			cameraView.takePicture(this);
			captureButton.setVisibility(View.INVISIBLE);
			flashButton.setVisibility(View.INVISIBLE);
			frontCamButton.setVisibility(View.INVISIBLE);
			finishButton.setVisibility(View.INVISIBLE);
			laterButton.setVisibility(View.INVISIBLE);
			progressDialog = ProgressDialog
					.show(Capture.this, "", "Capturing...");
			progressDialog.show();
			break;
		case R.id.flash:
			flashMode = cameraView.cycleFlashMode(flashMode, flashButton);

			break;
		// Accepting counts the picture, shrinks it to 67% (360×800 becomes about 241×536), stores
		// it and restarts the preview, which stopped when the picture was taken.
		case R.id.okpic:
			pictureIndex++;
			capturePanel.setVisibility(View.GONE);
			imagePreview.setVisibility(View.GONE);
			Matrix fm = new Matrix();
			fm.postScale(0.67f, 0.67f);
			currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0,
					currentBitmap.getWidth(), currentBitmap.getHeight(), fm,
					true);
			saveBitmap(currentBitmap);
			cameraView.resumePreview();
			captureButton.setEnabled(true);
			addThumbnail();
			showCaptureControls();
			if (pictureIndex > 1) {
				finishButton.setVisibility(View.VISIBLE);
				laterButton.setVisibility(View.VISIBLE);
			}

			break;
		// Drops currentBitmap without storing it, so the count stays the same.
		case R.id.retakepic:
			showCaptureControls();
			capturePanel.setVisibility(View.GONE);
			imagePreview.setVisibility(View.GONE);
			cameraView.resumePreview();
			captureButton.setEnabled(true);
			if (pictureIndex > 1) {
				finishButton.setVisibility(View.VISIBLE);
				laterButton.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		cameraView.pausePreview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraView.resumePreview();
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The first pass reads only the size, so the sample factor can be chosen before any pixels
		// are decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int h = options.outHeight;
		int w = options.outWidth;
		// Aims for about 400 px on the short side when landscape, or 200 px of width when
		// portrait; for example, a 3264×2448 JPEG gives inSampleSize round(2448 / 400) = 6.
		if ((h > 400) || (w > 200)) {
			if (w > h) {
				options.inSampleSize = Math.round(h / 400f);
			} else {
				options.inSampleSize = Math.round(w / 200f);
			}
		} else {
			options.inSampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		currentBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
				options);
		// An angle other than 90 means the front camera: its image is turned 270 degrees and then
		// flipped left to right to match the mirrored preview, while the back camera needs only a
		// 90 degree turn.
		if (cameraView.getAngle() != 90) {
			Matrix matrix = new Matrix();
			matrix.postRotate(270);
			currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0,
					currentBitmap.getWidth(), currentBitmap.getHeight(), matrix,
					true);
			Matrix mirrorMatrix = new Matrix();
			// A row-major 3×3 matrix that negates x, giving a left-right mirror.
			float[] mirrorX = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
			mirrorMatrix.setValues(mirrorX);
			currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0,
					currentBitmap.getWidth(), currentBitmap.getHeight(),
					mirrorMatrix, true);
		} else {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0,
					currentBitmap.getWidth(), currentBitmap.getHeight(), matrix,
					true);
		}

		// Stretches the picture to the full screen size, ignoring its aspect, so the screen
		// coordinates used by processPreview map one to one onto the bitmap.
		int width = currentBitmap.getWidth();
		int height = currentBitmap.getHeight();
		int newWidth = screenWidth;
		int newHeight = screenHeight;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0,
				currentBitmap.getWidth(), currentBitmap.getHeight(), matrix,
				true);

		// After the stretch this rotation happens only when the screen itself is wider than tall.
		if (currentBitmap.getWidth() > currentBitmap.getHeight()) {
			Matrix mtx = new Matrix();
			mtx.postRotate(90);
			currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0,
					currentBitmap.getWidth(), currentBitmap.getHeight(), mtx,
					true);
		}

		processPreview(previewViews);
	}

	/**
	 * Shows the preview view and panel so their screen positions can be read; the crop spans from
	 * the preview view's top to the front-camera button's top.
	 */
	private void processPreview(View[] views) {
		views[0].setVisibility(View.VISIBLE);
		capturePanel.setVisibility(View.VISIBLE);
		int[] coords = new int[2];
		int[] coords2 = new int[2];
		views[0].getLocationOnScreen(coords);
		views[1].getLocationOnScreen(coords2);

		sourceX = coords[0];
		sourceY = coords[1];
		int h = coords2[1] - sourceY;
		// Copies the screen-aligned region into a half-width bitmap and shows it for accept or
		// retake, storing nothing yet; for example, sourceX 0, sourceY 100 and a button top of 900
		// on a 720 px wide screen copy a 360×800 region.
		if (captureMode == 0) {
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			Bitmap bitmap = Bitmap.createBitmap(screenWidth / 2, h,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Rect src = new Rect(sourceX, sourceY, screenWidth / 2, coords2[1]);
			Rect dest = new Rect(0, 0, screenWidth / 2, h);
			Log.e("rct", "src" + src.toString() + "dst" + dest.toString());
			canvas.drawBitmap(currentBitmap, src, dest, paint);
			currentBitmap = bitmap;
			imagePreview.setImageBitmap(bitmap);
			progressDialog.dismiss();
		} else if (captureMode == 1) {
			int width = currentBitmap.getWidth();
			int height = currentBitmap.getHeight();
			int newWidth = screenWidth / 2;
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) h) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0,
					currentBitmap.getWidth(), currentBitmap.getHeight(),
					matrix, true);
			Matrix fm = new Matrix();
			fm.postScale(0.67f, 0.67f);
			currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0,
					currentBitmap.getWidth(), currentBitmap.getHeight(), fm,
					true);
			saveBitmap(currentBitmap);
			addThumbnail();
			views[0].setVisibility(View.INVISIBLE);
			capturePanel.setVisibility(View.INVISIBLE);
			progressDialog.dismiss();
			if (pictureIndex > 1) {
				finishButton.setVisibility(View.VISIBLE);
				laterButton.setVisibility(View.VISIBLE);
			}
		}

	}

	private void addThumbnail() {
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams thumbnailParams = null;
		ImageView thumbnailView = new ImageView(this);

		// Thumbnails are 50×75 with 10 px margins on displays at least 480 px wide, otherwise
		// 30×45 with 5 px margins; both keep a 2:3 shape.
		if (screenWidth >= 480) {
			Log.e("bxt", "" + screenWidth);
			thumbnailParams = new LinearLayout.LayoutParams(50, 75);
			thumbnailParams.setMargins(10, 10, 0, 0);
		} else if (screenWidth < 480) {
			thumbnailParams = new LinearLayout.LayoutParams(30, 45);
			thumbnailParams.setMargins(5, 5, 0, 0);
		}
		thumbnailView.setLayoutParams(thumbnailParams);
		thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
		thumbnailView.setImageBitmap(currentBitmap);
		thumbnailContainer.addView(thumbnailView);
		captureButton.setEnabled(true);
		// With more than four stored pictures, adding a thumbnail finishes the session as if the
		// finish button had been pressed.
		if (pictureIndex > 4) {
			this.onClick(finishButton);
		}

	}

	/**
	 * Inserts one PNG-encoded image, opening and closing the store around each insert.
	 */
	private static void saveBitmap(Bitmap b) {
		MainActivity.storyHelper.open();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, baos);
		byte[] db = baos.toByteArray();
		MainActivity.storyHelper.insertImage(db);
		MainActivity.storyHelper.close();
	}

	/**
	 * id is the 1-based image id.
	 */
	private static Bitmap loadBitmap(int id) {
		// Decodes the stored bytes back into a bitmap, opening and closing the store around each
		// read.
		MainActivity.storyHelper.open();
		byte[] db = MainActivity.storyHelper.getImage(id);
		Bitmap b = BitmapFactory.decodeByteArray(db, 0, db.length);
		MainActivity.storyHelper.close();
		return b;
	}

	@Override
	public void onBackPressed() {
		// Confirming clears the resume state, which drops the session's restore point, and returns
		// to the main screen; NO only closes the dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Exit to main menu?");
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				SharedPreferences.Editor ed = prefs.edit();

				ed.putInt("index", 0);
				ed.putBoolean("resume", false);
				ed.commit();
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slideinf_up,
						R.anim.slideoutf_up);
				Capture.this.finish();
			}
		});
		alertDialog.setButton2("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Brings back the buttons that cappic hid; callers handle the finish and later buttons
	 * separately, based on the count.
	 */
	private void showCaptureControls() {
		captureButton.setVisibility(View.VISIBLE);
		flashButton.setVisibility(View.VISIBLE);
		frontCamButton.setVisibility(View.VISIBLE);
		captureButton.setEnabled(true);
		galleryButton.setVisibility(View.VISIBLE);
	}

}
