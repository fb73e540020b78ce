/*
 * Shows a progress bar for one second, then replaces itself in R.id.main_activity with
 * LoginFragment; onDestroy drops the pending switch.
 */
package com.evvelor.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.beltavex.threepatti.R;

public class SplashFragment extends Fragment{

	private ProgressBar progressBar=null;
	/**
	 * Created together with the fragment, so it posts to the looper of the thread that built it,
	 * normally the main thread, and the delayed switch runs there.
	 */
	private Handler handler=new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.splash_fragment, container,false);
		progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar_splash_fragment);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressBar.setVisibility(View.VISIBLE);
		
		// The runnable stays queued for 1000 ms unless onDestroy removes it first.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// Hidden before the switch, so the bar does not stay visible while the transaction
				// is pending.
				progressBar.setVisibility(View.INVISIBLE);
				Fragment fragmentLoginFragment=new LoginFragment();
				FragmentManager fragmentManager=getFragmentManager();
				// The app may have left the screen, and saved its state, within the second.
				fragmentManager.beginTransaction().replace(R.id.main_activity, fragmentLoginFragment).commitAllowingStateLoss();
			}
		}, 1000);
		
	}	

	@Override
	public void onDestroy() {
		// A splash that ends within the second opens no login.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
