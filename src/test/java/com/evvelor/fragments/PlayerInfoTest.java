/*
 * Checks that a player signed in with Facebook can tap their own avatar and get a "User
 * Information" alert giving the name and both chip balances.
 */
package com.evvelor.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerInfoTest {

	@Test
	public void tappingOnesOwnAvatarShowsTheUserInformation() throws Exception {
		// The game enables a player's own avatar for players signed in with Facebook.
		TestGameFragment.facebookLogin = true;
		MainActivity activity = Driver.start();
		Driver.play(activity, "max", new Bot(930, "bot"));
		Driver.click(activity, R.id.image_user_0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("User Information", shadowOf(dialog).getTitle());
		// The 5000 red and 1000 green are the starting balances that other tests read for a newly
		// registered account.
		assertEquals("User Name : max,\nRed Chips Balnace : 5000,\n Green Chips Balance : 1000", shadowOf(dialog).getMessage());
	}
}
