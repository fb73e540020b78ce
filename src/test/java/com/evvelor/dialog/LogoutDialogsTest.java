/*
 * With the broker host set to a name that cannot resolve, checks that OK on LogoutToLogin still
 * closes that dialog and that OK on LogoutDialog still ends the activity.
 */
package com.evvelor.dialog;

import com.evvelor.fragments.Driver;
import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutDialogsTest {

	@Test
	public void okEndsTheDialogAndTheScreenWhenTheBrokerCannotBeReached() throws Exception {
		MainActivity activity = Driver.start();
		Driver.withoutBroker(() -> {
			new LogoutToLogin().show(activity.getSupportFragmentManager(), "LogoutToLogin");
			Driver.run(activity, 100);
			Driver.dialog(activity, "LogoutToLogin").getDialog().findViewById(R.id.button_OK_logout).performClick();
			// until, unlike run, sleeps between steps so that posts from the app's threads get
			// handled, and fails after 30 s.
			Driver.until(activity, "the dialog to close", () -> Driver.dialog(activity, "LogoutToLogin") == null);

			new LogoutDialog().show(activity.getSupportFragmentManager(), "Logout");
			Driver.run(activity, 100);
			Driver.dialog(activity, "Logout").getDialog().findViewById(R.id.button_OK_logout).performClick();
			// isDestroyed turns true only once Driver's step destroys an activity that is
			// finishing.
			Driver.until(activity, "the screen to end", activity::isDestroyed);
		});
	}
}
