package com.evvelor.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvelor.adapters.Card;
import com.evvelor.adapters.Suit;
import com.evvelor.ui.GlobalData;
import com.evvelor.ui.MainActivity;
import com.evvelor.ui.WebCommunication;
import com.beltavex.threepatti.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric: runs the paused main looper and moves its clock on, drawing
 * the window as a screen would, while the app's threads post to it. Also the steps a player takes
 * on the screens.
 */
public final class Driver {

	public static final String WEB_APIS = "http://userapi.example/TeenPatti/webapis/";

	/** The last activity started, to leave and come back to it as a user would. */
	static ActivityController<MainActivity> controller;

	private Driver() {
	}

	/** Starts the stand-in game server, if it isn't yet, and the app, and runs it past the splash screen. */
	public static MainActivity start() throws Exception {
		GameServer.start();
		controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		MainActivity activity = controller.get();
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
			// The app's threads post to the main looper, which a screen runs at once.
			for (int i = 0; i < 20; i++) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void step(Activity activity) {
		if (activity.isFinishing() && !activity.isDestroyed() && controller.get() == activity) {
			// Android ends an activity that finishes; the app's process lives on.
			controller.pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View window = activity.getWindow().getDecorView();
		if (window.isAttachedToWindow() && window.getWidth() > 0 && window.getHeight() > 0) {
			// A frame's drawing time is the clock's time, as the window's root sets it for a screen.
			ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) toast.getView().findViewById(R.id.tv_custom_toast)).getText().toString();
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

	/** Logs in with the app's own SOAP call, as no screen does, and waits for the answer. */
	public static void validateLogin(String name) throws InterruptedException {
		WebCommunication.isUserGotId = 0;
		WebCommunication.validateUserLogin(name, "pw");
		await("the login", () -> WebCommunication.isUserGotId == 1);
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
		chooseRegularTable(activity, avatar);
		until(activity, "the game screen", () -> game(activity) != null);
		return game(activity);
	}

	static void chooseRegularTable(MainActivity activity, int avatar) {
		GridView grid = activity.findViewById(R.id.gridView_selectTable);
		grid.performItemClick(grid.getChildAt(avatar), avatar, avatar);
		activity.findViewById(R.id.buttonRegularTable).performClick();
	}

	/**
	 * From the table choice, picks avatar 4 and the regular table; the looper runs only once the
	 * table service has answered. Returns once the player's join reaches the bot there.
	 */
	public static void sitDown(MainActivity activity, int me, Bot bot) throws Exception {
		bot.listen("RESPONSE_EXCHANGE_NAME_REGULAR_TABLE_1_TEST");
		chooseRegularTable(activity, 4);
		bot.listen(bot.await(me + ",").split(",")[1]);
		until(activity, "the game screen", () -> game(activity) != null);
		await(activity, bot, "1001," + me + ",");
	}

	/**
	 * A new player logs in and sits at a regular table with avatar 4, then the bots sit there too;
	 * returns once the first round is dealt, and its first turn given to the player.
	 */
	public static TestGameFragment play(MainActivity activity, String name, Bot... bots) throws Exception {
		int me = register(name, "pw");
		login(activity, name, "pw");
		sitDown(activity, me, bots[0]);
		for (Bot bot : bots) {
			bot.sitAt("REGULAR_TABLE_1_TEST");
		}
		String pot = "`" + await(activity, bots[0], "503,").split(",")[4];
		until(activity, "the deal", () -> pot.equals(text(activity, R.id.pot_value)));
		return game(activity);
	}

	/** The drawable an image view shows. */
	public static int drawable(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The cards a deal (501) or side show message holds from this field on, highest first. */
	public static Card[] cards(String message, int from) {
		String[] f = message.split(",");
		Card[] cards = { new Card(Integer.parseInt(f[from])), new Card(Integer.parseInt(f[from + 1])), new Card(Integer.parseInt(f[from + 2])) };
		Arrays.sort(cards);
		return cards;
	}

	/** The drawable of a card's face. */
	public static int face(Activity activity, Card card) {
		return activity.getResources().getIdentifier("c" + (card.getNumber() + 2) + "_of_" + Suit.string[card.getSuit()], "drawable", activity.getPackageName());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	public static TestGameFragment game(MainActivity activity) {
		Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_activity);
		return fragment instanceof TestGameFragment ? (TestGameFragment) fragment : null;
	}

	/** Leaves the game screen, as the back key would, and waits for the game's tasks to end with it. */
	public static void stopGame(MainActivity activity, TestGameFragment game) {
		activity.finish();
		until(activity, "the game's tasks to end", () -> game.myGame.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Runs the app until the bot receives a message that matches, and returns it. */
	public static String await(Activity activity, Bot bot, Predicate<String> wanted) {
		String[] message = new String[1];
		until(activity, bot.name + "'s message", () -> (message[0] = bot.poll(wanted)) != null);
		return message[0];
	}

	/** Runs the app until the bot receives a message that starts with this text, and returns it. */
	public static String await(Activity activity, Bot bot, String start) {
		return await(activity, bot, m -> m.startsWith(start));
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

	/** A step of a test that may throw. */
	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step with the broker's host set to a name that the hosts file doesn't hold. */
	public static void withoutBroker(Step step) throws Exception {
		String host = GlobalData.HOST;
		GlobalData.HOST = "broker.invalid";
		try {
			step.run();
		} finally {
			GlobalData.HOST = host;
		}
	}
}
