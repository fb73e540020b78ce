/*
 * Closes out a table session: it reads the session, user id and closing red and green chip counts
 * from the intent, asks WebCommunication to log the session out, and publishes a leave-game
 * message to a RabbitMQ fanout exchange from a separate thread. A watcher thread polls every 200
 * ms until the logout flag is nonzero and isLeaveMessageSent is true, then stops the service, and
 * onDestroy toasts the balances.
 */
package com.evvelor.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.evvelor.adapters.Actions;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

public class BackgroundService extends Service {

	private static final String TAG = "BackgroundService";
	/**
	 * Static and volatile so the watcher thread sees the sender thread's write; fanoutMessage sets
	 * it true after a publish and after a failure alike.
	 */
	public static volatile boolean isLeaveMessageSent = false;
	/**
	 * Filled from intent extras on each start; each one stays 0 when its extra is absent.
	 */
	int uid = 0;
	int session = 0;
	int rChipBal = 0, gChipBal = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		session = intent.getIntExtra("session", 0);
		uid = intent.getIntExtra("thisUserId", 0);
		rChipBal = intent.getIntExtra("closingRedChip", 0);
		gChipBal = intent.getIntExtra("closingGreenChip", 0);
		
		Log.d(TAG , "session " + session + " uid " + uid + " rChipBal " + rChipBal);
		// Reset before requesting logout, so a value left over from an earlier run can't end the
		// wait below; the wait lasts until other code sets this nonzero.
		WebCommunication.logout_to_Login_From_Table_Dialog = 0;
		
		WebCommunication.logoutToLoginFromTableDialog(session);
		sendTableLeaveMessage();
		
		// Wait off the main thread until the session is terminated and the leave message is flagged as sent
		new Thread() {
			public void run() {
				while(WebCommunication.logout_to_Login_From_Table_Dialog == 0 || !isLeaveMessageSent) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				Log.v("BackgroundService", "WebCommunication.isChpsBalUpdated : " + WebCommunication.isChpsBalUpdated + ", isLeaveMessageSent : " + isLeaveMessageSent);
				stopSelf();
			}
		}.start();
		// Not restarted with a null intent after the process dies.
		return START_NOT_STICKY;
	}
	

	
	private void sendTableLeaveMessage() {
		// The fields are comma-separated: action code, user id, leave code, 0, green, red. For
		// example, uid 7 with green 300 and red 1200 gives
		// "<USER_ACTION_TAKEN>,7,<LEAVE_GAME>,0,300,1200".
		String leave_table_message = Actions.USER_ACTION_TAKEN + "," + uid + "," + Actions.LEAVE_GAME + ",0," + gChipBal + "," + rChipBal;
		fanoutMessage(leave_table_message);
	}
	
	public void fanoutMessage(final String message)
	{ 
		Thread sendingThread = new Thread(new Runnable(){
			@Override
			public void run() {
				try 	 
				{
				    ConnectionFactory factory = new ConnectionFactory();
				    factory.setHost(GlobalData.HOST);
				    Connection connection = factory.newConnection();
				    Channel channel = connection.createChannel();
				    channel.exchangeDeclare(GlobalData.EXCHANGE_NAME, "fanout");
				    // A fanout exchange ignores the empty routing key and copies the message to
				    // every bound queue.
				    channel.basicPublish(GlobalData.EXCHANGE_NAME, "", null, message.getBytes());
				    System.out.println(" [x] Sent '" + message + "'");
				    channel.close();
				    connection.close();
				    isLeaveMessageSent = true;
				}
				catch  (Exception e) 
				{
				    e.printStackTrace();
				    // A failure, printed above, ends the wait too.
				    isLeaveMessageSent = true;
				}
			}
		}); 
		sendingThread.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Toast.makeText(getBaseContext(), "Balance CLosed at r: " + rChipBal + ", g : " + gChipBal, Toast.LENGTH_LONG).show();
	}
}
