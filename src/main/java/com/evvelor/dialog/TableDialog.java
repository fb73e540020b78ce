/*
 * Shows a non-cancelable dialog of table details taken from four static strings that callers set
 * before showing it. onCreateView inflates the layout and looks up the views, then
 * onActivityCreated writes the labels and wires the OK button, which dismisses the dialog.
 */
package com.evvelor.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beltavex.threepatti.R;

public class TableDialog extends DialogFragment implements View.OnClickListener {

private TextView tvTableType,tvMinimumAmount,tvPotValue,tvBoot;
private Button buttonOK;
/**
 * Read only in onActivityCreated, so each value must be assigned before the dialog is shown; a
 * change made after that does not reach the open dialog.
 */
public static String stringTableType = "";
public static String stringMinimumAmount = "";
public static String stringPotValue = "";
public static String stringBoot = "";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.table_dialog, null);
		
		getDialog().setTitle("Table Information");
		// Back presses and outside taps cannot close the dialog, so it stays until something
		// dismisses it, as the OK handler does.
		setCancelable(false);
		
		tvTableType = (TextView) view.findViewById(R.id.tv_table_dialog_table_type);
		tvMinimumAmount = (TextView) view.findViewById(R.id.tv_table_dialog_minimum_amount);
		tvPotValue = (TextView) view.findViewById(R.id.tv_table_dialog_pot_value);
		tvBoot = (TextView) view.findViewById(R.id.tv_table_dialog_boot);
		buttonOK = (Button) view.findViewById(R.id.button_OK);
		
		return view;
	
		
	}
	
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		tvTableType.setText("Table Type :                "+stringTableType);
		tvMinimumAmount.setText("Minimum Amount : "+stringMinimumAmount);
		tvPotValue.setText("Pot Value :                   "+stringPotValue);
		tvBoot.setText("Boot :                             "+stringBoot);
		
		buttonOK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.button_OK){
			
			getDialog().dismiss();
		}
		
		
	}
	
	
	
	
}
