package com.evvelor.adapters;

/**
 * Card suits as 0-based indexes, matching Card.suit (order / 13).
 */
public class Suit {

	/**
	 * Indexed by suit, spelled as the card drawables are named (c<number>_of_<suit>).
	 */
	public static final String[] string = {"clubs", "diamonds", "hearts", "spades"};
}
