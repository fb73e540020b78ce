/*
 * Holds the signed-in user's Facebook details in static fields and caches profile pictures by id.
 * getProfilePic fetches a small picture from the Graph API on a new thread and stores the decoded
 * bitmap in bitmapIdHashMap.
 */
package com.evvelor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class FacebookResources {

	public static String uniqueFbId = null;
	
	public static String userFbName = null;
	public static String userFbEmail = null;
	private static String TAG = "FacebookResources";
	
	public static Bitmap profileImageBitmap = null;
	/**
	 * Declared without an initializer, so it must be assigned before a download thread reaches its
	 * put.
	 */
	public static HashMap<String, Bitmap> bitmapIdHashMap;

	public static void getProfilePic(final String id) {
	    Thread imageGetterThread = new Thread() {
	    	@Override
	    	public void run() {
	        URL image_url = null;
	        try {
	            image_url = new URL("https://graph.facebook.com/" + id + "/picture?type=small");
				Log.v("image_url", ""+image_url.toString());
	        } catch (MalformedURLException e) {
	            Log.v("image_url", ""+image_url.toString());
	        	e.printStackTrace();
	        }
	        if (image_url != null)
				try {
	  	    		// decodeStream returns null for data it cannot decode, and that null is then
	  	    		// stored under the id.
	  	    		Bitmap newBitmap = BitmapFactory.decodeStream(image_url.openConnection().getInputStream());
	  	    		bitmapIdHashMap.put(id, newBitmap);
	  	    		Log.v(TAG, "got " + id + " s profile pic");
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    };
	    imageGetterThread.start();
	}
}
