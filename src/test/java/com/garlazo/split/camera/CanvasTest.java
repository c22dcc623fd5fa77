/*
 * Robolectric tests of CanvasView, the screen that places three stored pictures side by side in
 * one strip and lets the user select pieces, caption the strip and apply effects. The setup writes
 * three generated PNGs through MainActivity's store, then opens CanvasView with a "sum" extra of
 * 3. The helpers tap the strip's view, read back the bitmap it shows, compare bitmaps across
 * configs, and pick gallery items while waiting for effect threads.
 */
package com.garlazo.split.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** CanvasView on three 100x150 pictures stored through the menu's store. */
@RunWith(RobolectricTestRunner.class)
public class CanvasTest {
	Bitmap[] originals = new Bitmap[3];
	CanvasView canvas;

	@Before
	public void startCanvas() {
		// Setting up the menu is what creates MainActivity.storyHelper, which must exist before
		// anything is inserted.
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.storyHelper.open();
		for (int n = 0; n < 3; n++) {
			originals[n] = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
			for (int y = 0; y < 150; y++) {
				for (int x = 0; x < 100; x++) {
					// Red is offset by 50 per picture, so the three differ; for example, pixel
					// (50,70) of picture 1 is rgb(140, 100, 140), since 3500 % 60 = 20.
					originals[n].setPixel(x, y, Color.rgb(40 + x + 50 * n, 30 + y, 120 + (x * y) % 60));
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// PNG is lossless, so decoded pieces can be compared with the originals exactly.
			originals[n].compress(Bitmap.CompressFormat.PNG, 0, png);
			MainActivity.storyHelper.insertImage(png.toByteArray());
		}
		MainActivity.storyHelper.close();
		canvas = Robolectric.buildActivity(CanvasView.class,
				new Intent("com.splitcamnew.Canvas").putExtra("sum", 3)).setup().get();
	}

	void tap(int x, int y) {
		View view = canvas.findViewById(R.id.imgcan);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time form one tap on the strip's view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) canvas.findViewById(R.id.imgcan)).getDrawable()).getBitmap();
	}

	static boolean same(Bitmap a, Bitmap b) {
		// sameAs compares configs as well as pixels, so b is first copied into a's config.
		return a.sameAs(b.copy(a.getConfig(), false));
	}

	/** Picks a gallery item and waits for any effect worker and what it posts. */
	void pick(int position) throws InterruptedException {
		Gallery gallery = (Gallery) canvas.findViewById(R.id.gallery);
		gallery.performItemClick(null, position, position);
		// Threads whose class name starts with CanvasView's are joined, and the main looper is
		// then idled, so whatever those threads posted has run before the test asserts.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(CanvasView.class.getName())) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void stripShowsStoredPicturesAndTapsSelectAndClear() {
		Bitmap strip = shown();
		// The expected width is 5 + 105 * 3 = 320: three 100-pixel pieces, each followed by a
		// 5-pixel gap after the first margin.
		assertEquals(320, strip.getWidth());
		assertEquals(250, strip.getHeight());
		for (int n = 0; n < 3; n++) {
			// Piece n starts at x = 5 + 105n, y = 5, so pixel (50,70) of piece 1 appears at
			// (160,75).
			assertEquals(originals[n].getPixel(50, 70), strip.getPixel(5 + 105 * n + 50, 75));
		}
		// (160,80) lies inside piece 1; selecting it should draw black at (110,80), the piece's
		// left edge, while leaving piece 0 untouched.
		tap(160, 80);
		assertTrue(canvas.selected[1]);
		assertEquals(Color.BLACK, shown().getPixel(110, 80));
		assertEquals(originals[0].getPixel(50, 70), shown().getPixel(55, 75));
		tap(160, 80);
		assertFalse(canvas.selected[1]);
		assertNotEquals(Color.BLACK, shown().getPixel(110, 80));
		tap(160, 80);
		// A tap at (2,2), in the margin, is expected to clear the selection and restore the strip
		// exactly.
		tap(2, 2);
		assertFalse(canvas.selected[1]);
		assertTrue(same(strip, shown()));
	}

	@Test
	public void captionDialogColourFontAndSizeChangeTheDrawnCaption() throws Exception {
		canvas.findViewById(R.id.text).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.storytext)).setText("Hello");
		// okdis stores the typed text in canvas.text and dismisses the dialog.
		dialog.findViewById(R.id.okdis).performClick();
		assertEquals("Hello", canvas.text);
		assertFalse(dialog.isShowing());

		Bitmap before = shown();
		canvas.findViewById(R.id.fcolor).performClick();
		// Position 3 of the palette is Color.RED, so some pixel on row 205, below the pictures,
		// must be pure red.
		pick(3);
		Bitmap red = shown();
		assertFalse(same(before, red));
		boolean redText = false;
		for (int x = 100; x < 220; x++) {
			redText |= red.getPixel(x, 205) == Color.RED;
		}
		assertTrue(redText);

		canvas.findViewById(R.id.fstyle).performClick();
		// Position 2 loads fonts/font3.ttf, which must change the drawn caption.
		pick(2);
		assertFalse(same(red, shown()));

		Bitmap styled = shown();
		canvas.findViewById(R.id.fsize).performClick();
		assertEquals(View.VISIBLE, canvas.findViewById(R.id.seekBar1).getVisibility());
		((SeekBar) canvas.findViewById(R.id.seekBar1)).setProgress(40);
		assertEquals(60f, canvas.textPaint.getTextSize(), 0f);
		assertFalse(same(styled, shown()));
	}

