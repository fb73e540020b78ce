/*
 * Drives the login screen against accounts registered through Driver. Correct credentials reach
 * the table-choice grid; a wrong password or an empty field leaves the user on the login screen
 * with a toast. A login answered while the activity is stopped is still applied once it comes
 * back. The last test records a table for the session through WebCommunication, so the next login
 * gets status 3 and a "LogoutToLogin" dialog. Pressing OK there sends the bot a message with this
 * user's id, after which a fresh login reaches the grid.
 */
package com.evvelor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvelor.adapters.LoginDetails;
import com.evvelor.ui.MainActivity;
import com.evvelor.ui.WebCommunication;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void goodCredentialsOpenTheTableChoice() throws Exception {
		MainActivity activity = Driver.start();
		Driver.register("chen", "pw");
		Driver.login(activity, "chen", "pw");
		assertNotNull(activity.findViewById(R.id.gridView_selectTable));
		assertTrue(activity.findViewById(R.id.buttonPrivateTable).isEnabled());
	}

	@Test
	public void wrongPasswordAndEmptyFieldShowTheirToasts() throws Exception {
		MainActivity activity = Driver.start();
		Driver.register("dina", "pw");
		Driver.login(activity, "dina", "nope");
		assertEquals("Wrong UserID or Password, Kindly check them", Driver.toast());
		// Only the password is cleared after the failed login, which is enough to trip the
		// empty-field check.
		Driver.type(activity, R.id.et_password_play_as_guest, "");
		Driver.click(activity, R.id.button_user_login_play_as_guest);
		assertEquals("Please fill all fields !", Driver.toast());
		assertNull(activity.findViewById(R.id.gridView_selectTable));
	}

	@Test
	public void leavingTheAppAndComingBackKeepsTheLoginWorking() throws Exception {
		MainActivity activity = Driver.start();
		Driver.register("ida", "pw");
		Driver.click(activity, R.id.buttonPlayAsGuest);
		// The lifecycle is cycled before typing, to check that the login button is still enabled
		// when the activity returns.
		Driver.controller.pause().stop().start().resume();
		assertTrue(activity.findViewById(R.id.button_user_login_play_as_guest).isEnabled());
		Driver.type(activity, R.id.et_username_play_as_guest, "ida");
		Driver.type(activity, R.id.et_password_play_as_guest, "pw");
		activity.findViewById(R.id.button_user_login_play_as_guest).performClick();
		// The answer comes after the app has left the screen.
		Driver.controller.pause().stop();
		// The "customProgressBar" dialog going away marks the login answer as handled while the
		// activity is still stopped.
		Driver.until(activity, "the login's answer", () -> Driver.dialog(activity, "customProgressBar") == null);
		Driver.controller.start().resume();
		assertNotNull(activity.findViewById(R.id.gridView_selectTable));
	}

	@Test
	public void sessionStillAtATableOffersLogoutWhoseOkLeavesThatTable() throws Exception {
		MainActivity activity = Driver.start();
		int id = Driver.register("eli", "pw");
		try (Bot bot = new Bot(901, "bot").sitAt("REGULAR_TABLE_1_TEST")) {
			Driver.login(activity, "eli", "pw");
			// Reset first, because the wait below only looks for 1; a value left over from an
			// earlier call would end the wait at once.
			WebCommunication.writtingExchangeName = 0;
			WebCommunication.exchangeNameUpdate("" + LoginDetails.intLoginDetailIdSession, bot.table);
			Driver.await("the table recorded", () -> WebCommunication.writtingExchangeName == 1);

			MainActivity again = Driver.start();
			Driver.login(again, "eli", "pw");
			assertEquals(3, LoginDetails.loginStatus);
			assertEquals("Already logged in from other device or Session is not expired", Driver.toast());
			Driver.dialog(again, "LogoutToLogin").getDialog().findViewById(R.id.button_OK_logout).performClick();
			// The third login is only tried after the bot has received this player's message from
			// the table.
			bot.await(m -> m.startsWith("1004," + id + ",6,"));

			again = Driver.start();
			Driver.login(again, "eli", "pw");
			assertNotNull(again.findViewById(R.id.gridView_selectTable));
		}
	}
}
