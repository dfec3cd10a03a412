/*
 * Launches the app from its launcher intent under Robolectric and follows every activity started
 * during startup to the one on top. It then draws that activity's window into a bitmap and writes
 * it as a PNG. The class prints what it started and where the picture went, so a run shows the
 * first screen without a device.
 */
package com.calvoto.ahorro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a launcher does and saves what the screen shows to target/screen.png
 * (run: mvn -B -q test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the package manager, so the activity started is whichever
		// one the manifest marks for launch.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Idling runs the posted startup work, which may start further activities.
		ShadowLooper.idleMainLooper();
		// What the app starts on the way (the introduction on a first launch) comes on top.
		Intent next;
		// Each started activity is built and set up in turn until none asks for another, leaving
		// the topmost screen in activity.
		while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			ShadowLooper.idleMainLooper();
		}

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if either
		// side is zero, so the window must have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		// Quality 100 is passed, but PNG is lossless and Android ignores that value for it.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(app.getClass().getSimpleName() + " started " + main.getSimpleName() + ", showing " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
	}
}
