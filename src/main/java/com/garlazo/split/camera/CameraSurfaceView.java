/*
 * Shows a live camera preview in a surface and holds the one Camera handle used for capture.
 * Surface callbacks drive its lifecycle: creation opens the default camera, a size change starts
 * the preview once opening succeeded, and destruction stops and releases the handle. The switch
 * methods release the current handle, open a camera chosen by facing, and record a preview angle
 * (90 for back, 270 for front). The capturing activity reads that angle to decide how to rotate
 * and mirror pictures. The flash setting is kept in a field so it can be applied again whenever
 * the camera is reopened.
 */
package com.garlazo.split.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;


@SuppressWarnings("deprecation")
class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Surface holder whose callbacks are this view; the camera draws its preview into it.
	 */
	SurfaceHolder holder;
	Camera camera;
	Context context;
	int viewWidth;
	int viewHeight;
	/**
	 * True only after openDefaultCamera succeeds; surfaceChanged starts the preview only while it
	 * is true.
	 */
	boolean previewReady = false;
	/**
	 * Set to 1 by either switch method and returned by switchToBackCamera.
	 */
	int cameraStatus = 0;
	boolean frontCameraFound = false;
	boolean surfaceReady = false;

	/**
	 * 90 while the back camera is open, 270 after switching to the front one; callers compare it
	 * with 90 to tell which camera is active.
	 */
	int cameraAngle = 90;
	/**
	 * Current flash setting, updated by cycleFlashMode and applied again when the back camera is
	 * reopened.
	 */
	int flashMode = 1;

	CameraSurfaceView(Context context, int width, int height) {
		super(context);
		this.context = context;
		this.viewWidth = width;
		this.viewHeight = height;
		holder = getHolder();
		holder.addCallback(this);
		// Older platforms require the push-buffer type for a camera preview surface; newer ones
		// set it themselves and ignore this call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The preview starts here rather than in surfaceCreated, because the surface has its size
		// only at this point; after a failed open nothing is started.
		if (previewReady) {
			camera.setDisplayOrientation(90);
			camera.startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs on every surface recreation, so returning to the view always reopens the default
		// camera and resets the angle to 90.
		openDefaultCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// camera is nulled after release. pausePreview and resumePreview test for null.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public final void takePicture(Camera.PictureCallback raw)
	{
		// Only the third, JPEG callback is set, so the given callback receives compressed image
		// bytes; the camera must be open and previewing.
		camera.takePicture(null, null, raw);
	}

	private boolean openDefaultCamera() {
		// Locks on the view so two opens cannot interleave; any earlier handle is released first,
		// since a camera cannot be opened twice.
		synchronized (this) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
			try {
				camera = Camera.open();
				Camera.Parameters parameters = camera.getParameters();
				// Reapplies the stored flashMode (0 off, 1 on, 2 auto) when the surface is recreated.
				parameters.setFlashMode(flashMode == 0 ? Camera.Parameters.FLASH_MODE_OFF
						: flashMode == 2 ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_ON);
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(parameters);
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(90);
				cameraAngle = 90;

				previewReady = true;
			} catch (Exception e) {
				// Opening fails when another process holds the camera; this dialog cannot be
				// cancelled and its button ends the process.
				AlertDialog d = new AlertDialog.Builder(context).create();
				d.setCancelable(false);
				d.setTitle("Camera Failed!");
				d.setMessage("Sorry could not connect to camera service."
						+ "Camera is in use by another application please restart your phone!");
				d.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						System.exit(0);
					}
				});
				d.show();
				e.printStackTrace();
				previewReady = false;
			}
		}
		return previewReady;
	}

	public final boolean switchToFrontCamera() {
		// Having more than one camera is taken to mean a front camera exists; the scan below picks
		// the first camera that reports front facing.
		if (Camera.getNumberOfCameras() > 1) {
			camera.stopPreview();
			camera.release();
			int cameraId = -1;
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					Log.d("cam", "Camera found");
					cameraId = i;
					break;
				}
			}
			try {
				camera = Camera.open(cameraId);
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(90);
				camera.startPreview();
			} catch (Exception e) {
				AlertDialog d = new AlertDialog.Builder(context).create();
				d.setCancelable(false);
				d.setTitle("Camera Failed!");
				d.setMessage("Sorry could not connect to camera service."
						+ "Camera is in use by another application please restart your phone!");
				d.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						System.exit(0);
					}
				});
				d.show();
				e.printStackTrace();
				previewReady = false;
			}
			frontCameraFound = true;
			// Angle 270 tells the activity's onPictureTaken to rotate by 270 and mirror the
			// picture.
			cameraAngle = 270;
		} else {
			cameraStatus = 1;
			frontCameraFound = false;
		}
		return frontCameraFound;
	}

	public final int switchToBackCamera() {
		// Works like switchToFrontCamera but looks for the first back-facing camera and applies
		// the stored flash mode again, because a fresh handle starts with default parameters.
		if (Camera.getNumberOfCameras() > 0) {
			camera.stopPreview();
			camera.release();
			int cameraId = -1;
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					Log.d("cam", "Camera found");
					cameraId = i;
					break;
				}
			}
			try {
				camera = Camera.open(cameraId);
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(90);
				Camera.Parameters parameters = camera.getParameters();

				// Values outside 0 to 2 leave the flash parameter as the camera reports it.
				if (flashMode == 0) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				} else if (flashMode == 1) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				} else if (flashMode == 2) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}

				camera.setParameters(parameters);
				camera.startPreview();
				cameraAngle = 90;
			} catch (Exception e) {
				AlertDialog d = new AlertDialog.Builder(context).create();
				d.setCancelable(false);
				d.setTitle("Camera Failed!");
				d.setMessage("Sorry could not connect to camera service."
						+ "Camera is in use by another application please restart your phone!");
				d.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						System.exit(0);
					}
				});
				d.show();
				e.printStackTrace();
				previewReady = false;
			}
			cameraStatus = 1;
		}
		return cameraStatus;
	}

	/**
	 * Cycles off, then on, then auto, then off again, updating the button image, the field and the
	 * return value together; for example, passing 1 sets auto and returns 2. Any other value
	 * leaves the parameters unchanged and comes back unchanged.
	 */
	public final int cycleFlashMode(int flashMode, ImageButton flashButton) {

		Camera.Parameters parameters = camera.getParameters();

		if (flashMode == 0) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			flashButton.setBackgroundResource(R.drawable.flash_on);
			this.flashMode = 1;
			flashMode = 1;
		} else if (flashMode == 1) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			flashButton.setBackgroundResource(R.drawable.flash_auto);
			this.flashMode = 2;
			flashMode = 2;
		} else if (flashMode == 2) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			flashButton.setBackgroundResource(R.drawable.flash_off);
			this.flashMode = 0;
			flashMode = 0;
		}
		camera.setParameters(parameters);
		return flashMode;
	}

	/**
	 * Called from the activity's onPause and onResume; these only stop or start the preview and
	 * keep the handle, so release stays with the surface callbacks.
	 */
	public final void pausePreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public final void resumePreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public Camera getCamera() {
		return camera;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}


	/**
	 * Read by the activity to tell the front camera from the back one.
	 */
	public int getAngle()
	{
		return cameraAngle;
	}

}
