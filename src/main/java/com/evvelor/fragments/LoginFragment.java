/*
 * Shows the login screen's three buttons and routes their clicks. Two of them swap another
 * fragment into the main_activity container, and the third opens a share chooser. Buttons are
 * looked up in onCreateView and get their listener in onActivityCreated, so clicks are handled
 * only after both have run.
 */
package com.evvelor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.beltavex.threepatti.R;

/**
 * The login screen: log in with a user name and password, register, or share the app.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

	private Button buttonPlayAsGuest = null;
	private Button buttonNewRegistration = null;
	private Button buttonShare = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.login_fragment, container, false);
		buttonPlayAsGuest = (Button) rootView.findViewById(R.id.buttonPlayAsGuest);
		buttonNewRegistration = (Button) rootView.findViewById(R.id.buttonNewRegistration);
		buttonShare = (Button) rootView.findViewById(R.id.buttonShare);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		buttonPlayAsGuest.setOnClickListener(this);
		buttonNewRegistration.setOnClickListener(this);
		buttonShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the share button, so only the two screen buttons reach the transaction
		// below.
		Fragment fragment = null;
		if (v.getId() == R.id.buttonPlayAsGuest) {
			fragment = new PlayAsGuestLoginFragment();
		} else if (v.getId() == R.id.buttonNewRegistration) {
			fragment = new NewRegistrationFragment();
		} else if (v.getId() == R.id.buttonShare) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
			sendIntent.setType("text/plain");
			// The chooser intent wraps the ACTION_SEND intent, and StartTest checks both of their
			// actions.
			startActivity(Intent.createChooser(sendIntent, "Choose an app to share"));
		}
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			// replace drops the login fragment from the container, and nothing is added to the
			// back stack, so back does not return to this screen.
			fragmentManager.beginTransaction().replace(R.id.main_activity, fragment).commit();
		}
	}
}
