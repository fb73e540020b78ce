/*
 * Collects a username, email, password and confirmation and, once they pass local checks, starts a
 * registration through WebCommunication. The click handler validates in a fixed order (all fields
 * filled, passwords equal, email valid, no space in the password) and shows a toast for the first
 * check that fails. On success it resets two shared static flags and calls registerNonFbUser. A
 * background thread then polls newUserRegThreadDone every 200 ms, and once it is set the UI thread
 * reads isUserGotRegitered to show either an "already exists" toast or the congratulation dialog.
 */
package com.evvelor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvelor.dialog.CongratulationDialog;
import com.evvelor.ui.WebCommunication;
import com.beltavex.threepatti.R;

public class NewRegistrationFragment extends Fragment implements View.OnClickListener{
	
	private Button buttonNewRegistration = null;
	private EditText editTextUserName = null;
	private EditText editTextEmail = null;
	private EditText editTextPassword = null;
	private EditText editTextConfirmPassword = null;
	
	/**
	 * Cleared before each attempt; its value when newUserRegThreadDone turns true decides the
	 * outcome. It is volatile so that a write made on another thread is visible when the UI thread
	 * reads it.
	 */
	public static volatile boolean isUserGotRegitered = false;
	
	private String stringUsername = null;
	private String stringEmail = null;
	private String stringpassword = null;
	private String stringConfirmPassword = null;
	
	@Override
	public void onPause() {
		super.onPause();
		// Blocks further registration clicks while the fragment is paused.
		buttonNewRegistration.setEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes the disable from onPause, so the button works again each time the fragment
		// returns to the foreground.
		buttonNewRegistration.setEnabled(true);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View rootView = inflater.inflate(R.layout.new_registration_fragment, container, false); 
		
		editTextUserName = (EditText) rootView.findViewById(R.id.et_username_new_registration);
		editTextEmail = (EditText) rootView.findViewById(R.id.et_email_new_registration);
		editTextPassword = (EditText) rootView.findViewById(R.id.et_password_new_registration);
		editTextConfirmPassword = (EditText) rootView.findViewById(R.id.et_confirm_password_new_registration);
		buttonNewRegistration = (Button) rootView.findViewById(R.id.button_new_register);
		
		return rootView;
	}
	
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is attached here, after onCreateView has found the views, so the button
		// field is never null at this point.
		buttonNewRegistration.setOnClickListener(this);
		
		editTextUserName.setEnabled(true);
		editTextEmail.setEnabled(true);
		editTextPassword.setEnabled(true);
		editTextConfirmPassword.setEnabled(true);
		
	}




	@Override
	public void onClick(View v) {
		try {
			stringUsername = editTextUserName.getText().toString();
			stringEmail = editTextEmail.getText().toString();
			stringpassword = editTextPassword.getText().toString();
			stringConfirmPassword = editTextConfirmPassword.getText().toString();
		
		
		
		// Emptiness is checked first, so a blank confirmation field gives "Please fill all fields"
		// before any mismatch message.
		if ( (!stringUsername.isEmpty()) && (!stringEmail.isEmpty()) && (!stringpassword.isEmpty()) && (!stringConfirmPassword.isEmpty()) ){
			
			if (stringUsername!=null && stringEmail!=null && stringpassword!=null && stringConfirmPassword!=null){
				
				// This toast shows before the password comparison, so every fully filled submit
				// gets it even when a later check fails.
				Toast.makeText(getActivity(), "Thank you",Toast.LENGTH_SHORT).show();
				if (stringpassword.equals(stringConfirmPassword)){
					Toast.makeText(getActivity(), "Password is same",Toast.LENGTH_SHORT).show();
					if (WebCommunication.isEmailValid(stringEmail)){
						
						if (!stringpassword.contains(" ")){
							
							// Both flags are reset before the call so that the poll below cannot
							// pick up the result of an earlier attempt.
							WebCommunication.newUserRegThreadDone = false;
							isUserGotRegitered = false;
							
							// Wait, off the main thread, for the registration thread to finish
							WebCommunication.registerNonFbUser(stringUsername, stringEmail, stringpassword);
							new Thread() {
								public void run() {
									// Polls every 200 ms with no time limit and ends only when
									// newUserRegThreadDone becomes true.
									while (!WebCommunication.newUserRegThreadDone){
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									// Toasts and the dialog must run on the UI thread, so the
									// result is handed back through runOnUiThread.
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											if( isUserGotRegitered == false){
												Toast.makeText(getActivity(), "User Already Exists !",Toast.LENGTH_LONG).show();
												return;
											}
											
											FragmentManager manager = getFragmentManager();
										 	CongratulationDialog congratulationDialog = new CongratulationDialog();
										 	congratulationDialog.show(manager, "CongratulationDialog");
										}
									});
								}
							}.start();
							
						
						}else{
							Toast.makeText(getActivity(), "Space is not allowed in Password !",Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(getActivity(), "Please provide valid email id !",Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), "Password Mismatch !",Toast.LENGTH_SHORT).show();
				}
				
			
		}
			
		}else{
			
			Toast.makeText(getActivity(), "Please fill all fields !",Toast.LENGTH_SHORT).show();
		}
		
	} catch (Exception e) {
		// Any exception thrown in the checks above lands here, and the toast shows the values read
		// up to that point.
		e.printStackTrace();
		Toast.makeText(getActivity(), "Username: "+stringUsername+"\n Email: "+stringEmail+"\n Password: "+stringpassword+"\n Confirm password: "+stringConfirmPassword,Toast.LENGTH_SHORT).show();
	}
	}
	
}
