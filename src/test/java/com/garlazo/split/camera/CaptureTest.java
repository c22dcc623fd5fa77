/*
 * Robolectric tests of Capture, the screen that fills picture slots one at a time from the camera
 * or the gallery, crops each picture to its slot, stores accepted ones in MainActivity's store
 * and, after the fifth, hands them to CanvasView. A Camera shadow plays the device: takePicture
 * posts a prepared JPEG to the main looper, and open rejects negative ids. Each test reaches
 * Capture through the menu's start control, then fakes a 320x470 surface so that the camera view
 * opens a camera. The helpers click and idle the looper, answer the gallery picker, and read
 * thumbnails, preview pixels, stored rows and button icons.
 */
package com.garlazo.split.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Capture, started from the menu, with the test playing the camera and the picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureTest.JpegCamera.class)
public class CaptureTest {

	/** The device's part: the JPEG callback gets the test's JPEG, later, on the main thread. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * It is static so that setup can set it before any activity exists; every takePicture call
		 * delivers these same bytes.
		 */
		static byte[] jpeg;
		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				final Camera.PictureCallback callback) {
			// Posting instead of calling directly delivers the picture later, as a device does, so
			// click() must idle the main looper before the result can be seen.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// real is the Camera that this shadow backs, passed on as the callback's
					// camera.
					callback.onPictureTaken(jpeg, real);
				}
			});
		}

		/** As on a device, an id that names no camera fails to connect. */
		@Implementation
		protected static Camera open(int cameraId) {
			// A negative id throws, as a device does when it cannot connect, instead of returning
			// a shadow camera; this is how the failure path is reached.
			if (cameraId < 0) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(cameraId);
		}
	}

	Activity menu;
	Capture capture;

	@Before
	public void startCapture() {
		// A sensor-shaped shot whose left half is red and right half blue.
		Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		// The whole shot is painted blue, then the left half, x 0 to 199, is painted red: a
		// 400x300 shot, red on the left and blue on the right.
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, 200, 300);
		canvas.drawColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 95 shifts colours slightly, so the tests check colours against
		// thresholds rather than exact values.
		shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
		JpegCamera.jpeg = out.toByteArray();
		// Building the menu creates MainActivity.storyHelper, which Capture and stored() both use.
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		capture = openCapture();
	}

	Capture openCapture() {
		// The click only records an intent, so the test takes it from the shadow and builds
		// Capture itself.
		menu.findViewById(R.id.start).performClick();
		Capture started = Robolectric.buildActivity(Capture.class, shadowOf(menu).getNextStartedActivity())
				.setup().get();
		FakeSurfaceHolder holder = shadowOf(started.cameraView).getFakeSurfaceHolder();
		// The fake surface never calls back by itself; calling surfaceCreated and then
		// surfaceChanged on each registered callback is what makes the camera view open and set up
		// a camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 470);
		}
		return started;
	}

	void click(int id) {
		capture.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the picker that gal starts with a bitmap; returns the picker's intent. */
	Intent pickFromGallery() {
		return pickFromGallery(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
	}

	Intent pickFromGallery(Bitmap picture) {
		click(R.id.gal);
		// gal starts a chooser for a result; the test answers that request with RESULT_OK and the
		// bitmap under "data", and a null bitmap models an answer without a picture.
		Intent chooser = shadowOf(capture).getNextStartedActivityForResult().intent;
		shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		return chooser;
	}

	int thumbnails() {
		return ((LinearLayout) capture.findViewById(R.id.lay)).getChildCount();
	}

	int previewColor(int x, int y) {
		return ((BitmapDrawable) ((ImageView) capture.findViewById(R.id.img)).getDrawable()).getBitmap()
				.getPixel(x, y);
	}

	int slotHeight() {
		int[] place = new int[2];
		// The top of the frontcam control is taken as the slot height; stored pictures are
		// expected to be 0.67 of it.
		capture.findViewById(R.id.frontcam).getLocationOnScreen(place);
		return place[1];
	}

	static Bitmap stored(int id) {
		byte[] bytes = MainActivity.storyHelper.getImage(id);
		// Returns null when no row has that id, so the tests can check that nothing was stored.
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	static int iconColor(View button) {
		// One pixel of the button's background is compared with the same pixel of a drawable to
		// tell which icon is shown.
		return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(1, 1);
	}

	static boolean reddish(int color) {
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	@Test
	public void surfaceOpensCameraAndControlsCycleFlashAndSwitchCameras() {
		Camera.Parameters parameters = capture.cameraView.getCamera().getParameters();
		// On surface creation, the camera is expected to be set to flash on and auto focus.
		assertEquals(Camera.Parameters.FLASH_MODE_ON, parameters.getFlashMode());
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());

		View flash = capture.findViewById(R.id.flash);
		String[] modes = { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_OFF,
				Camera.Parameters.FLASH_MODE_ON };
		int[] icons = { R.drawable.flash_auto, R.drawable.flash_off, R.drawable.flash_on };
		// Each click advances the flash mode on, auto, off, on, and swaps the icon to match.
		for (int n = 0; n < 3; n++) {
			click(R.id.flash);
			assertEquals(modes[n], capture.cameraView.getCamera().getParameters().getFlashMode());
			Bitmap icon = BitmapFactory.decodeResource(capture.getResources(), icons[n]);
			assertEquals(icon.getPixel(1, 1), iconColor(flash));
		}

		// With no camera info registered, the switch finds no front camera and only shows a toast.
		click(R.id.frontcam);
		assertEquals("No front facing camera", ShadowToast.getTextOfLatestToast());

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// With a back camera at 0 and a front one at 1, the switch opens id 1 at 270 degrees and
		// then returns to id 0 at 90.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		click(R.id.frontcam);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(270, capture.cameraView.getAngle());
		click(R.id.frontcam);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(90, capture.cameraView.getAngle());
	}

	@Test
	public void switchWithNoFrontCameraReportsTheFailure() {
		// A fresh CameraInfo has facing 0, which is CAMERA_FACING_BACK, so neither camera faces
		// front; the switch then fails, and Capture reports it in an alert titled Camera Failed!.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		click(R.id.frontcam);
		assertEquals("Camera Failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void shotIsCroppedToTheSlotAndKeptOnlyWhenAccepted() {
		int slotHeight = slotHeight();
		// The posted JPEG appears in img, and thirdrl, which holds the accept and retake controls,
		// becomes visible.
		click(R.id.cappic);
		// The back camera turns the shot 90 degrees: its left (red) half ends up on top.
		assertEquals(View.VISIBLE, capture.findViewById(R.id.thirdrl).getVisibility());
		assertTrue(reddish(previewColor(80, 40)));
		assertTrue(Color.blue(previewColor(80, slotHeight - 40)) > 200);
		// Retaking discards the shot: no row is stored and no thumbnail is added.
		click(R.id.retakepic);
		assertNull(stored(1));
		assertEquals(0, thumbnails());

		click(R.id.cappic);
		click(R.id.okpic);
		Bitmap first = stored(1);
		// Accepted pictures are stored at 0.67 of the 160-pixel slot width, 107 pixels (160 * 0.67
		// = 107.2, rounded), and at 0.67 of the slot height.
		assertEquals(Math.round(160 * 0.67f), first.getWidth());
		assertEquals(Math.round(slotHeight * 0.67f), first.getHeight());
		assertEquals(1, thumbnails());
		// finish stays hidden after one picture and appears, along with later, after the second.
		assertEquals(View.INVISIBLE, capture.findViewById(R.id.finish).getVisibility());

		click(R.id.cappic);
		click(R.id.okpic);
		assertEquals(View.VISIBLE, capture.findViewById(R.id.finish).getVisibility());
		assertEquals(View.VISIBLE, capture.findViewById(R.id.later).getVisibility());
		// Accepting pictures 3 to 5 fills the session; the fifth starts CanvasView with sum 5 and
		// finishes Capture.
		for (int n = 3; n <= 5; n++) {
			click(R.id.cappic);
			click(R.id.okpic);
		}
		Intent canvas = shadowOf(capture).getNextStartedActivity();
		assertEquals("com.splitcamnew.Canvas", canvas.getAction());
		assertEquals(5, canvas.getIntExtra("sum", 0));
		assertEquals(CanvasView.class.getName(), capture.getPackageManager()
				.resolveActivity(canvas, 0).activityInfo.name);
		assertTrue(capture.isFinishing());
	}

	@Test
	public void frontShotIsRotatedTheOtherWayAndMirrored() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// The default CameraInfo at id 0 faces back, so the front camera is id 1.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		click(R.id.frontcam);
		click(R.id.cappic);
		// Rotated 270 the red half lands at the bottom; mirroring keeps it there.
		assertTrue(Color.blue(previewColor(80, 40)) > 200);
		assertTrue(reddish(previewColor(80, 400)));
		click(R.id.retakepic);

		// Coming back to the screen recreates the surface, which opens the back camera again.
		FakeSurfaceHolder holder = shadowOf(capture.cameraView).getFakeSurfaceHolder();
		// Recreating the surface is expected to reopen the back camera, so red is on top again,
		// and the next switch opens id 1 once more.
		capture.cameraView.surfaceDestroyed(holder);
		capture.cameraView.surfaceCreated(holder);
		click(R.id.cappic);
		assertTrue(reddish(previewColor(80, 40)));
		click(R.id.retakepic);
		click(R.id.frontcam);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void galleryPictureIsFittedToTheSlotAndStored() {
		// A picker answer without a picture closes the wait dialog and counts nothing.
		pickFromGallery(null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.INVISIBLE, capture.findViewById(R.id.thirdrl).getVisibility());
		Intent pick = pickFromGallery().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The picked 100x200 bitmap is fitted to the slot's size whatever its own shape.
		Bitmap picked = stored(1);
		assertEquals(Math.round(160 * 0.67f), picked.getWidth());
		assertEquals(Math.round(slotHeight() * 0.67f), picked.getHeight());
		assertEquals(1, thumbnails());
		assertEquals(View.INVISIBLE, capture.findViewById(R.id.finish).getVisibility());
	}

	@Test
	public void laterKeepsTheSessionAndCaptureResumesIt() {
		pickFromGallery();
		pickFromGallery();
		// later saves index 2 and resume true in myPrefs, then returns to the menu; reopening
		// Capture must restore both thumbnails and the finish control and keep the stored rows.
		click(R.id.later);
		SharedPreferences prefs = capture.getSharedPreferences("myPrefs", 0);
		assertEquals(2, prefs.getInt("index", 0));
		assertTrue(prefs.getBoolean("resume", false));
		assertEquals(MainActivity.class.getName(),
				shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
		assertTrue(capture.isFinishing());

		capture = openCapture();
		assertEquals(2, thumbnails());
		assertEquals(View.VISIBLE, capture.findViewById(R.id.finish).getVisibility());
		assertNotNull(stored(2));
	}

	@Test
	public void backYesResetsTheSessionAndReturnsToTheMenu() {
		// A mid-session state is written first, so the test can see the positive answer reset it.
		capture.getSharedPreferences("myPrefs", 0).edit().putInt("index", 3).putBoolean("resume", true).commit();
		capture.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = capture.getSharedPreferences("myPrefs", 0);
		// The defaults -1 and true differ from the expected values, so these asserts fail if the
		// keys were removed instead of rewritten.
		assertEquals(0, prefs.getInt("index", -1));
		assertEquals(false, prefs.getBoolean("resume", true));
		assertEquals(MainActivity.class.getName(),
				shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
		assertTrue(capture.isFinishing());
	}

	@Test
	public void freshCaptureClearsTheStoreAndIdsStartAtOneAgain() {
		pickFromGallery();
		pickFromGallery();
		// Finishing without later leaves resume unset, so the next Capture starts fresh: the store
		// is emptied, ids restart at 1, and the next pick lands under id 1 with id 2 absent.
		capture.finish();

		capture = openCapture();
		assertNull(stored(1));
		pickFromGallery();
		assertNotNull(stored(1));
		assertNull(stored(2));
	}
}
