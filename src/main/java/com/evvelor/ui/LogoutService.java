/*
 * Publishes a leave-game message for a user; unlike BackgroundService, it neither logs out through
 * WebCommunication nor stops itself. onStartCommand copies the user id and closing red chips into
 * static fields and starts a worker thread. That thread clears isLeaveMessageSent, has
 * fanoutMessage publish from another thread, and then polls every 200 ms until the flag turns
 * true. The statics are shared across starts, so each start overwrites the previous values.
 */
package com.evvelor.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evvelor.adapters.Actions;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

public class LogoutService extends Service {
	private static final String TAG = "BackgroundService";
	public static int uid = 0;
	public static int red = 0;
	/**
	 * Not read from the intent; it is only logged, with whatever value it last held.
	 */
	public static int session = 0;
	public static volatile boolean isLeaveMessageSent = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		uid = intent.getIntExtra("user_id", 0);
		red = intent.getIntExtra("closingRedChip", 0);

		Log.d("LogoutService" , "LogoutService is called 1");

		Thread logoutServiceThread  =  new Thread(){
			@Override
			public void run() {
				Log.d(TAG , "session " + session + " uid " + uid + " rChipBal " + red);
				Log.d("LogoutService" , "LogoutService is called 1");
				// The flag is static and stays true after an earlier run, so without this reset
				// the wait below would end at once.
				isLeaveMessageSent = false;

				sendTableLeaveMessage();

				while(!isLeaveMessageSent) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.v(TAG, "WebCommunication.isChpsBalUpdated : " + WebCommunication.isChpsBalUpdated + ", isLeaveMessageSent : " + isLeaveMessageSent);

			};
		};

		// logoutServiceThread waits for the leave message; the main thread doesn't.
		logoutServiceThread.start();

		Log.d(TAG, "finishing activity");
		// Not restarted with a null intent after the process dies.
		return START_NOT_STICKY;
	}


	protected void sendTableLeaveMessage() {
		// Both balance fields carry the red count: uid 7 with 1200 red gives
		// "<USER_ACTION_TAKEN>,7,<LEAVE_GAME>,0,1200,1200".
		String leave_table_message = Actions.USER_ACTION_TAKEN + "," + uid + "," + Actions.LEAVE_GAME + ",0," + red + "," + red;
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
					// With the empty routing key, the fanout exchange sends a copy to every bound
					// queue.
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
	}
}
