/*
 * A player with an id, a name, red and green chip counts, a social id and a three-card hand.
 * cardRank holds the score that Table.findWinner writes and then compares across players.
 */
package com.evvelor.adapters;

import android.util.Log;

public class User {
	private int id;
	private int id_sc;
	private int id_pr;
	private int icon;
	private String name;
	private long redChip;
	private long greenChip;
	/**
	 * Starts as three null slots; setCard swaps in the caller's array and getCard hands it back
	 * directly, so sorting it in place reorders the user's hand.
	 */
	private Card[] card;
	private String fbId;
	
	
	private int cardRank;
	
	public User(int id, String name, long redChip, long greenChip, String fbId) {
		super();
		this.card = new Card[3];
		this.id = id;
		this.name = name;
		this.redChip = redChip;
		this.fbId = fbId;

		this.greenChip = greenChip;
		
		Log.d("USER", "User Created : id = " + id +",\n name = " + name + ",\n redChip = " + redChip + ",\n greenChip = " + greenChip);
	}
	
	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public Card[] getCard() {
		return card;
	}

	public void setCard(Card[] card) {
		this.card = card;
	}
	
	public long getRedChip() {
		return redChip;
	}

	public int getId() {
		return id;
	}

	/**
	 * Takes an int although the field is a long; the value widens on assignment.
	 */
	public void setGreenChip(int greenChip) {
		this.greenChip = greenChip;
	}

	/**
	 * Equality goes by id alone, so ArrayList.remove(user) drops the first entry with that id,
	 * whatever its name or chips.
	 */
	@Override
	public boolean equals(Object obj) {
		User temp = (User)obj;
		return temp.id == this.id;
	}
	
	@Override
	public String toString() {
		return name;
	}

	public int getCardRank() {
		return cardRank;
	}

	public void setCardRank(int cardRank) {
		this.cardRank = cardRank;
	}
	
	public String getName(){
		return name;
	}
	
	public long getGreenChip(){
		return greenChip;
	}
	
	public void setRedChip(long redChip) {
		this.redChip = redChip;
	}

	public int getId_sc() {
		return id_sc;
	}

	public void setId_sc(int id_sc) {
		this.id_sc = id_sc;
	}

	public int getId_pr() {
		return id_pr;
	}

	public void setId_pr(int id_pr) {
		this.id_pr = id_pr;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
	
}
