/*
 * Copies the user_name, red_chip and green_chip strings of a JSON object into shared static
 * fields; the chip counts stay strings.
 */
package com.evvelor.adapters;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {

	public static  String userName;
	public static  String redChips;
	public static  String greenChips;

	public static JSONObject myJson ;
	
	public static void setFields(JSONObject json){
		// If a key is missing, getString throws: fields set before it keep their new values and
		// the rest keep their old ones.
		try {
			userName = json.getString("user_name");
			redChips = json.getString("red_chip");
			greenChips = json.getString("green_chip");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
