/*
 * Counts down about thirty seconds in a title-less dialog and asks whether to continue. Yes stops
 * the timer and closes the dialog; No stops the timer and broadcasts a leave-game message on a
 * background thread. The message is built from the static uid and red fields, so callers must set
 * them before No is pressed. Reaching zero only changes the label; it neither closes the dialog
 * nor sends anything.
 */
package com.evvelor.dialog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvelor.adapters.Actions;
import com.evvelor.ui.GlobalData;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.beltavex.threepatti.R;

public class ContinuePrompt extends  DialogFragment implements OnClickListener {
	
	private Button buttonYes = null, buttonNo = null;
	private ProgressDialog progressDialog;
	private CountDownTimer countDownTimer;
	private TextView textView;
	
	
	public static int uid = 0;
	public static int red = 0;
	public static int session = 0;
	private boolean isLeaveMessageSent = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requested before the view is attached, since window features cannot be added once
		// content has been set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		View view= inflater.inflate(R.layout.fragment_dialog, container,
						false);
		
		this.buttonYes = (Button)view.findViewById(R.id.button_yes_DialogTestOne); 
		this.buttonNo = (Button)view.findViewById(R.id.button_no_DialogTestOne);
		this.textView = (TextView)view.findViewById(R.id.textview_timmer_DialogTestOne);
		buttonYes.setOnClickListener(this);
		buttonNo.setOnClickListener(this);
		
		return view;


	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Logging out...");
		progressDialog.setCanceledOnTouchOutside(false);
		
		// Runs for 31000 ms, calling onTick about every 1000 ms and onFinish at the end.
		countDownTimer = new CountDownTimer(30000+1000, 1000) {
			
		     public void onTick(long millisUntilFinished) {
		    	 // Integer division truncates; for example 30500 ms remaining shows "Time: 30".
		    	 textView.setText("Time: " + millisUntilFinished/1000);
		     }

		     public void onFinish() {
		         textView.setText("Logging out...");
		     }
		     
		  };
		  countDownTimer.start();
		  
	}

	@Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.button_yes_DialogTestOne:
	        	// Both buttons cancel the timer first, so a later onFinish cannot rewrite the
	        	// label of a closed dialog.
	        	countDownTimer.cancel();
	        	getDialog().dismiss();
            break;
	        case R.id.button_no_DialogTestOne:
	        	countDownTimer.cancel();
	        	sendTableLeaveMessage();
            break;
	        }
	    }
	
	protected void sendTableLeaveMessage(){
		// Six comma-separated fields: action code, uid, leave code, a literal 0, then red twice.
		// For example, uid 7 and red 500 give the action code, 7, the leave code, 0, 500, 500.
		String leave_table_message = Actions.USER_ACTION_TAKEN + "," + uid + "," + Actions.LEAVE_GAME + ",0," + red +","+ red;
		fanoutMessage(leave_table_message);
				
	}
	
	

	public void fanoutMessage(final String message){

		Thread sendingThread = new Thread(new Runnable() 
		{


			@Override
			public void run() 
			{
				try{
					final ConnectionFactory factory = new ConnectionFactory();

					factory.setHost(GlobalData.HOST);
					
					final Connection connection = factory.newConnection();
					final Channel channel = connection.createChannel();

					// Every queue bound to this fanout exchange gets a copy, and the empty routing
					// key is ignored.
					channel.exchangeDeclare(GlobalData.EXCHANGE_NAME, "fanout");

					channel.basicPublish(GlobalData.EXCHANGE_NAME, "", null, message.getBytes());
					System.out.println(" [x] Sent '" + message + "'");
					channel.close();
					connection.close();
					
					isLeaveMessageSent = true;
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
	
		sendingThread.start();
	}

}
