/*
 * Shows a title-less dialog built from the congratulation layout, with one button that leads back
 * to login. Clicking it shows a toast, dismisses the dialog kept from onCreateDialog, and swaps a
 * new LoginFragment into the main_activity container.
 */
package com.evvelor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.evvelor.fragments.LoginFragment;
import com.beltavex.threepatti.R;

public class CongratulationDialog extends  DialogFragment implements OnClickListener {
	
	private Button buttonBackToLogin = null;
	private Dialog dialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.congratulation_dialog, container,
				false);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Kept in a field because onClick dismisses through this reference; the no-title feature
		// has to be requested on the dialog before its content is set.
		dialog =super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
		}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has returned the inflated layout, so getView() already holds the
		// button.
		buttonBackToLogin = (Button) getView().findViewById(R.id.button_back_to_login);
		buttonBackToLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back_to_login) {
			Toast.makeText(getActivity(), "Congratulation button was clicked", Toast.LENGTH_LONG).show();
			dialog.dismiss();			
			Fragment fragmentLoginFragment = new LoginFragment();
			FragmentManager fragmentManager = getFragmentManager();
			// replace removes whatever fragments sit in the main_activity container before adding
			// the login screen.
			fragmentManager.beginTransaction()
					.replace(R.id.main_activity, fragmentLoginFragment)
					.commit();
		}
	}

}
