/*
 * Checks that a seat freed by a leaving bot is filled by a newcomer only after the next deal. With
 * lea gone, this player packs, and the remaining bot max sees the next deal and this player's
 * turn. Only then does ned sit down, and he must appear in seat 2. The helper waits for the
 * dashboard to become visible, which these tests treat as this player's turn.
 */
package com.evvelor.fragments;

import android.view.View;

import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewcomerTest {

	private static void myTurn(MainActivity activity) {
		Driver.until(activity, "this player's turn", () -> activity.findViewById(R.id.dash_board).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aNewcomerAfterTheNextDealTakesAFreeSeat() throws Exception {
		Bot left = new Bot(930, "lea");
		Bot stays = new Bot(931, "max");
		MainActivity activity = Driver.start();
		Driver.play(activity, "kim", left, stays);
		int me = TestGameFragment.user_id;
		// Closing lea's connection is what leads the app to show lea's seat as "Leaved".
		left.close();
		Driver.until(activity, "lea Leaved", () -> Driver.text(activity, R.id.status_user_1).equals("Leaved"));
		myTurn(activity);
		Driver.click(activity, R.id.btn_pack);
		Driver.await(activity, stays, "504," + stays.id + ",");
		// The next deal, to this player and max, is shown before the newcomer comes.
		Driver.await(activity, stays, "505,2,");
		Driver.await(activity, stays, "503," + me + ",");
		myTurn(activity);

		try (Bot newcomer = new Bot(932, "ned")) {
			newcomer.sitAt("REGULAR_TABLE_1_TEST");
			Driver.until(activity, "ned seated", () -> Driver.text(activity, R.id.status_user_2).equals("ned"));
		}
		stays.close();
	}
}
