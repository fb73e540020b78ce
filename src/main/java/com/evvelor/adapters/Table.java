package com.evvelor.adapters;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A table holding stake settings and its seated users. The winner is the user whose computed card
 * rank is highest.
 */
public class Table {
	
	int potLimit;
	int bidAmount;
	int minimumValue;
	Card card;
	String tableName;
	ArrayList<User> users;
	boolean isPlayRunning;
	
	public Table(String tableName, int potLimit, int bidAmount, int minimumValue) {
		this.tableName = tableName;
		this.isPlayRunning = false;
		this.potLimit = potLimit;
		this.bidAmount = bidAmount;
		this.minimumValue = minimumValue;
		users = new ArrayList<User>();
	}

	/**
	 * Needs at least two users, otherwise it returns null without ranking. Every user must hold
	 * three non-null cards.
	 */
	public User playGame(){
		if(users.size() >= 2){
			for (User us : users) {
				System.out.println(us);
				Card[] c = us.getCard();
				System.out.println(c[0] + " " + c[1] + " " + c[2]);
			}
			this.isPlayRunning = false;
			return findWinner();
		} else {
			return null;
		}
	}

	/**
	 * Ranks each hand into bands: trail 6000+, pure sequence 5000+, sequence 4000+, color 3000+,
	 * pair 2000+ and high card 1000+. Each band's maximum stays below the next band's base.
	 */
	public User findWinner(){
		if(users.size() == 0){
			return null;
		}
		User winner = users.get(0);
		winner.setCardRank(0);
		for (User us : users) {
			us.setCardRank(0);
			// Check Type of Cards
			Card[] c = us.getCard();
			// Sorts the user's own card array in place, in descending order, so c[0] is the
			// highest card and equal numbers sit next to each other.
			Arrays.sort(c);
			
			
			// Trail: three cards of the same number
			if(c[0].number == c[1].number && c[0].number == c[2].number){
					// 6000 + card number
					us.setCardRank(6000  + c[0].number);
					System.out.println("Rank 1: \t" + us.getCardRank());
					
			}
			// Sequence: a, (a-1), (a-2), 
			// or ACE, THREE, TWO
			else if ((c[0].number == c[1].number + 1 && c[0].number == c[2].number + 2) || (c[0].number == Number.ACE && c[2].number == Number.TWO && c[1].number == Number.THREE)){
				int base;
				if(c[0].suit == c[1].suit && c[0].suit == c[2].suit){
					base = 5000 + c[0].suit + 100;
					// Rank of Pure Sequence
				} else {
					base = 4000;
					// Rank of Sequence
				}
				// Special Case : Ace with THREE and TWO
				if(c[0].getNumber() == Number.ACE){ // ACE, THREE, TWO
					us.setCardRank(base + 100 + c[1].number + c[2].number);
					System.out.println("Rank 2: \t" + us.getCardRank());
				} else {
					// KING, QUEEN, JACK of mixed suits gives 4000 + 11 + 10 + 9 = 4030.
					us.setCardRank(base + c[0].getNumber() + c[1].getNumber() + c[2].getNumber());
					System.out.println("Rank 3: \t" + us.getCardRank());
				}
				
			}
			// Color: all cards of the same suit
			else if(c[0].suit == c[1].suit && c[0].suit == c[2].suit){
				
				int base = 3000;
				
				// Stays below 4000: ACE, KING, JACK gives 3000 + 284 = 3284.
				us.setCardRank(base + place(c)) ;
				System.out.println("Rank 4: \t" + us.getCardRank());
			} 
			// Pair // a, a, c;
			else if(c[0].number == c[1].number || c[1].number == c[2].number){
				int base = 2000;

				// c[1] is always the pair's number, so the pair counts 64 a step and the kicker 4.
				us.setCardRank(base + c[1].number * 60 + c[2].number * 4 + c[0].number * 4 + c[1].suit) ;
				System.out.println("Rank 5: \t" + us.getCardRank());
			} else {
				// High card
				int base = 1000;
			
				// Stays below the pair band: ACE, KING, JACK gives 1000 + 284 = 1284.
				us.setCardRank(base + place(c));
				System.out.println("Rank 6: \t" + us.getCardRank());
			
			}
			
			// The comparison is strict, so on equal rank the earlier user in the list stays the
			// winner.
			if(winner.getCardRank() < us.getCardRank()){
				winner = us;
			}
			System.out.println("Winner Cards : C1 Order : " + winner.getCard()[0].getOrder() + ", Rank : " + winner.getCard()[0].getSuit());
			System.out.println("Winner Cards : C2 Order : " + winner.getCard()[1].getOrder() + ", Rank : " + winner.getCard()[1].getSuit());
			System.out.println("Winner Cards : C3 Order : " + winner.getCard()[2].getOrder() + ", Rank : " + winner.getCard()[2].getSuit());

			System.out.println("Other Cards : C1 Order : " + us.getCard()[0].getOrder() + ", Rank : " + us.getCard()[0].getSuit());
			System.out.println("Other Cards : C2 Order : " + us.getCard()[1].getOrder() + ", Rank : " + us.getCard()[1].getSuit());
			System.out.println("Other Cards : C3 Order : " + us.getCard()[2].getOrder() + ", Rank : " + us.getCard()[2].getSuit());

			System.out.println(c[0] + " " + c[1] + " " + c[2]);

		}
		
		System.out.println("Winner is " + winner);
		return winner;
	}

	/**
	 * The place, from 0 to 285, of three different numbers sorted highest first among all such
	 * sets, ordered by the highest card, then the second, then the third: ACE, KING, JACK gives
	 * 220 + 55 + 9 = 284.
	 */
	private static int place(Card[] c) {
		return c[0].number * (c[0].number - 1) * (c[0].number - 2) / 6 + c[1].number * (c[1].number - 1) / 2 + c[2].number;
	}
	
	public boolean joinUser(User us){
		return users.add(us);
	}
	
	public boolean leaveUser(User us){
		// Removes the first user with the same id, because User.equals compares ids only.
		return users.remove(us);
	}

	public ArrayList<User> getUsers() {
		// Returns the live list, so any changes the caller makes affect this table.
		return users;
	}

	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}

	public boolean isPlayRunning() {
		return isPlayRunning;
	}

	public int getPotLimit() {
		return potLimit;
	}

	public void setPotLimit(int potLimit) {
		this.potLimit = potLimit;
	}

	public int getBidAmount() {
		return bidAmount;
	}

	public void setBidAmount(int bidAmount) {
		this.bidAmount = bidAmount;
	}

	public int getMinimumValue() {
		return minimumValue;
	}

	public void setMinimumValue(int minimumValue) {
		this.minimumValue = minimumValue;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setPlayRunning(boolean isPlayRunning) {
		this.isPlayRunning = isPlayRunning;
	}
	
	
}
