package com.evvelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.evvelor.ui.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: runs the paused main looper and moves its clock on, drawing
 * the window as a screen would, while the app's threads post to it.
 */
public final class Driver {

	private Driver() {
	}

	/** Starts the app and runs it past the splash screen. */
	public static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		run(activity, 1500);
		return activity;
	}

	/** Runs the app for this long on its own clock. */
	public static void run(Activity activity, long millis) {
		for (long done = 0; done < millis; done += 100) {
			step(activity);
		}
	}

	/** Runs the app until the condition holds; fails after 30 seconds of real time. */
	public static void until(Activity activity, String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			step(activity);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void step(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		draw(activity);
	}

	private static void draw(Activity activity) {
		View window = activity.getWindow().getDecorView();
		if (window.getWidth() > 0 && window.getHeight() > 0) {
			// A frame's drawing time is the clock's time, as the window's root sets it for a screen.
			ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** The clock the app's animations read. */
	public static long now() {
		return SystemClock.uptimeMillis();
	}
}
