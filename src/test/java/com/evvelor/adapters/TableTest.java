/*
 * Checks how Table ranks three-card hands. Each hand is joined to a fresh table and compared
 * through findWinner, and the thousands part of getCardRank gives the hand's class.
 */
package com.evvelor.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableTest {

	private static final int CLUBS = 0, DIAMONDS = 1, HEARTS = 2, SPADES = 3;

	private static User hand(int id, int... suitNumber) {
		User user = new User(id, "player" + id, 1000, 1000, "0");
		// Arguments come as suit and number pairs, one pair per card, and exactly six are read.
		user.setCard(new Card[] { new Card(suitNumber[0], suitNumber[1]), new Card(suitNumber[2], suitNumber[3]),
				new Card(suitNumber[4], suitNumber[5]) });
		return user;
	}

	private static User winner(User... users) {
		Table table = new Table("T", 5000, 10, 1000);
		for (User user : users) {
			table.joinUser(user);
		}
		return table.findWinner();
	}

	@Test
	public void handClassesRankTrailPureSequenceSequenceColourPairHighCard() {
		// Listed from the best class to the worst: trail, pure sequence, sequence, colour, pair,
		// high card.
		User[] ordered = {
				hand(1, CLUBS, Number.TWO, HEARTS, Number.TWO, SPADES, Number.TWO),
				hand(2, HEARTS, Number.FOUR, HEARTS, Number.FIVE, HEARTS, Number.SIX),
				hand(3, CLUBS, Number.KING, HEARTS, Number.QUEEN, SPADES, Number.ACE),
				hand(4, SPADES, Number.TWO, SPADES, Number.NINE, SPADES, Number.FIVE),
				hand(5, CLUBS, Number.ACE, DIAMONDS, Number.KING, HEARTS, Number.KING),
				hand(6, CLUBS, Number.ACE, DIAMONDS, Number.KING, HEARTS, Number.JACK) };
		for (int i = 0; i < ordered.length; i++) {
			User better = ordered[i];
			for (int j = i + 1; j < ordered.length; j++) {
				// The weaker hand joins first, so a win cannot come from joining order.
				assertSame(better, winner(ordered[j], better));
			}
			// The class runs from 6 for the trail (i = 0) down to 1 for high card (i = 5).
			assertEquals(6 - i, better.getCardRank() / 1000);
		}
	}

	@Test
	public void aceThreeTwoRanksAboveKingQueenJackAsTheCodeSays() {
		User aceThreeTwo = hand(1, CLUBS, Number.ACE, HEARTS, Number.THREE, SPADES, Number.TWO);
		User kingQueenJack = hand(2, CLUBS, Number.KING, HEARTS, Number.QUEEN, SPADES, Number.JACK);
		assertSame(aceThreeTwo, winner(kingQueenJack, aceThreeTwo));
		// Class 4 is sequence, so the rank is 4000 plus 100 plus the numbers of the three and the
		// two.
		assertEquals(4000 + 100 + Number.THREE + Number.TWO, aceThreeTwo.getCardRank());
	}

	@Test
	public void withinAClassThePairThenTheHigherCardsCountFirst() {
		User threesWithTwo = hand(1, CLUBS, Number.THREE, HEARTS, Number.THREE, SPADES, Number.TWO);
		User twosWithAce = hand(2, CLUBS, Number.TWO, HEARTS, Number.TWO, SPADES, Number.ACE);
		// The pair's number counts before the third card, so threes with a two beat twos with an
		// ace.
		assertSame(threesWithTwo, winner(twosWithAce, threesWithTwo));
		User aceHighColor = hand(3, HEARTS, Number.ACE, HEARTS, Number.FOUR, HEARTS, Number.TWO);
		User kingHighColor = hand(4, SPADES, Number.KING, SPADES, Number.QUEEN, SPADES, Number.NINE);
		assertSame(aceHighColor, winner(kingHighColor, aceHighColor));
		User kingQueenTwo = hand(5, CLUBS, Number.KING, HEARTS, Number.QUEEN, SPADES, Number.TWO);
		User kingJackTen = hand(6, SPADES, Number.KING, HEARTS, Number.JACK, CLUBS, Number.TEN);
		// With both kings equal, the next card decides, and queen beats jack.
		assertSame(kingQueenTwo, winner(kingJackTen, kingQueenTwo));
	}

	@Test
	public void equalHandsKeepTheEarlierPlayer() {
		User first = hand(1, CLUBS, Number.ACE, HEARTS, Number.NINE, SPADES, Number.FOUR);
		User second = hand(2, CLUBS, Number.ACE, HEARTS, Number.NINE, SPADES, Number.FOUR);
		// On a tie, whichever player joined first wins.
		assertSame(first, winner(first, second));
		assertSame(second, winner(second, first));
	}

	@Test
	public void playGameNeedsTwoPlayers() {
		Table table = new Table("T", 5000, 10, 1000);
		// With no players, and with one, there is no winner; with two, the ace trail (id 2) wins.
		assertNull(table.playGame());
		table.joinUser(hand(1, CLUBS, Number.TWO, HEARTS, Number.FIVE, SPADES, Number.NINE));
		assertNull(table.playGame());
		table.joinUser(hand(2, CLUBS, Number.ACE, HEARTS, Number.ACE, SPADES, Number.ACE));
		assertEquals(2, table.playGame().getId());
	}
}
