/*
 * Walks the new-registration form. A valid entry, made even after the activity was stopped and
 * resumed, leads to a "CongratulationDialog" whose button returns to the login fragment, where the
 * new account can log in. The other test submits one bad field at a time and checks each toast,
 * ending with a name already registered. The fill helper types all four fields and presses
 * register, so each call is one full submission.
 */
package com.evvelor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private static void fill(MainActivity activity, String name, String email, String password, String confirm) {
		Driver.type(activity, R.id.et_username_new_registration, name);
		Driver.type(activity, R.id.et_email_new_registration, email);
		Driver.type(activity, R.id.et_password_new_registration, password);
		Driver.type(activity, R.id.et_confirm_password_new_registration, confirm);
		Driver.click(activity, R.id.button_new_register);
	}

	@Test
	public void registrationLeadsToCongratulationAndBackToLogin() throws Exception {
		MainActivity activity = Driver.start();
		Driver.click(activity, R.id.buttonNewRegistration);
		// Cycling the lifecycle first checks that the register button is still enabled after the
		// activity comes back.
		Driver.controller.pause().stop().start().resume();
		assertTrue(activity.findViewById(R.id.button_new_register).isEnabled());
		fill(activity, "asha", "asha@example.com", "secret", "secret");
		Driver.until(activity, "the congratulation", () -> Driver.dialog(activity, "CongratulationDialog") != null);
		Driver.dialog(activity, "CongratulationDialog").getDialog().findViewById(R.id.button_back_to_login).performClick();
		Driver.run(activity, 100);
		assertNotNull(activity.findViewById(R.id.login_fragment));
		Driver.login(activity, "asha", "secret");
		assertNotNull(activity.findViewById(R.id.gridView_selectTable));
	}

	@Test
	public void eachRefusalShowsItsToast() throws Exception {
		MainActivity activity = Driver.start();
		Driver.register("taken", "pw");
		Driver.click(activity, R.id.buttonNewRegistration);
		// Each case breaks exactly one rule, so the toast shows which check ran: an empty field, a
		// mismatch, an email without "@", then a space in the password.
		fill(activity, "", "a@example.com", "pw", "pw");
		assertEquals("Please fill all fields !", Driver.toast());
		fill(activity, "ben", "ben@example.com", "pw", "wp");
		assertEquals("Password Mismatch !", Driver.toast());
		fill(activity, "ben", "ben-at-example", "pw", "pw");
		assertEquals("Please provide valid email id !", Driver.toast());
		fill(activity, "ben", "ben@example.com", "p w", "p w");
		assertEquals("Space is not allowed in Password !", Driver.toast());
		fill(activity, "taken", "other@example.com", "pw", "pw");
		// Unlike the local checks above, the answer for a taken name comes later, so the latest
		// toast is polled rather than asserted at once.
		Driver.until(activity, "the refusal", () -> "User Already Exists !".equals(Driver.toast()));
	}
}
