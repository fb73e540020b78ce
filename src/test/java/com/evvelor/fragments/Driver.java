package com.evvelor.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: runs the paused main looper and moves its clock on, drawing
 * the window as a screen would, while the app's threads post to it. Also the steps a player takes
 * on the screens.
 */
public final class Driver {

	public static final String WEB_APIS = "http://userapi.example/TeenPatti/webapis/";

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
		View window = activity.getWindow().getDecorView();
		if (window.getWidth() > 0 && window.getHeight() > 0) {
			// A frame's drawing time is the clock's time, as the window's root sets it for a screen.
			ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static DialogFragment dialog(MainActivity activity, String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** A page of the stand-in's web APIs, as the app's other calls would read it. */
	public static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a user with the stand-in and returns its id. */
	public static int register(String name, String password) {
		return Integer.parseInt(get(WEB_APIS + "Register.php?UN=" + name + "&PS=" + password + "&EM=" + name + "%40example.com"));
	}

	/** Logs in from the login screen and waits for the answer. */
	public static void login(MainActivity activity, String name, String password) {
		click(activity, R.id.buttonPlayAsGuest);
		type(activity, R.id.et_username_play_as_guest, name);
		type(activity, R.id.et_password_play_as_guest, password);
		click(activity, R.id.button_user_login_play_as_guest);
		until(activity, "the login's answer", () -> dialog(activity, "customProgressBar") == null);
	}

	/** From the table choice, picks an avatar and the regular table, and waits for the game screen. */
	public static TestGameFragment sitAtRegularTable(MainActivity activity, int avatar) {
		GridView grid = activity.findViewById(R.id.gridView_selectTable);
		grid.performItemClick(grid.getChildAt(avatar), avatar, avatar);
		click(activity, R.id.buttonRegularTable);
		until(activity, "the game screen", () -> game(activity) != null);
		return game(activity);
	}

	public static TestGameFragment game(MainActivity activity) {
		Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_activity);
		return fragment instanceof TestGameFragment ? (TestGameFragment) fragment : null;
	}

	/** Ends the game's background tasks, as the end of the app's process would. */
	public static void stopGame(MainActivity activity, TestGameFragment game) {
		game.myGame.cancel(true);
		((AsyncTask<?, ?, ?>) (Object) game.myUserMessageHandler).cancel(true);
		until(activity, "the game's tasks to end", () -> game.myGame.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Waits on a background result; fails after 30 seconds. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
