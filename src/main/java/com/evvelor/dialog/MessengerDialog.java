/*
 * Runs a one-to-one chat dialog. onActivityCreated reads the receiver and sender ids and names
 * from the fragment arguments, loads the stored recent messages for the receiver through
 * DBFactory, and draws each as a black TextView prefixed by whose it is. The send button publishes
 * the typed text with both names and ids to a fanout exchange named after the receiver. It also
 * appends the text to the list and saves it marked "true", the flag that later shows it under the
 * sender's name. Arguments must be set before the dialog is shown, since getArguments() is used
 * without a null check.
 */
package com.evvelor.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvelor.ui.DBFactory;
import com.evvelor.ui.GlobalData;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.beltavex.threepatti.R;

import java.io.IOException;

public class MessengerDialog extends DialogFragment{

	public LinearLayout messageAreaLL;
	public TextView messageArea;
	public Button send_btn,cancel_btn;
	private Dialog dialog = null;
	private static LinearLayout.LayoutParams lpLeft; 
	private static LinearLayout.LayoutParams lpRight;
	public TextView toMessageTV;
	/**
	 * Next view id to hand out. It starts at the number of loaded messages so sent ones continue
	 * the sequence; for example, five loaded use ids 0 to 4 and the first sent gets 5.
	 */
	public int res_id_count=0;
	private static final String TAG = "MessengerDialog";

	public EditText messageET;
	String Message;
	int reciever_uid,sender_uid;
	String receiver_name,sender_name;

	String from_id = null, to_id = null;
	String to_name = null, from_name = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		System.out.println("onCreate : MessengerDialog");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		System.out.println("onCreateView : MessengerDialog");
		View rootView = inflater.inflate(R.layout.messaging_dialog_fragment, container, false);
		send_btn= (Button) rootView.findViewById(R.id.send_msg_btn);
		messageAreaLL=(LinearLayout) rootView.findViewById(R.id.message_area_ll);
		messageET=(EditText) rootView.findViewById(R.id.type_message_et);
		toMessageTV=(TextView) rootView.findViewById(R.id.title_tv1);
		messageArea=(TextView) rootView.findViewById(R.id.message_area_tv);

		lpLeft = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		System.out.println("onCreateDialog : MessengerDialog");
		dialog =super.onCreateDialog(savedInstanceState);
		// Must be requested before content is set, so it is done here before the dialog is
		// returned.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("onActivityCreated : MessengerDialog");



		Bundle bundle = getArguments();

		// Missing ids default to 0; missing names come back null and would print as "null" in the
		// labels.
		reciever_uid=bundle.getInt("recv_user_id", 0);
		sender_uid=bundle.getInt("send_user_id", 0);
		receiver_name=bundle.getString("r_name");
		sender_name=bundle.getString("s_name");
		Log.d(TAG, "reciever_uid :" + reciever_uid + "\n sender_uid : " + sender_uid + "\n receiver_name : " + receiver_name + "\n sender_name" + sender_name);
		System.out.println("reciever_uid :" + reciever_uid + "\n sender_uid : " + sender_uid + "\n receiver_name : " + receiver_name + "\n sender_name" + sender_name);

		toMessageTV.setText("To : "+receiver_name);


		DBFactory dbFactory1 = new DBFactory(getActivity().getApplicationContext());
		dbFactory1.open();
		// Column 0 of each row is the message text and column 1 the sender flag as text.
		Cursor crs = dbFactory1.getLastFiveMessages(reciever_uid);
		int arraySize = crs.getCount();
		Log.d(TAG, "arraySize : " + arraySize);
		// Both arrays are sized from getCount(), so index i stays in range as the cursor walks
		// each row once.
		String[] message = new String[arraySize];
		String[] isSender = new String[arraySize];
		res_id_count = arraySize;
		int i=0;
		if (crs != null) {
			while (crs.moveToNext()) {
				message[i] = crs.getString(0);
				isSender[i]= crs.getString(1);
				Log.v(TAG,"message["+i+"] : "+message[i]+", isSender["+i+"] : "+isSender[i]);
				i++;
			}
			crs.close();
		}
		dbFactory1.close();

		String toDisplay="";

		TextView[] messageTvs;

