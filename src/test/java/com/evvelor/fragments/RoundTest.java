/*
 * Plays rounds against a single bot until this player has both won and lost a show. After each
 * show it checks the toast, balance text, pot text and server balance against a balance tracked in
 * the test. Each round blind-chaals, sees the cards, chaals 20 and calls a show; the first round
 * also works the boot plus and minus buttons. Afterwards it checks a win when the bot packs, a
 * "You Have Lost Rs.10" toast when this player packs, and "Leaved" when the bot disconnects.
 */
package com.evvelor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoundTest {

	private MainActivity activity;

	/**
	 * Indexed by the end message's reason field plus one, so -1 picks the first entry, 0 the empty
	 * one and 1 "High Card …".
	 */
	private static final String[] REASONS = { "All other user timed out or packed !", "",
			"High Card : Winner has highest cards !", "Pair : Two cards of the same rank !",
			"Color : Three cards of the same suit that are not in sequence !",
			"Sequence : Three consecutive cards not all in the same suit !",
			"Pure Sequence : Three consecutive cards of the same suit !", "Trail : Three cards of the same rank !" };

	private void myTurn() {
		Driver.until(activity, "this player's turn", () -> activity.findViewById(R.id.dash_board).getVisibility() == View.VISIBLE);
	}

	@Test
	public void roundsFromTheDashboardShowsWonAndLostThenPackAndLeave() throws Exception {
		Bot bot = new Bot(911, "bot");
		activity = Driver.start();
		Driver.play(activity, "jay", bot);
		int me = TestGameFragment.user_id;
		// Starting red balance of a new account. Each round takes 10 at the deal, then the blind,
		// 20 for the chaal and 10 for the show, and adds the pot back on a win.
		long balance = 5000;
		boolean won = false, lost = false;
		for (int round = 0; !(won && lost); round++) {
			// Caps the loop so it fails, rather than running on, if the shows keep going one way.
			assertTrue("a show won and a show lost within six rounds", round < 6);
			if (round > 0) {
				Driver.await(activity, bot, "503," + me + ",");
			}
			balance -= 10;
			myTurn();
			int blind = 10;
			if (round == 0) {
				Driver.click(activity, R.id.btn_plus_boot);
				assertEquals("`20", Driver.text(activity, R.id.text_boot));
				Driver.click(activity, R.id.btn_minus_boot);
				assertEquals("`10", Driver.text(activity, R.id.text_boot));
				Driver.click(activity, R.id.btn_plus_boot);
				// After plus, minus and plus, the boot ends at 20, so the first round's blind
				// chaal is for 20, not 10.
				blind = 20;
			}
			Driver.click(activity, R.id.btn_blind_chaal);
			Driver.await(activity, bot, "1004," + me + ",3," + blind);
			balance -= blind;

			bot.send("1005," + bot.id);
			Driver.until(activity, "the bot's Chaal", () -> Driver.text(activity, R.id.status_user_1).equals("Chaal"));
			bot.send("1004," + bot.id + ",2,20");
			myTurn();
			Driver.click(activity, R.id.btn_see);
			Driver.await(activity, bot, "1005," + me);
			Driver.await(activity, bot, m -> m.startsWith("506," + bot.id + ",") && m.endsWith("," + me + ",1005"));
			// Parses the cards from the bot's last deal message for this player; the first card's
			// face drawable is what card_seen_1 must show once the cards are seen.
			int highest = Driver.face(activity, Driver.cards(bot.last("501," + me + ","), 2)[0]);
			Driver.until(activity, "the cards face up", () -> Driver.drawable(activity.findViewById(R.id.card_seen_1)) == highest);
			Driver.click(activity, R.id.btn_blind_chaal);
			Driver.await(activity, bot, "1004," + me + ",2,20");
			balance -= 20;

			bot.send("1004," + bot.id + ",2,20");
			myTurn();
			Driver.click(activity, R.id.btn_show);
			Driver.await(activity, bot, "1004," + me + ",5,10");
			balance -= 10;
			// Field 1 is the winner's id, field 2 the pot and field 10 the reason. For example, a
			// win with a pot of 80 adds 80 to the tracked balance.
			String[] end = Driver.await(activity, bot, "504,").split(",");
			boolean mine = Integer.parseInt(end[1]) == me;
			balance += mine ? Integer.parseInt(end[2]) : 0;
			won |= mine;
			lost |= !mine;
			String toast = (mine ? "jay" : "bot") + " won\n" + REASONS[Integer.parseInt(end[10]) + 1];
			String shown = "Balance : " + balance, pot = "`" + end[2];
			Driver.until(activity, toast + ", " + shown + ", " + pot, () -> toast.equals(Driver.toast())
					&& shown.equals(Driver.text(activity, R.id.tv_balance)) && pot.equals(Driver.text(activity, R.id.pot_value)));
			// The server answers green then red, so green stays 1000 and red must equal the
			// tracked balance.
			assertEquals("1000," + balance, Driver.get(Driver.WEB_APIS + "GetBalance.php?UID=" + me));
		}

		Driver.await(activity, bot, "503," + me + ",");
		myTurn();
		Driver.click(activity, R.id.btn_blind_chaal);
		bot.send("1004," + bot.id + ",1,10");
		Driver.until(activity, "the bot Packed", () -> Driver.text(activity, R.id.status_user_1).equals("Packed"));
		Driver.await(activity, bot, "504," + me + ",");
		Driver.until(activity, "the win", () -> "jay won\nAll other user timed out or packed !".equals(Driver.toast()));

		Driver.await(activity, bot, "503," + me + ",");
		myTurn();
		Driver.click(activity, R.id.btn_pack);
		Driver.until(activity, "this player Packed", () -> Driver.text(activity, R.id.status_user_0).equals("Packed"));
		// Packing at the first turn loses only the 10 taken at the deal.
		assertTrue(ShadowToast.showedToast("You Have Lost Rs.10"));
		Driver.await(activity, bot, "504," + bot.id + ",");

		Driver.await(activity, bot, "503," + me + ",");
		bot.close();
		Driver.until(activity, "the bot Leaved", () -> Driver.text(activity, R.id.status_user_1).equals("Leaved"));
	}
}
