package com.evvelor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvelor.fragments.Driver;
import com.evvelor.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's host (see README.md): starts the stand-in game server and the app under
 * Robolectric, runs it past the splash screen and prints the texts on the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		MainActivity activity = Driver.start();
		System.out.println("The app shows:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
