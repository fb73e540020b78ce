/*
 * Wraps one private SharedPreferences file named "Score", holding the session, login id, red
 * chips, user name and game id. The constructor must run first, because it fills the static
 * preferences and editor that every getter and setter uses, static or not. Each new instance
 * replaces both. Each setter commits at once, and the getters return 0 or null for a key never
 * set.
 */
package com.evvelor.adapters;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedData  {


	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	public static final String score = "Score";
	public static final String tag_Session = "tag_Session";
	private static String tag_Login_id = "tag_Login_id";
	private static String tag_RED_chip = "tag_RED_chip";
	private static String tag_User_name = "tag_User_name";
	private static String tag_Game_id = "tag_Game_id";
		

	public SharedData(Context context) {
		preferences = context.getSharedPreferences(score, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}


	public void setSession(int session) {
		editor.putInt(tag_Session, session);
		// commit writes synchronously and returns only after the file is written.
		editor.commit();
	}


	public int getTagSession() {
		return preferences.getInt(tag_Session, 0);
	}


	public static int getTag_Login_id() {
		return preferences.getInt(tag_Login_id, 0);
	}


	public static void setTag_Login_id(String Login_id) {
		// The id arrives as text but is stored as an int; a non-numeric string makes parseInt
		// throw before anything is put.
		editor.putInt(tag_Login_id, Integer.parseInt(Login_id));
		editor.commit();
	}


	public static int getTag_RED_chip() {
		return preferences.getInt(tag_RED_chip, 0);
	}


	public static void setTag_RED_chip(int RED_chip) {
		editor.putInt(tag_RED_chip, RED_chip);
		editor.commit();
	}


	public static String getTag_User_name() {
		return preferences.getString(tag_User_name, null);
	}


	public static void setTag_User_name(String User_name) {
		editor.putString(tag_User_name, User_name);
		editor.commit();
	}	
	
	public static int getTag_Game_id() {
		return preferences.getInt(tag_Game_id, 0);
	}


	public static void setTag_Game_id(int Game_id) {
		editor.putInt(tag_Game_id, Game_id);
		editor.commit();
	}
	

}
