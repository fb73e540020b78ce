/*
 * Lets a player pick an avatar and a private or regular table, then asks a game server over
 * RabbitMQ for a specific table and opens the game screen once one is assigned. onActivityCreated
 * reads the user's data from the fragment arguments and disables each table button whose minimum
 * balance the chip count does not reach. A button click stores the table type in
 * GlobalData.EXCHANGE_NAME and runs MySelectTableTask, whose worker thread publishes the request,
 * waits for a reply carrying this user's id and overwrites EXCHANGE_NAME with the assigned table
 * name. The static volatile isExchangeNameReceived flag links that thread to the code that polls
 * it before TestGameFragment is swapped in with the user data.
 */
package com.evvelor.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.evvelor.adapters.CustomGrid;
import com.evvelor.adapters.Images;
import com.evvelor.adapters.LoginDetails;
import com.evvelor.dialog.CustomProgressBar;
import com.evvelor.ui.BackGroundWorker;
import com.evvelor.ui.GlobalData;
import com.evvelor.ui.WebCommunication;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;
import com.beltavex.threepatti.R;

public class SelectTableFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Static, so every instance shares it; it is cleared in onCreateView, set by a table button
	 * click, and checked only by requestForGame.
	 */
	private static boolean proceed = false;
	private GridView gridViewAvatar = null;
	private CustomGrid customGrid = null;
	private Button buttonPrivateTable, buttonRegularTable;
	int[] images = { R.drawable.avatar_01, R.drawable.avatar_02,
			R.drawable.avatar_03, R.drawable.avatar_04, R.drawable.avatar_05,
			R.drawable.avatar_06, R.drawable.avatar_07, R.drawable.avatar_08,
			R.drawable.avatar_09 };
	/**
	 * The grid adapter is built over this array, so a grid position indexes it, and the same
	 * position is passed on as MY_AVATAR.
	 */
	int[] imagesNew = Images.imagesNew;
	/**
	 * Joined with the table name in GlobalData.EXCHANGE_NAME; for example, "REGULAR_TABLE_1_TEST"
	 * gives the request exchange "USER_REQUEST_FOR_TABLE_REGULAR_TABLE_1_TEST" and the reply
	 * exchange "RESPONSE_EXCHANGE_NAME_REGULAR_TABLE_1_TEST".
	 */
	public static String MESSAGE_TO_SERVER_SERVICE = "USER_REQUEST_FOR_TABLE_";
	public static String MESSAGE_FROM_SERVER_SERVICE = "RESPONSE_EXCHANGE_NAME_";
	/**
	 * Written by the request thread and polled by another thread; volatile makes that write
	 * visible to the poller without locking.
	 */
	public static volatile boolean isExchangeNameReceived = false;
	/**
	 * Filled in doInBackground and read in onPostExecute, which carries the data across to the
	 * main thread.
	 */
	Bundle userInfo;

	/**
	 * -1 means no avatar has been chosen; otherwise it holds the grid position last clicked.
	 */
	public int imageAvatarSelected = -1;

	int user_id;
	String user_name;
	long red_chip, green_chip;
	long user_id_long;
	int login_type;
	int session_ID = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.select_table_fragment,
				container, false);
		gridViewAvatar = (GridView) rootView
				.findViewById(R.id.gridView_selectTable);

		buttonPrivateTable = (Button) rootView
				.findViewById(R.id.buttonPrivateTable);

		buttonRegularTable = (Button) rootView
				.findViewById(R.id.buttonRegularTable);

		// Cleared for each new view, so requestForGame proceeds only after a table button is
		// clicked again.
		proceed = false;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		customGrid = new CustomGrid(getActivity(), imagesNew);
		gridViewAvatar.setAdapter(customGrid);
		gridViewAvatar.setOnItemClickListener(SelectTableFragment.this);

		buttonPrivateTable.setOnClickListener(SelectTableFragment.this);

		buttonRegularTable.setOnClickListener(SelectTableFragment.this);

		// The fragment must have been given arguments, or this bundle is null and the reads below
		// throw. LOGIN_TYPE defaults to 1 when absent; other missing numeric keys read as 0.
		Bundle bundle = getArguments();
		user_id = bundle.getInt("USER_ID");
		user_name = bundle.getString("USER_NAME");
		red_chip = bundle.getLong("GREEN_CHIP_BALANCE");
		green_chip = bundle.getLong("RED_CHIP_BALANCE");
		user_id_long = bundle.getLong("USER_ID_LONG");
		login_type = bundle.getInt("LOGIN_TYPE", 1);
		session_ID = bundle.getInt("USER_ID_LONG_Session");

		Log.d("SelectTableFragment", "user_id: " + user_id + "\n" + "user_name"
				+ ": " + user_name + "\n" + "red_chip" + ": " + red_chip + "\n"
				+ "green_chip" + ": " + green_chip + "\n" + "user_id_long"
				+ user_id_long);

		// Only red_chip is compared, against two separate minimums; a balance below both disables
		// both buttons and shows the toast twice.
		if (red_chip < GlobalData.PRIVATE_MIN_BALANCE) {
			buttonPrivateTable.setEnabled(false);
			Toast.makeText(getActivity(), "Low chips balance please buy chips !",
					Toast.LENGTH_SHORT).show();
		}

		if (red_chip < GlobalData.REGULAR_MIN_BALANCE) {
			buttonRegularTable.setEnabled(false);
			Toast.makeText(getActivity(), "Low chips balance please buy chips !",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		imageAvatarSelected = position;
		// BackGroundWorker receives the drawable id while this fragment keeps the index; for
		// example, position 3 stores 3 here and imagesNew[3] there.
		BackGroundWorker.myImageAvatar = imagesNew[position];
		Log.d("SelectTableFragment", "image selected is: "
				+ imageAvatarSelected);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.buttonPrivateTable:
			// A Facebook login may proceed without choosing an avatar; the game then receives
			// avatar index 2 as a default.
			if (imageAvatarSelected == -1 && !TestGameFragment.facebookLogin) {
				Toast.makeText(getActivity(), "Kindly choose an Avatar",
						Toast.LENGTH_SHORT).show();

			} else {
				System.out.println("buttonPrivateTable");
				// This table type becomes the suffix of both exchange names declared for the
				// request, and the reply later overwrites it with the assigned table.
				GlobalData.EXCHANGE_NAME = "PRIVATE_TABLE_1_TEST";
				proceed = true;
				new MySelectTableTask().execute();
			}
			break;

		case R.id.buttonRegularTable:
			if (imageAvatarSelected == -1 && !TestGameFragment.facebookLogin) {
				Toast.makeText(getActivity(), "Kindly choose an Avatar",
						Toast.LENGTH_SHORT).show();

			} else {
				System.out.println("buttonRegularTable");
				GlobalData.EXCHANGE_NAME = "REGULAR_TABLE_1_TEST";
				proceed = true;
				new MySelectTableTask().execute();
			}
			break;

		}

	}

	/**
	 * Performs the same request and wait as MySelectTableTask, but blocks the calling thread until
	 * a reply arrives or the request thread ends, and then switches fragments itself; it proceeds
	 * only when proceed is set and an avatar has been chosen.
	 */
	private void requestForGame() {
		if (proceed && imageAvatarSelected != -1) {

			System.out.println("requestForGame has started");

			Thread requestForGameThread = (new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						/** RabbitMQ Connection */

						// Exchange name : "USER_REQUEST_FOR_TABLE_<table
						// option>"
						ConnectionFactory factorySend = new ConnectionFactory();
						factorySend.setHost(GlobalData.HOST);
						Connection connectionSend = factorySend
								.newConnection();
						// Two separate connections are opened, one for publishing the request and
						// one for receiving the reply.
						Channel channelSend = connectionSend.createChannel();

						channelSend.exchangeDeclare(
								MESSAGE_TO_SERVER_SERVICE
										+ GlobalData.EXCHANGE_NAME, "fanout");
						System.out.println(MESSAGE_TO_SERVER_SERVICE
								+ GlobalData.EXCHANGE_NAME);

						// Exchange name : "RESPONSE_EXCHANGE_NAME_<table
						// option>"
						ConnectionFactory factoryReceive = new ConnectionFactory();
						factoryReceive.setHost(GlobalData.HOST);
						Connection connectionReceive = factoryReceive
								.newConnection();
						Channel channelReceive = connectionReceive
								.createChannel();

						channelReceive.exchangeDeclare(
								MESSAGE_FROM_SERVER_SERVICE
										+ GlobalData.EXCHANGE_NAME, "fanout");
						// queueDeclare() with no arguments creates a server-named, exclusive,
						// auto-delete queue, so each request gets its own reply queue; the fanout
						// exchange copies every reply to all bound queues, so other users' replies
						// arrive too and are filtered below.
						String queueNameReceive = channelReceive
								.queueDeclare().getQueue();

						// The queue is bound before the request is published, because a fanout
						// exchange drops replies for queues that are not yet bound.
						channelReceive.queueBind(queueNameReceive,
								MESSAGE_FROM_SERVER_SERVICE
										+ GlobalData.EXCHANGE_NAME, "");

						System.out.println(" [*] Waiting for messages. To exit press CTRL+C");

						QueueingConsumer consumerReceive = new QueueingConsumer(
								channelReceive);
						// autoAck is true, so each reply counts as handled as soon as it is
						// delivered.
						channelReceive.basicConsume(queueNameReceive, true,
								consumerReceive);

						/** Create message to send */
						String messageSend = user_id + "," + GlobalData.EXCHANGE_NAME;

						System.out.println(" [x] Sent '" + messageSend + "'");
						channelSend.basicPublish(MESSAGE_TO_SERVER_SERVICE
								+ GlobalData.EXCHANGE_NAME, "", null,
								messageSend.getBytes());
						System.out.println(MESSAGE_TO_SERVER_SERVICE
								+ GlobalData.EXCHANGE_NAME);
						
						/** Wait for the response addressed to this user */
						isExchangeNameReceived = false;
						while (!isExchangeNameReceived) {

							QueueingConsumer.Delivery deliveryReceive = consumerReceive
									.nextDelivery();
							String messageReceive = new String(
									deliveryReceive.getBody());
							
							// The reply format is "<user id>,<table name>"; for user 42, the reply
							// "42,REGULAR_TABLE_1_TEST_TABLE_3" sets EXCHANGE_NAME to
							// "REGULAR_TABLE_1_TEST_TABLE_3", while "7,..." is skipped and the
							// next delivery awaited. A matching reply with no comma throws here,
							// the catch below ends the thread, and the poll loop stops once the
							// thread is dead.
							String message_params[] = messageReceive.split(",");

							if (message_params[0].equalsIgnoreCase(user_id + "")) {
								
								GlobalData.EXCHANGE_NAME = message_params[1];
								
								// A name that contains none of VIP, REGULAR or PRIVATE leaves the
								// flag false, so the outer loop waits for another delivery; when
								// the full "<type>_TABLE_1_TEST_TABLE_" text is present, the flag
								// is set after one 100 ms sleep.
								if(GlobalData.EXCHANGE_NAME.contains("VIP")){
									while(!isExchangeNameReceived){
										try{
											Thread.sleep(100);
											if(GlobalData.EXCHANGE_NAME.contains("VIP_TABLE_1_TEST_TABLE_")){
												isExchangeNameReceived=true;
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}else if(GlobalData.EXCHANGE_NAME.contains("REGULAR")){
									while(!isExchangeNameReceived){
										try{
											Thread.sleep(100);
											if(GlobalData.EXCHANGE_NAME.contains("REGULAR_TABLE_1_TEST_TABLE_")){
												isExchangeNameReceived=true;
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}else if(GlobalData.EXCHANGE_NAME.contains("PRIVATE")){
									while(!isExchangeNameReceived){
										try{
											Thread.sleep(100);
											if(GlobalData.EXCHANGE_NAME.contains("PRIVATE_TABLE_1_TEST_TABLE_")){
												isExchangeNameReceived=true;
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}
								
							}
						}

						/** Report the received exchange name */
						if (GlobalData.EXCHANGE_NAME != null) {
							// The session id from LoginDetails is sent together with the table
							// name just taken from the reply.
							WebCommunication.exchangeNameUpdate(
									LoginDetails.intLoginDetailIdSession + "",
									GlobalData.EXCHANGE_NAME);
						}

						/** Print message sent to Exchange and close */
						Log.d("TAG", messageSend + " sent to exchange name : "
								+ MESSAGE_TO_SERVER_SERVICE
								+ GlobalData.EXCHANGE_NAME);
						channelSend.close();
						connectionSend.close();
						channelReceive.close();
						connectionReceive.close();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}));

			requestForGameThread.start();
			
			// Also ends when the request thread fails, as it does when the broker can't be reached
			while(!isExchangeNameReceived && requestForGameThread.isAlive()){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Stays false when the thread died without a match, and the fragment then stays on
			// screen.
			if(isExchangeNameReceived){
				Fragment fragmentGameFragment = new TestGameFragment();
				Bundle userInfo = new Bundle();

				// Any login type other than 0 is passed on as 1.
				if (login_type == 0) {
					userInfo.putInt("LOGIN_TYPE", 0);
				} else {
					userInfo.putInt("LOGIN_TYPE", 1);
				}
				userInfo.putString("USER_NAME", user_name);
				userInfo.putInt("USER_ID", user_id);
				userInfo.putLong("GREEN_CHIP_BALANCE", green_chip);
				userInfo.putLong("RED_CHIP_BALANCE", red_chip);
				userInfo.putLong("USER_ID_LONG", user_id_long);
				// An index into imagesNew; 2 is the default when a Facebook login skipped the
				// avatar choice.
				if (imageAvatarSelected != -1) {
					userInfo.putInt("MY_AVATAR", imageAvatarSelected);
				} else {
					userInfo.putInt("MY_AVATAR", 2);
				}
				fragmentGameFragment.setArguments(userInfo);
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.main_activity, fragmentGameFragment)
						.commit();
			}
		}
	}
	
	/**
	 * Runs the table request off the main thread: onPreExecute shows a progress dialog,
	 * doInBackground performs the exchange and builds userInfo, and onPostExecute dismisses the
	 * dialog and then opens the game or shows a network toast.
	 */
	private class MySelectTableTask extends AsyncTask<Void, Void, Void>{
		
		CustomProgressBar customProgressBar;
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			customProgressBar= new CustomProgressBar();
			// The dialog text is set through a static method before the instance is shown.
			CustomProgressBar.messageTextview("Selecting Table...");
			customProgressBar.show(getFragmentManager(), "customProgressBar");
		
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			// Follows the same publish-and-wait sequence as the thread in requestForGame, with the
			// same reply format and filtering.
			Thread requestForGameThread = (new Thread(new Runnable() {
				@Override
				public void run() {
					
					try {

						/** RabbitMQ Connection */
						
						System.out.println("requestForGameThread has started");

						// Exchange name : "USER_REQUEST_FOR_TABLE_<table
						// option>"
						ConnectionFactory factorySend = new ConnectionFactory();
						System.out.println("requestForGameThread1 has started");
						factorySend.setHost(GlobalData.HOST);
						System.out.println("requestForGameThread2 has started");
						Connection connectionSend = factorySend
								.newConnection();
						System.out.println("requestForGameThread3 has started");
						Channel channelSend = connectionSend.createChannel();
						System.out.println("requestForGameThread4 has started");

						channelSend.exchangeDeclare(
								MESSAGE_TO_SERVER_SERVICE
										+ GlobalData.EXCHANGE_NAME, "fanout");
						System.out.println(MESSAGE_TO_SERVER_SERVICE
								+ GlobalData.EXCHANGE_NAME);

						// Exchange name : "RESPONSE_EXCHANGE_NAME_<table
						// option>"
						ConnectionFactory factoryReceive = new ConnectionFactory();
						factoryReceive.setHost(GlobalData.HOST);
						Connection connectionReceive = factoryReceive
								.newConnection();
						Channel channelReceive = connectionReceive
								.createChannel();

						channelReceive.exchangeDeclare(
								MESSAGE_FROM_SERVER_SERVICE
										+ GlobalData.EXCHANGE_NAME, "fanout");
						String queueNameReceive = channelReceive
								.queueDeclare().getQueue();

						channelReceive.queueBind(queueNameReceive,
								MESSAGE_FROM_SERVER_SERVICE
										+ GlobalData.EXCHANGE_NAME, "");

						System.out.println(" [*] Waiting for messages. To exit press CTRL+C");

						QueueingConsumer consumerReceive = new QueueingConsumer(
								channelReceive);
						channelReceive.basicConsume(queueNameReceive, true,
								consumerReceive);

						/** Create message to send */
						String messageSend = user_id + "," + GlobalData.EXCHANGE_NAME;

						System.out.println(" [x] Sent '" + messageSend + "'");
						channelSend.basicPublish(MESSAGE_TO_SERVER_SERVICE
								+ GlobalData.EXCHANGE_NAME, "", null,
								messageSend.getBytes());
						System.out.println(MESSAGE_TO_SERVER_SERVICE
								+ GlobalData.EXCHANGE_NAME);
						
						/** Wait for the response addressed to this user */
						isExchangeNameReceived = false;
						while (!isExchangeNameReceived) {

							QueueingConsumer.Delivery deliveryReceive = consumerReceive
									.nextDelivery();
							String messageReceive = new String(
									deliveryReceive.getBody());
							
							String message_params[] = messageReceive.split(",");

							if (message_params[0].equalsIgnoreCase(user_id + "")) {
								
								GlobalData.EXCHANGE_NAME = message_params[1];
								
								if(GlobalData.EXCHANGE_NAME.contains("VIP")){
									while(!isExchangeNameReceived){
										try{
											Thread.sleep(100);
											if(GlobalData.EXCHANGE_NAME.contains("VIP_TABLE_1_TEST_TABLE_")){
												isExchangeNameReceived=true;
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}else if(GlobalData.EXCHANGE_NAME.contains("REGULAR")){
									while(!isExchangeNameReceived){
										try{
											Thread.sleep(100);
											if(GlobalData.EXCHANGE_NAME.contains("REGULAR_TABLE_1_TEST_TABLE_")){
												isExchangeNameReceived=true;
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}else if(GlobalData.EXCHANGE_NAME.contains("PRIVATE")){
									while(!isExchangeNameReceived){
										try{
											Thread.sleep(100);
											if(GlobalData.EXCHANGE_NAME.contains("PRIVATE_TABLE_1_TEST_TABLE_")){
												isExchangeNameReceived=true;
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}
								
							}
						}

						/** Report the received exchange name */
						if (GlobalData.EXCHANGE_NAME != null) {
							WebCommunication.exchangeNameUpdate(
									LoginDetails.intLoginDetailIdSession + "",
									GlobalData.EXCHANGE_NAME);
						}

						/** Print message sent to Exchange and close */
						Log.d("TAG", messageSend + " sent to exchange name : "
								+ MESSAGE_TO_SERVER_SERVICE
								+ GlobalData.EXCHANGE_NAME);
						channelSend.close();
						connectionSend.close();
						channelReceive.close();
						connectionReceive.close();

					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}));

			// Cleared before the thread starts, so a true value left by an earlier request cannot
			// end the poll at once.
			isExchangeNameReceived = false;
			requestForGameThread.start();
			
			// Also ends when the request thread fails, as it does when the broker can't be reached
			while(!isExchangeNameReceived && requestForGameThread.isAlive()){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Built here, so onPostExecute on the main thread only has to attach it.
			if(isExchangeNameReceived){
				userInfo = new Bundle();

				if (login_type == 0) {
					userInfo.putInt("LOGIN_TYPE", 0);
				} else {
					userInfo.putInt("LOGIN_TYPE", 1);
				}
				userInfo.putString("USER_NAME", user_name);
				userInfo.putInt("USER_ID", user_id);
				userInfo.putLong("GREEN_CHIP_BALANCE", green_chip);
				userInfo.putLong("RED_CHIP_BALANCE", red_chip);
				userInfo.putLong("USER_ID_LONG", user_id_long);
				if (imageAvatarSelected != -1) {
					userInfo.putInt("MY_AVATAR", imageAvatarSelected);
				} else {
					userInfo.putInt("MY_AVATAR", 2);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void sResponse) {
			super.onPostExecute(sResponse);
			// Dismissed in both outcomes, before either the fragment switch or the toast.
			customProgressBar.dismiss();
			if(isExchangeNameReceived){
				Fragment fragmentGameFragment = new TestGameFragment();
				fragmentGameFragment.setArguments(userInfo);
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.main_activity, fragmentGameFragment)
						.commit();
			}else{
				// Reached whenever the request thread ended without a matching reply, for example
				// because a reply lacked a comma.
				Toast.makeText(getActivity(), "Could not Connect to Network", Toast.LENGTH_SHORT).show();
			}
			
			
		}
	}
}
