package com.evvelor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evvelor.fragments.SplashFragment;
import com.beltavex.threepatti.R;

/**
 * The start: shows the splash screen, which moves on to the login screen.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_activity, new SplashFragment()).commit();
		}
	}
}
