/*
 * A playing card kept both as suit and number and as one order value, suit * 13 + number, so both
 * constructors build the same card: suit 2 with number 5 gives order 31, and order 31 gives back
 * suit 2 and number 5.
 */
package com.evvelor.adapters;

public class Card implements Comparable<Card>{
	int order;
	int suit;
	int number;
	
	public Card(int suit, int number){
		this.order = suit * 13 + number;
		this.suit = suit;
		this.number = number;
	}
	
	public Card(int order){
		this.order = order;
		this.suit = order / 13;
		this.number = order % 13;
	}

	public int getOrder() {
		return order;
	}

	public int getSuit() {
		return suit;
	}
	
	public int getNumber() {
		return number;
	}
	
	@Override
	public boolean equals(Object obj) {
		Card temp = (Card)obj;
		return this.number == temp.number && this.suit == temp.suit;
	}
	
	public String toString(){
		System.out.println("Card Value : 67 : " + Suit.string[suit] + "_" + Number.string[number]);
		return Suit.string[suit] + "-" + Number.string[number];
	}

	/**
	 * Sorts highest number first, with suit breaking ties: for ACE of suit 0 (1200) against TWO of
	 * suit 3 (3), the result is 3 - 1200 < 0, so ACE comes first.
	 */
	@Override
	public int compareTo(Card c) {
		return (c.number * 100 + c.suit) - (this.number * 100 + this.suit);
	}
}