		messageTvs = new TextView[arraySize];
		messageAreaLL.removeAllViews();
		for(int j=0;j<message.length;j++){
			// Rows flagged "true" are labelled with the sender's name and "false" with the
			// receiver's, in either letter case. A row with any other flag adds no view.
			if(isSender[j].equalsIgnoreCase("true")){
				toDisplay = sender_name + " : " + message[j] + "\n";
				Log.d(TAG, toDisplay+"IF");
				messageTvs[j] = new TextView(getActivity().getApplicationContext());
				messageTvs[j].setId(j); 
				messageTvs[j].setTextColor(Color.BLACK);
				messageTvs[j].setText(toDisplay);
				messageAreaLL.addView(messageTvs[j]);

			}else if (isSender[j].equalsIgnoreCase("false")){
				toDisplay = receiver_name + " : " + message[j] + "\n";
				Log.d(TAG, toDisplay+"Else");
				messageTvs[j] = new TextView(getActivity().getApplicationContext());
				messageTvs[j].setId(j); 
				messageTvs[j].setTextColor(Color.BLACK);
				messageTvs[j].setText(toDisplay);
				messageAreaLL.addView(messageTvs[j]);
			}
		}

		// Ends up holding only the last rendered line, or "" when no row matched.
		messageArea.setText(toDisplay);

		/*Message sent to the user */
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String messageToSend=messageET.getText().toString();
				System.out.println(messageToSend);

				// Only a completely empty box is rejected; text made only of spaces is sent.
				if(messageToSend.equalsIgnoreCase("")){
					Toast.makeText(getActivity(), "Please Type Message !", Toast.LENGTH_LONG).show();
				}	
				else{

					LinearLayout ll=new LinearLayout(getActivity().getApplicationContext());
					ll.setOrientation(LinearLayout.HORIZONTAL);
					// The payload is comma-joined as text, sender name, receiver name, sender id,
					// receiver id; for example "hello,A,B,3,9" for sender 3 writing to 9.
					sendMessageToUser(reciever_uid, messageToSend + "," + sender_name + "," + receiver_name + "," + sender_uid + "," + reciever_uid);	

					String toDisplay = sender_name + " : " + messageToSend + "\n";
					System.out.println("toDisplay1" + toDisplay);
					TextView addTextView = new TextView(getActivity().getApplicationContext());
					// Post-increment gives this view the current count and advances it for the
					// next send.
					addTextView.setId(res_id_count++); 
					addTextView.setTextColor(Color.BLACK);
					addTextView.setText(toDisplay);
					ll.addView(addTextView);
					System.out.println("toDisplay2" + ll.getId());
					// Each sent line is wrapped in its own horizontal LinearLayout, whereas loaded
					// lines are added directly.
					messageAreaLL.addView(ll); //insert into data base now.
					DBFactory dbFactory = new DBFactory(getActivity().getApplicationContext());
					dbFactory.open();
					// "true" marks the row as written by this user, so a reload shows it under
					// sender_name.
					dbFactory.insertMessageRecord(""+reciever_uid,"String",messageToSend, "true");
					dbFactory.close();

					messageET.setText("");	


				}

			}
		});

	}
	
	private static void startGettingMessages(){
		Thread getMessages = new Thread(){
			public void run(){
				try{
					Thread.sleep(300);
				}catch(InterruptedException ie){
					ie.printStackTrace();
				}
			}
		};
		getMessages.start();
	}

	/**
	 * Static and self-contained: each call opens its own connection on a new thread, so it needs
	 * no dialog instance.
	 */
	public static void sendMessageToUser(final int recv_uid, final String message){

		Thread messageSenderThread = new Thread(){
			public void run(){
				// One fanout exchange per receiver; for example, receiver 9 uses "queue_of_uid_9",
				// and the empty routing key below is ignored by fanout.
				String EXCHANGE_NAME = "queue_of_uid_"+recv_uid;

				ConnectionFactory factory = new ConnectionFactory();

				factory.setHost(GlobalData.HOST);
				try{
					Connection connection = factory.newConnection();
					Channel channel = connection.createChannel();

					channel.exchangeDeclare(EXCHANGE_NAME, "fanout");

					channel.basicPublish(EXCHANGE_NAME, "", null, message.getBytes());
					System.out.println(" [x] Sent the message from this user"+ message +  "' on queue : queue_of_uid_"+recv_uid);
					Log.d(TAG, " [x] Sent the message from this user");
					channel.close();
					connection.close();
					System.out.println("Done sending the message");
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		};
		messageSenderThread.start();

	}

}
