/*
 * Drives the app under Robolectric from launch. It checks that the login screen follows the
 * splash, that each login button opens its screen, and that stopping or destroying the app within
 * the splash second does not break the move to login.
 */
package com.evvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evvelor.fragments.Driver;
import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesLoginWhoseButtonsOpenTheirScreens() throws Exception {
		MainActivity activity = Driver.start();
		assertNotNull(activity.findViewById(R.id.login_fragment));

		activity.findViewById(R.id.buttonShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

		activity.findViewById(R.id.buttonNewRegistration).performClick();
		Driver.run(activity, 100);
		assertNotNull(activity.findViewById(R.id.et_confirm_password_new_registration));

		// A fresh app is needed because the registration screen replaced login without a back
		// stack entry.
		activity = Driver.start();
		activity.findViewById(R.id.buttonPlayAsGuest).performClick();
		Driver.run(activity, 100);
		assertNotNull(activity.findViewById(R.id.et_password_play_as_guest));
	}

	@Test
	public void leavingWithinTheSplashSecondIsSafe() {
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		// Stops the activity, then lets the 1500 ms the splash needs pass while it is stopped;
		// once resumed, the login fragment must be there.
		left.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		left.start().resume();
		assertNotNull(left.get().findViewById(R.id.login_fragment));

		// This activity is destroyed before the splash time ends, and the idle after it must not
		// throw.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}
}
