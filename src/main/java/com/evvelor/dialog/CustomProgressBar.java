/*
 * Shows a title-less dialog with a transparent background holding an indeterminate spinner
 * animated by animate_loading_dialog, which a touch outside cannot dismiss. The static message set
 * through messageTextview is shared by every instance and is written to the debug log in
 * onActivityCreated.
 */
package com.evvelor.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltavex.threepatti.R;

public class CustomProgressBar extends DialogFragment {

	private static String message = null;

	private final String messagedefualt = "";

	private TextView textView;

	private ProgressBar progressBarLoading;

	public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflator.inflate(R.layout.fragment_custom_progress_dialog,
				container, false);

		textView = (TextView) view.findViewById(R.id.textView_CustomProgressBar);
		progressBarLoading = (ProgressBar) view
				.findViewById(R.id.progressBar_CustomProgressBar);

		// ColorDrawable(0) is fully transparent ARGB, so only the layout's own views show and the
		// default dialog frame does not.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getDialog().setCanceledOnTouchOutside(false);

		progressBarLoading.setIndeterminateDrawable(getResources()
				.getDrawable(R.drawable.animate_loading_dialog));
		progressBarLoading.setIndeterminate(true);

		Log.d("CustomProgressBar", "message is: " + message);
		if (message != null) {
			textView.setText("");
		} else {
			textView.setText("");
		}

	}

	/**
	 * A null argument is ignored and the previous message survives; a non-null one replaces it for
	 * all later instances.
	 */
	public static void messageTextview(String sMessage) {
		if (sMessage != null) {
			message = sMessage;
		}
	}

}
