/*
 * Integer codes, grouped by hundreds: 1 to 6 for a player's moves, the 300s for user-to-user
 * messages, the 500s for table-to-user messages and the 1000s for user-to-table requests.
 */
package com.evvelor.adapters;

public class Actions {
	/**
	 * The move codes 1 to 6 lie below every message band, so one int can carry either kind without
	 * clashing.
	 */
	public static final int PACKED = 1;
	public static final int CHAAL = 2;
	public static final int BLIND = 3;
	public static final int SIDESHOW = 4;
	public static final int SHOW = 5;
	public static final int LEAVE_GAME = 6;
	
	public static final int USER_TO_USER_INFO = 300;
	
	public static final int USER_ACCEPTED_SIDE_SHOW = 301;
	public static final int USER_REJECTED_SIDE_SHOW = 302;
	
	public static final int TABLE_TO_USER = 500;
	public static final int TABLE_TO_USER_CARD = 501;
	public static final int GREETING_FROM_TABLE = 502;
	public static final int TABLE_TO_USER_MOVE_HOLDER = 503;
	public static final int TABLE_TO_USER_SET_GREEN_CHIP = 504;
	public static final int TABLE_TO_USER_GAME_SETUP = 505;
	public static final int TABLE_TO_USER_SET_SUCC_PREC = 506;
	public static final int TABLE_DECLARE_WINNER = 507;
	public static final int FORCE_SEE_CARDS = 508;
	
	
	/**
	 * JOIN_REQUEST (1001) sorts between TABLE_BASE and USER_TO_TABLE (1002), though it is declared
	 * after both.
	 */
	public static final int TABLE_BASE = 1000;
	
	public static final int USER_TO_TABLE = 1002;
	
	public static final int JOIN_REQUEST = 1001;
	public static final int START_THE_GAME = 1003;
	public static final int USER_ACTION_TAKEN = 1004;
	public static final int USER_CARD_SEEN = 1005;
	public static final int USER_CHIP_STATUS = 1006;
}
