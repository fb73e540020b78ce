/*
 * Confirms logout before returning to login. It loads uid from LoginDetails and the session from
 * SharedData when created. On OK a worker thread publishes a leave-game message through
 * fanoutMessage and polls the volatile isLeaveMessageSent flag every 200 ms until the publish
 * thread sets it, after a send or a failure. The UI thread then closes the dialog, while Cancel or
 * any other id closes it at once. The activity is left running and no progress dialog is shown.
 */
package com.evvelor.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvelor.adapters.Actions;
import com.evvelor.adapters.LoginDetails;
import com.evvelor.adapters.SharedData;
import com.evvelor.ui.GlobalData;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.beltavex.threepatti.R;

public class LogoutToLogin extends  DialogFragment implements OnClickListener {
	private TextView textView;
	private Button buttonOK, buttonCancel;
	public  static String message = "";
	
	public static int uid = 0;
	public static int red = 0;
	public static int session = 0;
	/**
	 * volatile because the publishing thread writes it and the polling thread reads it.
	 */
	public static volatile boolean isLeaveMessageSent = false;
	public  static int green = 0;
	
	ProgressDialog progressDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.logout_dialog, null, false);
		getDialog().setTitle("Logout");
		// Back presses and outside taps are ignored, so only the buttons close the dialog.
		setCancelable(false);
		
		this.textView = (TextView)view.findViewById(R.id.tv_logout);
		this.buttonOK = (Button)view.findViewById(R.id.button_OK_logout);
		this.buttonCancel = (Button)view.findViewById(R.id.button_cancel_logout);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Taken from the login details each time the dialog is created, overwriting any uid set by
		// the caller.
		uid = LoginDetails.intUserID;
		getDialog().setCancelable(false);
		
		Context context = getActivity().getApplicationContext();
		
		SharedData shared = new SharedData(context);
		session = shared.getTagSession();
		
		this.buttonOK.setOnClickListener(this);
		this.buttonCancel.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
	
		switch(v.getId()){
		case R.id.button_OK_logout:{
			
			final Thread threadLogout = new Thread(){
					public void run(){
					// Cleared first, so a true from an earlier run cannot end the loop before this
					// message is out.
					isLeaveMessageSent = false;
					sendTableLeaveMessage();
					while(!isLeaveMessageSent){
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// once the leave message has been published, the main thread closes the dialog
					getActivity().runOnUiThread(new Runnable(){
						public void run(){
							getDialog().dismiss();
						}
					});
				}
			};
			threadLogout.start();
		break;	
		}
			
		case R.id.button_cancel_logout:{
			getDialog().dismiss();
			break;
		}
		
		default : {
			getDialog().dismiss();
			break;
		}
	}
		
	}
	
	protected void sendTableLeaveMessage(){
		// For example, uid 7 and red 500 give the action code, 7, the leave code, 0, 500, 500,
		// with red sent twice.
		String leave_table_message = Actions.USER_ACTION_TAKEN + "," + uid + "," + Actions.LEAVE_GAME + ",0," + red +","+ red;
		Log.d("leave_table_message", ""+leave_table_message);
		fanoutMessage(leave_table_message);
	}
	
	/**
	 * Opens a new connection per call, declares the fanout exchange and publishes with an empty
	 * routing key, which fanout exchanges ignore. It then closes the channel and the connection.
	 */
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

					channel.exchangeDeclare(GlobalData.EXCHANGE_NAME, "fanout");

					channel.basicPublish(GlobalData.EXCHANGE_NAME, "", null, message.getBytes());
					System.out.println(" [x] Sent '" + message + "'");
					channel.close();
					connection.close();
					
					isLeaveMessageSent = true;
					
				}catch(Exception e){
					e.printStackTrace();
					// A failure, printed above, ends the wait too.
					isLeaveMessageSent = true;
				}
			}
			
		});
	
		sendingThread.start();
	}
}
