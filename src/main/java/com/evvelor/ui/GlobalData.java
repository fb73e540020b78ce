/*
 * Process-wide settings held in mutable statics: the broker host (taken from the broker.host
 * system property when set), the exchange name, the minimum balance, pot and boot amounts for each
 * table type, chip balances and login state.
 */
package com.evvelor.ui;

public class GlobalData {
	
	public static String HOST = System.getProperty("broker.host", "203.0.113.10");
	
	/**
	 * Must be set before any fanoutMessage call, since that call declares and publishes to this
	 * exchange.
	 */
	public static String EXCHANGE_NAME = null;
	
	public static int REGULAR_MIN_BALANCE = 500;
	public static int PRIVATE_MIN_BALANCE = 1000;
	public static int VIP_MIN_BALANCE = 5000;
	
	public static int REGULAR_POT_VALUE = 5000;
	public static int PRIVATE_POT_VALUE = 10000;
	public static int VIP_POT_VALUE = 20000;
	
	public static int REGULAR_BOOT_VALUE = 50;
	public static int PRIVATE_BOOT_VALUE = 100;
	public static int VIP_BOOT_VALUE = 200;
	
	public static int RED_CHIP_BALANCE = 99000;
	public static int GREEN_CHIP_BALANCE = 9000;
	
	// Login id and password
	public static int LOG_ID = -1;
	public static String UNIQUE_USER_ID = "";
	public static String USER_PASSWORD = "";
	
	//DB Session status
	public static int IS_DB_SESSION_START = -1;
}
