package com.evvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvelor.fragments.Driver;
import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

		activity = Driver.start();
		activity.findViewById(R.id.buttonPlayAsGuest).performClick();
		Driver.run(activity, 100);
		assertNotNull(activity.findViewById(R.id.et_password_play_as_guest));
	}
}
