/*
 * Checks that the activity the manifest declares as launcher is the menu, that it creates the
 * shared picture store, and that its start control leads to Capture.
 */
package com.garlazo.split.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher activity from the manifest starts the menu, the store, and Capture. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsMenuWhoseControlStartsCapture() throws Exception {
		// setPackage limits resolution to this app, so the launcher entry found is the app's own.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.garlazo.split.camera");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0);
		// The class comes from the resolved manifest entry rather than from naming MainActivity,
		// so the test also covers which activity is declared as launcher.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();
		assertNotNull(MainActivity.storyHelper);

		menu.findViewById(R.id.start).performClick();

		assertEquals(Capture.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
