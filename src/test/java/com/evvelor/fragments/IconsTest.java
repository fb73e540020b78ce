/*
 * Plays a seated game against one bot, then presses each toolbar icon and checks its answer. The
 * message, setting and info icons each show a toast naming their button, the share button starts a
 * chooser intent, and the logout icon opens a "Logout" dialog. Cancel only dismisses that dialog;
 * OK sends the bot a message carrying this player's id and ends the activity. A second activity
 * started in the same process must then log in and sit down again, with the exchange name set to
 * the first test table.
 */
package com.evvelor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvelor.ui.GlobalData;
import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconsTest {

	@Test
	public void theIconsAnswerAndLogoutLeavesTheTable() throws Exception {
		Bot bot = new Bot(950, "bot");
		MainActivity activity = Driver.start();
		Driver.play(activity, "oli", bot);
		// Captured here so that the bot message expected after logout can be matched against this
		// player's id.
		int me = TestGameFragment.user_id;
		Driver.click(activity, R.id.button_message_icon);
		assertEquals("button_message_icon", Driver.toast());
		Driver.click(activity, R.id.button_setting_icon);
		assertEquals("button_setting_icon", Driver.toast());
		Driver.click(activity, R.id.button_info_icon);
		assertEquals("button_info_icon", Driver.toast());
		Driver.click(activity, R.id.share_app_btn2);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		Driver.click(activity, R.id.button_logout_icon);
		// Lets the activity run briefly so the dialog exists before it is looked up by its
		// "Logout" tag.
		Driver.run(activity, 100);
		assertEquals("You will loss Rs : 10  after quiting this game.\n Are you sure about leaving?",
				Driver.text(Driver.dialog(activity, "Logout").getDialog(), R.id.tv_logout));
		Driver.dialog(activity, "Logout").getDialog().findViewById(R.id.button_cancel_logout).performClick();
		Driver.run(activity, 100);
		assertNull(Driver.dialog(activity, "Logout"));

		Driver.click(activity, R.id.button_logout_icon);
		Driver.run(activity, 100);
		Driver.dialog(activity, "Logout").getDialog().findViewById(R.id.button_OK_logout).performClick();
		Driver.await(activity, bot, "1004," + me + ",6,");
		// The relogin below is only tried once the first activity has been destroyed by the
		// confirmed logout.
		Driver.until(activity, "the screen to end", activity::isDestroyed);

		// The app opened again in the same process logs in and sits down.
		MainActivity again = Driver.start();
		Driver.login(again, "oli", "pw");
		Driver.sitDown(again, me, bot);
		assertEquals("REGULAR_TABLE_1_TEST_TABLE_1", GlobalData.EXCHANGE_NAME);
	}
}
