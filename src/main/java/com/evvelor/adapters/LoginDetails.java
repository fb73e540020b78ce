/*
 * Process-wide static session fields for the logged-in user; gameID starts at 1 and the rest at 0
 * or null.
 */
package com.evvelor.adapters;

public class LoginDetails {

	public static String strUsername;

	public static int numberofGamesPacked = 0;
	public static int loginStatus;
	public static int exceptionWhileLogOut = 0;
	public static int curBalance;
	public static int intLoginDetailIdSession;
	public static int intUserID;
	
	public static int gameID = 1;
	
}