	@Test
	public void emptyCaptionKeepsTheOldOneAndOnlyTheTextBoxOpensTheDialog() {
		// (160,170) lies below the pictures, which end at y = 155, but outside the caption box, so
		// no dialog opens; (12,182) hits the box.
		tap(160, 170);
		assertNull(ShadowDialog.getLatestDialog());
		tap(12, 182);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		Bitmap before = shown();
		// Confirming an empty field keeps the default caption and leaves the strip unchanged.
		dialog.findViewById(R.id.okdis).performClick();
		assertEquals("Enter Your Text", canvas.text);
		assertTrue(same(before, shown()));
	}

	@Test
	public void effectsChangeOnlyTheSelectedPieceFromItsOriginal() throws Exception {
		canvas.findViewById(R.id.effect).performClick();
		// Picking an effect with no piece selected only shows a toast.
		pick(3);
		assertEquals("Please select an image to apply effect", ShadowToast.getTextOfLatestToast());

		tap(160, 80);
		// Counting down ends on position 0, which must give back piece 1's original exactly, even
		// after 25 effects; the other pieces and the selection mark must stay as they were.
		for (int position = 25; position >= 0; position--) {
			pick(position);
			assertEquals("effect " + position, position == 0, same(canvas.pieces[1], originals[1]));
			assertTrue(same(canvas.pieces[0], originals[0]));
			assertTrue(same(canvas.pieces[2], originals[2]));
			assertEquals(Color.BLACK, shown().getPixel(110, 80));
		}
	}

	@Test
	public void okHandsTheStripToTheFinishScreen() {
		// OK stores the shown strip in CanvasView.resultBitmap, starts the Finish action and
		// finishes the canvas.
		canvas.findViewById(R.id.oks).performClick();
		assertNotNull(CanvasView.resultBitmap);
		assertTrue(same(shown(), CanvasView.resultBitmap));
		Intent next = shadowOf(canvas).getNextStartedActivity();
		assertEquals("com.splitcamnew.Finish", next.getAction());
		// Resolving the intent checks that the manifest maps the action to Finish.
		String name = canvas.getPackageManager().resolveActivity(next, 0).activityInfo.name;
		assertEquals(Finish.class.getName(), name);
		assertTrue(canvas.isFinishing());

		Activity finish = Robolectric.buildActivity(Finish.class, next).setup().get();
		ViewGroup content = (ViewGroup) finish.findViewById(android.R.id.content);
		ImageView view = (ImageView) content.getChildAt(0);
		// Finish reads the static field, so it shows the very same bitmap object.
		assertSame(CanvasView.resultBitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	@Test
	public void backYesStartsCaptureAfresh() {
		canvas.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive answer's work is posted, so the looper is idled before checking that
		// Capture was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Capture.class.getName(),
				shadowOf(canvas).getNextStartedActivity().getComponent().getClassName());
		assertTrue(canvas.isFinishing());
	}
}
