/*
 * Has bot one send this player a side-show request twice: the first is rejected and the second
 * accepted. The request reuses the cards from one's own deal message. On acceptance, the expected
 * winner is worked out locally by joining both players, with their dealt cards, to a Table and
 * calling findWinner. The reply must name that winner and the loser and carry this player's cards;
 * the requester's first card must be shown face up and the loser's seat marked Packed.
 */
package com.evvelor.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.evvelor.adapters.Table;
import com.evvelor.adapters.User;
import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideShowTest {

	@Test
	public void aSideShowRequestIsRejectedThenAcceptedAndPacksTheLoser() throws Exception {
		Bot one = new Bot(920, "one"), two = new Bot(921, "two");
		MainActivity activity = Driver.start();
		Driver.play(activity, "lou", one, two);
		int me = TestGameFragment.user_id;
		String dealt = one.last("501," + one.id + ",");
		// The cards are copied from one's deal message: the text after its second comma, up to its
		// last comma. For example, "501,920,A,B,C,9" gives "A,B,C".
		String request = "300," + me + "," + one.id + ",4," + dealt.substring(dealt.indexOf(',', 4) + 1, dealt.lastIndexOf(',')) + ",one";
		View bar = activity.findViewById(R.id.side_show_ar_layout);

		one.send(request);
		Driver.until(activity, "the side show bar", () -> bar.getVisibility() == View.VISIBLE);
		assertEquals("Sideshow request by one", Driver.text(activity, R.id.tv_sideshow_info));
		Driver.click(activity, R.id.btn_sideshow_reject);
		Driver.await(activity, one, "302," + me);
		Driver.until(activity, "the refusal", () -> "User lou Has Rejected Side Show".equals(Driver.toast()));
		// The bar is hidden as INVISIBLE, not GONE, so this exact value is asserted.
		assertEquals(View.INVISIBLE, bar.getVisibility());

		one.send(request);
		Driver.until(activity, "the side show bar", () -> bar.getVisibility() == View.VISIBLE);
		Driver.click(activity, R.id.btn_sideshow_accept);
		String accepted = Driver.await(activity, one, "301," + me + ",");
		User requester = new User(one.id, "one", 0, 0, "0"), player = new User(me, "lou", 0, 0, "0");
		requester.setCard(Driver.cards(dealt, 2));
		player.setCard(Driver.cards(one.last("501," + me + ","), 2));
		Table table = new Table("T", 0, 10, 0);
		table.joinUser(requester);
		table.joinUser(player);
		User winner = table.findWinner();
		// The loser is whichever of the two players findWinner did not return.
		int loser = winner == player ? one.id : me;
		// The nested indexOf calls find the fourth comma, so only "301,me,winner,loser" is
		// compared and the cards after it are checked separately.
		assertEquals("301," + me + "," + winner.getId() + "," + loser, accepted.substring(0, accepted.indexOf(',', accepted.indexOf(',', accepted.indexOf(',', 4) + 1) + 1)));
		assertArrayEquals(player.getCard(), Driver.cards(accepted, 4));
		Driver.until(activity, "the requester's cards", () -> activity.findViewById(R.id.card_winner).getVisibility() == View.VISIBLE);
		assertEquals(Driver.face(activity, requester.getCard()[0]), Driver.drawable(activity.findViewById(R.id.card_seen_other_1)));
		int seat = loser == me ? R.id.status_user_0 : R.id.status_user_1;
		Driver.until(activity, "the loser Packed", () -> Driver.text(activity, seat).equals("Packed"));
		assertNotNull(one.last("1004," + loser + ",1,10"));
	}
}
