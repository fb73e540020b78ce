/*
 * Plays the client side of a three-card table game over RabbitMQ fanout exchanges and draws the
 * seats, stakes, deals and results. onActivityCreated loads the player from the arguments and sets
 * up sounds, speech and the TableDialog presets. It then starts GamePlay, which publishes a join
 * request, reads the table exchange in a loop and posts view changes to the main thread, and
 * UserMessageHandler, which reads this user's chat exchange. GamePlay.onClick turns presses into
 * comma-separated messages that fanoutMessage publishes on short-lived threads. Static fields such
 * as messageCountMap, totalBootAmt and RED_CHIP are shared across these threads. onStop publishes
 * a leave action, cancels both tasks and finishes the activity.
 */
package com.evvelor.fragments;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvelor.adapters.Actions;
import com.evvelor.adapters.Card;
import com.evvelor.adapters.Images;
import com.evvelor.adapters.JsonData;
import com.evvelor.adapters.LoginDetails;
import com.evvelor.adapters.SharedData;
import com.evvelor.adapters.Suit;
import com.evvelor.adapters.Table;
import com.evvelor.adapters.User;
import com.evvelor.dialog.LogoutDialog;
import com.evvelor.dialog.MessengerDialog;
import com.evvelor.dialog.TableDialog;
import com.evvelor.ui.DBFactory;
import com.evvelor.ui.FacebookResources;
import com.evvelor.ui.GlobalData;
import com.evvelor.ui.LogoutService;
import com.evvelor.ui.WebCommunication;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;
import com.beltavex.threepatti.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class TestGameFragment extends Fragment implements View.OnClickListener
{
	private static final String TAG = "TestGameFragment";
	/**
	 * Application context set in onActivityCreated. The background loops, the DB helper and the
	 * Toasts shown from posted runnables all read it, so it must be set before either task starts.
	 */
	public static Context context;
	private int bootInfo, potValueInfo, minAmountInfo;
	private static int login_type;
	/**
	 * Set from the USER_ID argument. onStop's leave message, setPendingIntent and the logout
	 * dialog read it, so it stays the id used when talking to the table.
	 */
	public static int user_id;
	String user_name;
	/**
	 * Avatar index from the MY_AVATAR argument, defaulting to 1. It indexes Images.imagesNew for
	 * the main seat and is copied into u1 as its icon, which the join request sends to the table.
	 */
	public static int my_avatar;
	private TextView tv_balance;
	private LinearLayout dashboard;
	private Button buttonLogout;
	private ImageView miv;
	private TextView thisUserBal;
	private Typeface ruppeeFace;
	public static int thisUserId;
	public static String thisUserName;
	private Button share;
	private SharedData shared;

	GamePlay myGame;
	UserMessageHandler myUserMessageHandler;

	/**
	 * Unread chat count per sender id. The user-queue consumers increment it from a background
	 * thread, and the chat badge clicks reset an entry to 0 on the main thread before the
	 * messenger opens.
	 */
	public static HashMap<Integer, Integer> messageCountMap;
	/**
	 * Chat badge TextView per other player id, filled during game setup for every seat except this
	 * user's. The chat consumer looks the sender up here and skips the badge when the sender has
	 * no seat.
	 */
	public static HashMap<Integer, TextView> messageTvMap;
	public static HashMap<Integer, LinearLayout> user_inner_ll_global;
	long green_chip, user_id_long;
	long red_chip;
	private int session;
	private Button button_message_icon;
	private Button button_setting_icon;
	private Button button_info_icon;
	public static int gvcount;
	boolean flagRecievedNoExchangeName;
	/**
	 * Static so posted runnables can vibrate without a fragment reference. It is obtained once in
	 * onActivityCreated and used for a 200 ms buzz when the turn comes to this user.
	 */
	private static Vibrator vibrator;
	/**
	 * Sample id of the coin sound played by GamePlay.onTouch. It is played only after the pool
	 * reports a finished load through the loaded flag.
	 */
	private int soundID;
	private SoundPool soundPool;
	/**
	 * Set by the SoundPool listener when any sample finishes loading. onTouch checks it so no
	 * sample is played before the pool is ready.
	 */
	private boolean loaded = false;
	/**
	 * String form of the session tag from SharedData. Every game-log update sends it, at a round
	 * end, in the winner handler and in the final catch block.
	 */
	String sessionString;
	/**
	 * Handshake between the main thread and the GamePlay worker during game setup. It is -1 while
	 * the posted runnable hides the five seat layouts and 0 once the loop reaches the last seat;
	 * the worker polls it every 100 ms before clearing its maps.
	 */
	public static int isAllViewsCleaned = -1;
	PendingIntent toBackgroundService;
	private String tableName = "";

	public static ThreadPoolExecutor executor;

	/**
	 * Becomes true once a setup message lists this user's id. Together with is_game_running it
	 * decides whether a later setup message is processed, and a setup without this user leaves the
	 * seats empty.
	 */
	private boolean isProperSetupMsgRcv = false;

	private int soundCoinAnimation;

	/**
	 * Left and right volume handed to soundPool.play for the coin animations. onTouch computes its
	 * own local volume from the music stream instead.
	 */
	public static int volume = 1;

	public static boolean facebookLogin = false;
	/**
	 * Shared speech engine, created only while it is null. The stop, pause and destroy callbacks
	 * shut it down and set it back to null, so the next onActivityCreated builds a new one.
	 */
	public static TextToSpeech ttobj = null;
	/**
	 * Balance taken after a game-log update. Each caller sets
	 * WebCommunication.logout_keep_on_updating to 0, starts the update, sleeps until the flag
	 * turns non-zero and then copies this value into u1.
	 */
	public static int RED_CHIP = 0;
	/**
	 * Running total this user staked in the current round: the dealt boot plus every BLIND, CHAAL
	 * or SHOW amount. It is shown in the logout warning and the pack or leave toast, and reset to
	 * 0 when a round result arrives or the user packs or leaves.
	 */
	private static int totalBootAmt = 0;
	/**
	 * Text of the three dealt cards, filled when this user's cards arrive. All three are sent with
	 * every game-log update.
	 */
	private static String userCard0 = "";
	private static String userCard1 = "";
	private static String userCard2 = "";
	/**
	 * Model of the local player shared by both background tasks and the UI runnables. Its red chip
	 * count is the balance shown on screen and sent in join and leave messages.
	 */
	User u1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only caches views here; listeners and content are set in onActivityCreated, which needs
		// the activity context and the arguments.
		View rootView = inflater.inflate(R.layout.game_fragment_test, container, false);
		miv = (ImageView) rootView.findViewById(R.id.image_user_0);
		thisUserBal = (TextView) rootView.findViewById(R.id.main_user_balance);
		share = (Button) rootView.findViewById(R.id.share_app_btn2);
		dashboard = (LinearLayout) rootView.findViewById(R.id.dash_board);
		button_message_icon = (Button) rootView.findViewById(R.id.button_message_icon);
		button_setting_icon = (Button) rootView.findViewById(R.id.button_setting_icon);
		button_info_icon = (Button) rootView.findViewById(R.id.button_info_icon);
		buttonLogout = (Button) rootView.findViewById(R.id.button_logout_icon);
		tv_balance = (TextView) rootView.findViewById(R.id.tv_balance);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
		shared = new SharedData(context);
		// The session tag is read once per fragment and kept in string form for the game-log
		// calls.
		this.session = shared.getTagSession();
		sessionString = String.valueOf(this.session);
		share.setOnClickListener(this);
		buttonLogout.setOnClickListener(this);
		button_message_icon.setOnClickListener(this);
		button_setting_icon.setOnClickListener(this);
		button_info_icon.setOnClickListener(this);
		// The static maps are recreated on every creation of the fragment, so counts and badges
		// from an earlier table do not carry over.
		user_inner_ll_global = new HashMap<Integer, LinearLayout>();
		messageCountMap = new HashMap<Integer, Integer>();
		messageTvMap = new HashMap<Integer, TextView>();
		FacebookResources.bitmapIdHashMap = new HashMap<>();

		// Up to 10 streams on the music stream. Both samples load asynchronously, and the listener
		// sets loaded for whichever finishes first.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				loaded = true;
			}
		});
		soundID = soundPool.load(context, R.raw.several_coin, 1);
		soundCoinAnimation = soundPool.load(context, R.raw.animation_sound, 1);

		// getArguments must hold these keys; a missing argument bundle makes the first getInt
		// throw. Missing longs read as 0, and MY_AVATAR falls back to 1.
		Bundle bundle = getArguments();
		user_id = bundle.getInt("USER_ID");
		user_name = bundle.getString("USER_NAME");
		green_chip = bundle.getLong("GREEN_CHIP_BALANCE");
		red_chip = bundle.getLong("RED_CHIP_BALANCE");
		user_id_long = bundle.getLong("USER_ID_LONG");
		login_type = bundle.getInt("LOGIN_TYPE");
		my_avatar = bundle.getInt("MY_AVATAR", 1);
		Log.d(TAG, "UI Change 1");
		tv_balance.setText("Balance : " + red_chip);
		Log.d(TAG, "user_id: " + user_id + "\nuser_name: " + user_name + "\nred_chip: " + red_chip + "\ngreen_chip: " + green_chip + "\nuser_id_long" + user_id_long);

		// Both branches set the same avatar image. facebookLogin only decides whether the main
		// seat image is clickable, which is what opens the user-info dialog through
		// sideUsersClickListener.
		if (facebookLogin)
		{
			miv.setImageResource(Images.imagesNew[my_avatar]);
			miv.setEnabled(true);

		}
		else
		{
			miv.setImageResource(Images.imagesNew[my_avatar]);
			miv.setEnabled(false);
		}

		// Picks the TableDialog presets by substring of the exchange name, checked in the order
		// REGULAR, PRIVATE, VIP, so a name containing two of them takes the first match. A name
		// with none of them leaves the static strings as they were.
		if (GlobalData.EXCHANGE_NAME.contains("REGULAR"))
		{
			TableDialog.stringTableType = "Regular Table";
			TableDialog.stringMinimumAmount = "1000";
			TableDialog.stringPotValue = "5000";
			TableDialog.stringBoot = "10";
		}
		else if (GlobalData.EXCHANGE_NAME.contains("PRIVATE"))
		{
			TableDialog.stringTableType = "Private Table";
			TableDialog.stringMinimumAmount = "2000";
			TableDialog.stringPotValue = "10000";
			TableDialog.stringBoot = "50";
		}
		else if (GlobalData.EXCHANGE_NAME.contains("VIP"))
		{
			TableDialog.stringTableType = "Vip Table";
			TableDialog.stringMinimumAmount = "5000";
			TableDialog.stringPotValue = "50000";
			TableDialog.stringBoot = "100";
		}

		// The dialog is created only after the static strings above are assigned, so any use of
		// them by the dialog sees this table's values.
		FragmentManager manager = getFragmentManager();
		DialogFragment newFragment = new TableDialog();
		newFragment.show(manager, "TableDialog");

		context = getActivity().getApplicationContext();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		Log.d(TAG, "vibrater s initailezed");

		// u1 must exist before either task starts below, because both build exchange names and
		// messages from it.
		u1 = new User(user_id, user_name, red_chip, green_chip, FacebookResources.uniqueFbId);
		u1.setIcon(my_avatar);
		// The long balance is narrowed to int for display, so a value above Integer.MAX_VALUE
		// would wrap.
		int red_chips = (int) u1.getRedChip();

		ruppeeFace = Typeface.createFromAsset(context.getAssets(), "Rupee.ttf");
		Log.d(TAG, "Initialized balance here: " + red_chips);
		thisUserBal.setTypeface(ruppeeFace);
		thisUserBal.setText("" + red_chips);

		Log.d(TAG, "UI Change 2");
		tv_balance.setText("Balance : " + red_chips);

		// The greeting text is captured as final so the init callback, which runs later, can speak
		// it.
		final String text = "Hello " + u1.getName() + ". Welcome to the table.. . All the best for the game";

		// Only one engine exists at a time. A second creation while the first lives is skipped,
		// and then no greeting is spoken.
		if (ttobj == null)
		{
			ttobj = new TextToSpeech(context, new TextToSpeech.OnInitListener()
			{
				@Override
				public void onInit(int status)
				{
					// Speaks only when initialisation did not fail, at 0.9 times normal rate and
					// in Canadian English. QUEUE_FLUSH drops anything still queued.
					if (status != TextToSpeech.ERROR)
					{
						ttobj.setSpeechRate(0.9f);
						ttobj.setLanguage(Locale.CANADA);
						// From API 21 the four-argument speak takes an utterance id, here the
						// fixed string "10"; older devices use the deprecated three-argument form.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						{
							ttobj.speak(text, TextToSpeech.QUEUE_FLUSH, null, "10");
						}
						else
						{
							// noinspection deprecation
							ttobj.speak(text, TextToSpeech.QUEUE_FLUSH, null);
						}
					}
				}

			});
		}
		// execute() runs GamePlay on the serial executor. UserMessageHandler goes to
		// THREAD_POOL_EXECUTOR because both loops run until cancelled, and a second serial task
		// would wait behind GamePlay for good.
		myGame = new GamePlay();
		myGame.execute();

		myUserMessageHandler = new UserMessageHandler();
		myUserMessageHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	// Listens on this user's private exchange and stores incoming chat messages
	public void canIchat()
	{
		// Runs on its own thread since nextDelivery blocks until a message arrives.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{

				Log.d(TAG, "Hey I am running");
				// Per-user fanout exchange named from the player id, for example queue_of_uid_42
				// for id 42. Declaring it is idempotent when it already exists with the same type.
				String EXCHANGE_NAME = "queue_of_uid_" + u1.getId();

				ConnectionFactory factory = new ConnectionFactory();
				factory.setHost(GlobalData.HOST);
				Connection connection;
				try
				{

					connection = factory.newConnection();
					final Channel channel = connection.createChannel();
					channel.exchangeDeclare(EXCHANGE_NAME, "fanout");

					// queueDeclare with no arguments asks the broker for a server-named,
					// exclusive, auto-delete queue, so each listener gets its own copy of every
					// message sent to the exchange.
					String queueName = channel.queueDeclare().getQueue();
					channel.queueBind(queueName, EXCHANGE_NAME, "");

					System.out.println(" [*] Waiting for messages. To exit press CTRL+C");

					QueueingConsumer consumer = new QueueingConsumer(channel);
					// Auto-acknowledge is on, so a message counts as delivered as soon as it is
					// handed over, even if handling it later throws.
					channel.basicConsume(queueName, true, consumer);

					while (true)
					{
						QueueingConsumer.Delivery delivery;
						String message = null;

						delivery = consumer.nextDelivery();
						message = new String(delivery.getBody());
						// Splits on commas and the spaces around them: field 0 is the text and
						// field 3 the sender id. For example "hello , user , 7 , 42" yields sender
						// 42. An empty body sleeps 500 ms instead.
						if (!message.isEmpty())
						{

							System.out.println(" [x] Received '" + message + "' on queue : queue_of_uid_" + u1.getId());
							Log.d(TAG, "Hey I got the message from another user");

							final String[] usermsg_params = message.split("\\s*,\\s*");
							DBFactory dbFactory = new DBFactory(context);
							dbFactory.open();
							dbFactory.insertMessageRecord(usermsg_params[3], "String", usermsg_params[0], "false");
							// A missing key starts at 1, a count of 0 (set when a badge was
							// opened) restarts at 1, and any other count goes up by one: 3 becomes
							// 4.
							if (messageCountMap.containsKey(Integer.parseInt(usermsg_params[3])))
							{
								int tempCount = messageCountMap.get(Integer.parseInt(usermsg_params[3]));
								if (tempCount == 0)
								{
									messageCountMap.remove(Integer.parseInt(usermsg_params[3]));
									messageCountMap.put(Integer.parseInt(usermsg_params[3]), 1);
								}
								else
								{
									messageCountMap.remove(Integer.parseInt(usermsg_params[3]));
									messageCountMap.put(Integer.parseInt(usermsg_params[3]), ++tempCount);
								}

							}
							else
							{
								messageCountMap.put(Integer.parseInt(usermsg_params[3]), 1);
							}

							dbFactory.close();
						}
						else
						{
							Thread.sleep(500);
						}
					}
				}
				catch (IOException e)
				{
					// Any broker, cancel or interrupt error ends the thread after printing; no
					// retry follows.
					e.printStackTrace();
				}
				catch (ShutdownSignalException e)
				{
					e.printStackTrace();
				}
				catch (ConsumerCancelledException e)
				{
					e.printStackTrace();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	public void fanoutMessage(final String message)
	{

		// Each call opens its own connection on a new thread, so two calls made back to back may
		// reach the broker in either order.
		Thread sendingThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					ConnectionFactory factory = new ConnectionFactory();
					factory.setHost(GlobalData.HOST);

					Connection connection = factory.newConnection();
					Channel channel = connection.createChannel();
					// Declaring the table exchange again is harmless as long as it keeps the
					// fanout type, and it ensures the exchange exists before the publish.
					channel.exchangeDeclare(GlobalData.EXCHANGE_NAME, "fanout");

					// Empty routing key: a fanout exchange copies the body to every bound queue,
					// this user's own GamePlay queue included.
					channel.basicPublish(GlobalData.EXCHANGE_NAME, "", null, message.getBytes());
					// Join messages carry the user's password and stay out of the log
					if (!message.startsWith(Actions.JOIN_REQUEST + ","))
					{
						System.out.println(" [x] Sent '" + message + "'");
					}

					// Channel and connection are closed per message; an exception before this
					// point skips the closing and is only printed.
					channel.close();
					connection.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		sendingThread.start();

	}

	@Override
	public void onStop()
	{
		Log.d("onStop", "onStop is called");
		// Sound and speech are released before the leave message is sent, since the activity is
		// finished at the end of this method.
		if (soundPool != null)
		{
			soundPool.release();
		}
		if (ttobj != null)
		{
			ttobj.stop();
			ttobj.shutdown();
			ttobj = null;
		}
		Thread thread = new Thread()
		{

			@Override
			public void run()
			{
				// Leave action in the USER_ACTION_TAKEN form: sender id, LEAVE_GAME, amount 0,
				// then the red chip balance twice.
				final String leave_table_message = Actions.USER_ACTION_TAKEN + "," + user_id + "," + Actions.LEAVE_GAME + ",0," + u1.getRedChip() + "," + u1.getRedChip();
				try
				{
					ConnectionFactory factory = new ConnectionFactory();
					factory.setHost(GlobalData.HOST);

					Connection connection = factory.newConnection();
					Channel channel = connection.createChannel();
					channel.exchangeDeclare(GlobalData.EXCHANGE_NAME, "fanout");
					channel.basicPublish(GlobalData.EXCHANGE_NAME, "", null, leave_table_message.getBytes());
					System.out.println(" [x] Sent '" + leave_table_message + "'");

					channel.close();
					connection.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		};
		thread.start();
		// cancel(true) interrupts both workers. For GamePlay an interrupt during nextDelivery
		// throws, and its catch block then logs the game, takes RED_CHIP and publishes its own
		// leave message.
		myGame.cancel(true);
		myUserMessageHandler.cancel(true);
		super.onStop();
		// Stopping the fragment also closes the hosting activity, so the table screen is not
		// resumed later.
		getActivity().finish();
	}

	@Override
	public void onDestroy()
	{
		Log.d("onDestroy", "onDestroy is called");
		// Release and shutdown repeat here because onDestroy can follow onStop or run on its own.
		if (soundPool != null)
		{
			soundPool.release();
		}
		if (ttobj != null)
		{
			ttobj.stop();
			ttobj.shutdown();
			ttobj = null;
		}
		getActivity().finish();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		Log.d("onPause", "onPause is called");
		if (soundPool != null)
		{
			soundPool.release();
		}
		if (ttobj != null)
		{
			ttobj.stop();
			ttobj.shutdown();
			ttobj = null;
		}
		// Pausing finishes the activity as well, so leaving the foreground ends the game screen.
		getActivity().finish();
		super.onPause();
	}

	public void setPendingIntent()
	{
		// Intent for LogoutService carrying the closing red and green balances and the user id,
		// read from GamePlay's current u1.
		Intent in = new Intent(context, LogoutService.class);
		in.putExtra("closingRedChip", myGame.getRedChipBal());
		in.putExtra("closingGreenChip", myGame.getGreenChipBal());
		in.putExtra("user_id", user_id);
		// Request code 0 and no flags, so a second call for the same service intent matches the
		// same PendingIntent.
		toBackgroundService = PendingIntent.getService(context, 0, in, 0);
	}

	public void showUserInfoDialogue(String userName, String redCHips, String greenChips)
	{
		// Three-line summary of name, red and green chips; the OK button only dismisses the
		// dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("User Information");
		alertDialog.setMessage("User Name : " + userName + "," + "\nRed Chips Balnace : " + redCHips + "," + "\n Green Chips Balance : " + greenChips);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});

		alertDialog.setIcon(R.drawable.ic_launcher);

		alertDialog.show();
	}

	@Override
	public void onClick(View v)
	{
		// The message, setting and info buttons only show a Toast naming the button.
		if (v.getId() == R.id.button_message_icon)
		{
			Toast.makeText(getActivity(), "button_message_icon", Toast.LENGTH_SHORT).show();
		}
		else if (v.getId() == R.id.button_setting_icon)
		{
			Toast.makeText(getActivity(), "button_setting_icon", Toast.LENGTH_SHORT).show();
		}
		else if (v.getId() == R.id.button_info_icon)
		{
			Toast.makeText(getActivity(), "button_info_icon", Toast.LENGTH_SHORT).show();
		}
		else if (v.getId() == R.id.share_app_btn2)
		{
			// Share sends a fixed plain-text body through the system chooser.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Choose an app to share"));
		}
		else if (v.getId() == R.id.button_logout_icon)
		{
			// Logout fills LogoutDialog's static fields before showing it: the warning text, the
			// current balances from myGame and the user id.
			FragmentManager manager = getFragmentManager();
			LogoutDialog logoutDialog = new LogoutDialog();
			// The warning quotes totalBootAmt, the amount staked this round; after staking 10 boot
			// and a 20 chaal it reads "You will loss Rs : 30".
			LogoutDialog.message = "You will loss Rs : " + totalBootAmt + "  after quiting this game.\n Are you sure about leaving?";
			LogoutDialog.red = myGame.getRedChipBal();
			LogoutDialog.green = myGame.getGreenChipBal();
			LogoutDialog.uid = user_id;
			logoutDialog.show(manager, "Logout");
			Log.v("onDestroy", "Called " + Calendar.getInstance().getTime().toString());
		}
	}

	/**
	 * Drives one table session: onPreExecute binds views and listeners on the main thread,
	 * doInBackground consumes the table exchange and posts each view change through refresh, and
	 * onClick publishes this user's moves. State in the fields is written by both the worker and
	 * the main thread.
	 */
	public class GamePlay extends AsyncTask<String, Void, String> implements View.OnClickListener, View.OnTouchListener
	{
		/**
		 * countDownTimer is the 30 second turn clock; gameStartTimer is the 10 second pre-game
		 * countdown started by a greeting with status -1.
		 */
		private CountDownTimer gameStartTimer, countDownTimer;
		private final long startTime = 30 * 1000;
		private final long interval = 1 * 1000;
		/**
		 * Per-seat maps keyed by player id. They are cleared and refilled on each game setup, and
		 * a newcomer's entries are added or moved over from a departed player.
		 */
		HashMap<Integer, ImageView> user_to_icon;
		HashMap<Integer, LinearLayout> user_to_ll;
		HashMap<Integer, LinearLayout> user_to_inner_ll;
		HashMap<Integer, RelativeLayout> user_to_card;
		HashMap<Integer, TextView> user_to_name;
		HashMap<Integer, TextView> user_to_status;
		/**
		 * Seat index 0 to 4 for each player id. Index 0 is this user's seat, and the index picks
		 * the luser_N, name_user_N and similar view ids.
		 */
		HashMap<Integer, Integer> user_to_position;
		/**
		 * Left and top of each seat layout, captured when the seat is assigned. These are the
		 * start or end points of the coin and card animations.
		 */
		HashMap<Integer, Integer[]> user_to_cordinate;
		/**
		 * Display names from the setup message, used for Toasts, the winner text and the messenger
		 * dialog.
		 */
		HashMap<Integer, String> user_names;
		HashMap<Integer, String> fb_ids;
		View.OnClickListener sideUsersClickListener;
		/**
		 * Seat state per player id: 0 when dealt in at setup, 1 after packing, 2 after leaving and
		 * 3 for a newcomer welcomed mid-game. A state of 2 marks a seat the next newcomer may
		 * take.
		 */
		HashMap<Integer, Integer> user_state;

		Button btn_bc, btn_pk, btn_se, btn_ss, btn_pl, btn_mn, btn_sideshow_accept, btn_sideshow_reject, btn_show,
				btn_lv;
		TextView pot_value, tv_boot, side_show_user_name, countDownTimerText, main_user_bal, chat_tv_1, chat_tv_2, chat_tv_3, chat_tv_4;
		LinearLayout sideshow_ar, animation_coin_set, animation_coin_pot_set, tender_lady_layout, user_view_1,
				user_view_2, user_view_3, user_view_4;

		ImageView card_1, card_2, card_3;
		/**
		 * Five boot coin views and fifteen card views: one coin per seat and three cards for each
		 * of five seats.
		 */
		LinearLayout animation_boot[];
		ImageView animation_card[];
		/**
		 * Handler on the main looper; every view change made from doInBackground goes through it.
		 */
		Handler refresh;
		Typeface face;
		/**
		 * Computed by the side-show target when the request arrives and read again when that user
		 * presses accept.
		 */
		int sideshow_winner_id, sideshow_looser_id;
		Connection connection;

		RelativeLayout card_seen;
		AnimationDrawable blinkAnim;
		Animation ani_winner_flip;
		/**
		 * Set true by game setup and false by a round result or the final catch. It gates the
		 * stake animation and whether a later setup message is taken.
		 */
		boolean is_game_running;
		TranslateAnimation lastAnim;
		String tempMessageString;
		/**
		 * Split fields of the message being handled. Each case copies the array into a final
		 * local, because the next message replaces this field while posted runnables may still
		 * run.
		 */
		String[] message_params;
		/**
		 * Last move-holder or 507 message. onClick reads field 2 as the base boot and field 3 as
		 * the player count, and ignores presses while it is null.
		 */
		String[] game_params;
		String[] info_params;
		boolean is_someone_won;
		/**
		 * isBlind stays true until the user sees the cards, isWaiting marks a user welcomed during
		 * a running game until a "Game" greeting arrives, and isMessageSpread tells onClick
		 * whether to publish the action message.
		 */
		boolean isBlind, isWaiting, exitGame, isSetupDone, isCountDownStarted, isMessageSpread;
		/**
		 * Volatile because the dealing runnable sets it on the main thread while the worker loop
		 * polls it.
		 */
		volatile boolean isCardAnimationFinished;
		/**
		 * bootMF is 1 or 2 from the minus and plus buttons, and current_see is 2 on the turn the
		 * user sees the cards. Both return to 1 after an action is published.
		 */
		int bootMF, current_see;
		int move_holder_id;
		/**
		 * The side-show requester's three cards, kept so accept can show them on screen.
		 */
		Card[] temp_uc;
		/**
		 * Counts this user's BLIND moves in the round. When it reaches 4, the next turn forces the
		 * cards open, and a round result resets it.
		 */
		int total_blind_played = 0;
		/**
		 * Card rank divided by 1000 with integer division, so a rank of 5123 gives class 5. It is
		 * sent in the accept message as the reason code.
		 */
		int winnners_winning_class;

		public GamePlay()
		{

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the main thread, so the Handler binds to the main looper and the view
			// lookups below run where views may be touched.
			refresh = new Handler(Looper.getMainLooper());

			// One listener for the main avatar, the four seat views and the four chat badges, told
			// apart by view id.
			sideUsersClickListener = new View.OnClickListener()
			{

				String userNameTD, redChipTD, greenChipTD;

				@Override
				public void onClick(View v)
				{
					switch (v.getId())
					{
					case R.id.image_user_0:
					{
						Log.d(TAG, "Json is running here");
						WebCommunication.isJsonSet = false;
						WebCommunication.getUserInfo(u1.getId());
						// This click waits here, sleeping in 100 ms steps, until
						// WebCommunication.isJsonSet turns true; only then are the JsonData fields
						// read for the dialog.
						while (!WebCommunication.isJsonSet)
						{

							try
							{
								Thread.sleep(100);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						JsonData.setFields(JsonData.myJson);
						showUserInfoDialogue(JsonData.userName, JsonData.redChips, JsonData.greenChips);
						break;
					}
					case R.id.just_user_view_2:
					{
						int uid_2 = 0;
						int layouts_id_2 = R.id.just_user_view_2;
						// Finds the player whose inner seat layout has this view id; with no match
						// the info request goes out for id 0.
						for (Map.Entry<Integer, LinearLayout> entry : user_to_inner_ll.entrySet())
						{
							if (layouts_id_2 == entry.getValue().getId())
							{
								uid_2 = entry.getKey();
							}
						}
						WebCommunication.getUserInfo(uid_2);
						break;
					}
					case R.id.chat_notify_2:
					{

						// Posted rather than run directly, so it runs after the click returns. The
						// count is set to 0, which the chat consumer treats as a restart at 1.
						refresh.post(new Runnable()
						{
							@Override
							public void run()
							{
								int required_user_id = 0;
								int layouts_id = R.id.just_user_view_2;
								for (Map.Entry<Integer, LinearLayout> entry : user_to_inner_ll.entrySet())
								{
									if (layouts_id == entry.getValue().getId())
									{
										required_user_id = entry.getKey();
									}
								}
								messageCountMap.remove(required_user_id);
								messageCountMap.put(required_user_id, 0);
								refresh.post(new Runnable()
								{

									@Override
									public void run()
									{
										((TextView) getActivity().findViewById(R.id.chat_notify_2)).setText("");
									}
								});

								// The messenger dialog gets this user as sender and the seat's
								// player as receiver, with both display names.
								Bundle bundle = new Bundle();
								bundle.putInt("send_user_id", u1.getId());
								bundle.putInt("recv_user_id", required_user_id);
								bundle.putString("r_name", user_names.get(required_user_id));
								bundle.putString("s_name", u1.getName());

								Log.d(TAG, "send_user_id: " + u1.getId() + "\n" + " recv_user_id: " + required_user_id + "\n" + " r_name" + user_names.get(required_user_id) + "\n"
										+ " s_name: " + u1.getName());
								FragmentManager manager = getFragmentManager();
								DialogFragment newFragment = new MessengerDialog();

								newFragment.setArguments(bundle);
								newFragment.show(manager, "CongratulationDialog");
							}
						});
						break;
					}
					case R.id.just_user_view_3:
					{
						int uid_3 = 0;
						int layouts_id_3 = R.id.just_user_view_3;
						for (Map.Entry<Integer, LinearLayout> entry : user_to_inner_ll.entrySet())
						{
							if (layouts_id_3 == entry.getValue().getId())
							{
								uid_3 = entry.getKey();
							}
						}
						WebCommunication.getUserInfo(uid_3);
						break;
					}
					// Same flow as the chat_notify_2 case, for the player in seat view 3.
					case R.id.chat_notify_3:
					{

						refresh.post(new Runnable()
						{
							@Override
							public void run()
							{
								int required_user_id = 0;
								int layouts_id = R.id.just_user_view_3;
								for (Map.Entry<Integer, LinearLayout> entry : user_to_inner_ll.entrySet())
								{
									if (layouts_id == entry.getValue().getId())
									{
										required_user_id = entry.getKey();
									}
								}
								messageCountMap.remove(required_user_id);
								messageCountMap.put(required_user_id, 0);
								refresh.post(new Runnable()
								{

									@Override
									public void run()
									{
										((TextView) getActivity().findViewById(R.id.chat_notify_3)).setText("");
									}
								});

								Bundle bundle = new Bundle();
								bundle.putInt("send_user_id", u1.getId());
								bundle.putInt("recv_user_id", required_user_id);
								bundle.putString("r_name", user_names.get(required_user_id));
								bundle.putString("s_name", u1.getName());

								Log.d(TAG, "send_user_id: " + u1.getId() + "\n" + " recv_user_id: " + required_user_id + "\n" + " r_name" + user_names.get(required_user_id) + "\n"
										+ " s_name: " + u1.getName());
								FragmentManager manager = getFragmentManager();
								DialogFragment newFragment = new MessengerDialog();

								newFragment.setArguments(bundle);
								newFragment.show(manager, "CongratulationDialog");
							}
						});

						break;
					}
					case R.id.just_user_view_4:
					{
						int uid_4 = 0;
						int layouts_id_4 = R.id.just_user_view_4;
						for (Map.Entry<Integer, LinearLayout> entry : user_to_inner_ll.entrySet())
						{
							if (layouts_id_4 == entry.getValue().getId())
							{
								uid_4 = entry.getKey();
							}
						}
						WebCommunication.getUserInfo(uid_4);
						break;
					}
					// Same flow for the player in seat view 4.
					case R.id.chat_notify_4:
					{

						refresh.post(new Runnable()
						{
							@Override
							public void run()
							{
								int required_user_id = 0;
								int layouts_id = R.id.just_user_view_4;
								for (Map.Entry<Integer, LinearLayout> entry : user_to_inner_ll.entrySet())
								{
									if (layouts_id == entry.getValue().getId())
									{
										required_user_id = entry.getKey();
									}
								}
								messageCountMap.remove(required_user_id);
								messageCountMap.put(required_user_id, 0);
								refresh.post(new Runnable()
								{

									@Override
									public void run()
									{
										((TextView) getActivity().findViewById(R.id.chat_notify_4)).setText("");
									}
								});

								Bundle bundle = new Bundle();
								bundle.putInt("send_user_id", u1.getId());
								bundle.putInt("recv_user_id", required_user_id);
								bundle.putString("r_name", user_names.get(required_user_id));
								bundle.putString("s_name", u1.getName());

								Log.d(TAG, "send_user_id: " + u1.getId() + "\n" + " recv_user_id: " + required_user_id + "\n" + " r_name" + user_names.get(required_user_id) + "\n"
										+ " s_name: " + u1.getName());
								FragmentManager manager = getFragmentManager();
								DialogFragment newFragment = new MessengerDialog();

								newFragment.setArguments(bundle);
								newFragment.show(manager, "CongratulationDialog");
							}
						});

						break;
					}
					case R.id.just_user_view_1:
					{
						int uid_1 = 0;
						int layouts_id_1 = R.id.just_user_view_1;
						for (Map.Entry<Integer, LinearLayout> entry : user_to_inner_ll.entrySet())
						{
							if (layouts_id_1 == entry.getValue().getId())
							{
								uid_1 = entry.getKey();
							}
						}
						WebCommunication.getUserInfo(uid_1);
						break;
					}
					// Same flow for the player in seat view 1.
					case R.id.chat_notify_1:
					{
						refresh.post(new Runnable()
						{

							@Override
							public void run()
							{
								int required_user_id = 0;
								int layouts_id = R.id.just_user_view_1;
								for (Map.Entry<Integer, LinearLayout> entry : user_to_inner_ll.entrySet())
								{
									if (layouts_id == entry.getValue().getId())
									{
										required_user_id = entry.getKey();
									}
								}
								messageCountMap.remove(required_user_id);
								messageCountMap.put(required_user_id, 0);
								refresh.post(new Runnable()
								{

									@Override
									public void run()
									{
										((TextView) getActivity().findViewById(R.id.chat_notify_1)).setText("");
									}
								});

								Bundle bundle = new Bundle();
								bundle.putInt("send_user_id", u1.getId());
								bundle.putInt("recv_user_id", required_user_id);
								bundle.putString("r_name", user_names.get(required_user_id));
								bundle.putString("s_name", u1.getName());

								Log.d(TAG, "send_user_id: " + u1.getId() + "\n" + " recv_user_id: " + required_user_id + "\n" + " r_name" + user_names.get(required_user_id) + "\n"
										+ " s_name: " + u1.getName());
								FragmentManager manager = getFragmentManager();
								DialogFragment newFragment = new MessengerDialog();

								newFragment.setArguments(bundle);
								newFragment.show(manager, "CongratulationDialog");
							}
						});

						break;
					}
					default:
					{
						break;
					}
					}

				}

			};

			face = Typeface.createFromAsset(context.getAssets(), "Rupee.ttf");
			countDownTimerText = (TextView) getActivity().findViewById(R.id.countdown_timer_test);
			// The turn clock text starts at 30, which is startTime / 1000.
			countDownTimerText.setText(String.valueOf(startTime / 1000));

			// 30 ticks of 1000 ms
			countDownTimer = new MyCountDownTimer(startTime, interval, 0);
			// Type 1 makes the timer show the "Game will start" text and set isCountDownStarted on
			// each tick.
			gameStartTimer = new MyCountDownTimer(10 * 1000, interval, 1);
			is_game_running = false;
			isProperSetupMsgRcv = false;
			isMessageSpread = true;

			user_to_icon = new HashMap<Integer, ImageView>();
			user_to_ll = new HashMap<Integer, LinearLayout>();
			user_to_inner_ll = new HashMap<Integer, LinearLayout>();
			user_to_card = new HashMap<Integer, RelativeLayout>();
			user_to_name = new HashMap<Integer, TextView>();
			user_to_status = new HashMap<Integer, TextView>();
			user_to_position = new HashMap<Integer, Integer>();
			user_to_cordinate = new HashMap<Integer, Integer[]>();
			user_names = new HashMap<Integer, String>();
			fb_ids = new HashMap<Integer, String>();
			user_state = new HashMap<Integer, Integer>();

			btn_bc = (Button) getActivity().findViewById(R.id.btn_blind_chaal);
			btn_pk = (Button) getActivity().findViewById(R.id.btn_pack);
			btn_se = (Button) getActivity().findViewById(R.id.btn_see);
			btn_ss = (Button) getActivity().findViewById(R.id.btn_side_show);
			btn_show = (Button) getActivity().findViewById(R.id.btn_show);
			btn_sideshow_accept = (Button) getActivity().findViewById(R.id.btn_sideshow_accept);
			btn_sideshow_reject = (Button) getActivity().findViewById(R.id.btn_sideshow_reject);
			btn_pl = (Button) getActivity().findViewById(R.id.btn_plus_boot);
			btn_mn = (Button) getActivity().findViewById(R.id.btn_minus_boot);

			tv_boot = (TextView) getActivity().findViewById(R.id.text_boot);
			tv_boot.setTypeface(face);
			pot_value = (TextView) getActivity().findViewById(R.id.pot_value);
			pot_value.setTypeface(face);
			main_user_bal = (TextView) getActivity().findViewById(R.id.main_user_balance);
			main_user_bal.setTypeface(face);
			sideshow_ar = (LinearLayout) getActivity().findViewById(R.id.side_show_ar_layout);
			side_show_user_name = (TextView) getActivity().findViewById(R.id.tv_sideshow_info);

			card_seen = (RelativeLayout) getActivity().findViewById(R.id.main_user_card_seen);
			card_1 = (ImageView) getActivity().findViewById(R.id.card_seen_1);
			card_2 = (ImageView) getActivity().findViewById(R.id.card_seen_2);
			card_3 = (ImageView) getActivity().findViewById(R.id.card_seen_3);

			// Fifteen card views cover three cards for each of five seats; the deal animation
			// indexes them one per card dealt.
			animation_card = new ImageView[15];
			animation_boot = new LinearLayout[5];

			animation_boot[0] = (LinearLayout) getActivity().findViewById(R.id.animation_boot1);
			animation_boot[1] = (LinearLayout) getActivity().findViewById(R.id.animation_boot2);
			animation_boot[2] = (LinearLayout) getActivity().findViewById(R.id.animation_boot3);
			animation_boot[3] = (LinearLayout) getActivity().findViewById(R.id.animation_boot4);
			animation_boot[4] = (LinearLayout) getActivity().findViewById(R.id.animation_boot5);

			animation_card[0] = (ImageView) getActivity().findViewById(R.id.animation_card1);
			animation_card[1] = (ImageView) getActivity().findViewById(R.id.animation_card2);
			animation_card[2] = (ImageView) getActivity().findViewById(R.id.animation_card3);
			animation_card[3] = (ImageView) getActivity().findViewById(R.id.animation_card4);
			animation_card[4] = (ImageView) getActivity().findViewById(R.id.animation_card5);
			animation_card[5] = (ImageView) getActivity().findViewById(R.id.animation_card6);
			animation_card[6] = (ImageView) getActivity().findViewById(R.id.animation_card7);
			animation_card[7] = (ImageView) getActivity().findViewById(R.id.animation_card8);
			animation_card[8] = (ImageView) getActivity().findViewById(R.id.animation_card9);
			animation_card[9] = (ImageView) getActivity().findViewById(R.id.animation_card10);
			animation_card[10] = (ImageView) getActivity().findViewById(R.id.animation_card11);
			animation_card[11] = (ImageView) getActivity().findViewById(R.id.animation_card12);
			animation_card[12] = (ImageView) getActivity().findViewById(R.id.animation_card13);
			animation_card[13] = (ImageView) getActivity().findViewById(R.id.animation_card14);
			animation_card[14] = (ImageView) getActivity().findViewById(R.id.animation_card15);
			animation_coin_set = (LinearLayout) getActivity().findViewById(R.id.animation_coin_set);
			animation_coin_pot_set = (LinearLayout) getActivity().findViewById(R.id.animation_coin_pot_set);
			tender_lady_layout = (LinearLayout) getActivity().findViewById(R.id.tender_lady_layout);

			user_view_1 = (LinearLayout) getActivity().findViewById(R.id.just_user_view_1);
			user_view_2 = (LinearLayout) getActivity().findViewById(R.id.just_user_view_2);
			user_view_3 = (LinearLayout) getActivity().findViewById(R.id.just_user_view_3);
			user_view_4 = (LinearLayout) getActivity().findViewById(R.id.just_user_view_4);

			miv.setOnClickListener(sideUsersClickListener);
			user_view_1.setOnClickListener(sideUsersClickListener);
			user_view_2.setOnClickListener(sideUsersClickListener);
			user_view_3.setOnClickListener(sideUsersClickListener);
			user_view_4.setOnClickListener(sideUsersClickListener);

			chat_tv_1 = (TextView) getActivity().findViewById(R.id.chat_notify_1);
			chat_tv_2 = (TextView) getActivity().findViewById(R.id.chat_notify_2);
			chat_tv_3 = (TextView) getActivity().findViewById(R.id.chat_notify_3);
			chat_tv_4 = (TextView) getActivity().findViewById(R.id.chat_notify_4);

			chat_tv_1.setOnClickListener(sideUsersClickListener);
			chat_tv_2.setOnClickListener(sideUsersClickListener);
			chat_tv_3.setOnClickListener(sideUsersClickListener);
			chat_tv_4.setOnClickListener(sideUsersClickListener);

			// Blind/chaal and show also get the touch listener for the coin sound; onTouch returns
			// false, so the click still fires.
			btn_bc.setOnClickListener(this);
			btn_bc.setOnTouchListener(this);

			btn_pk.setOnClickListener(this);
			btn_se.setOnClickListener(this);
			btn_ss.setOnClickListener(this);
			btn_show.setOnClickListener(this);
			btn_show.setOnTouchListener(this);
			btn_pl.setOnClickListener(this);
			btn_mn.setOnClickListener(this);
			btn_sideshow_accept.setOnClickListener(this);
			btn_sideshow_reject.setOnClickListener(this);

			// With game_params null, onClick returns at once until the first move-holder or 507
			// message arrives.
			message_params = null;
			game_params = null;

			// Per-session defaults: blind, waiting, base multiplier 1 and no stake yet.
			isBlind = true;
			isWaiting = true;
			exitGame = false;
			isSetupDone = false;
			isCardAnimationFinished = false;
			isCountDownStarted = false;
			bootMF = 1;
			current_see = 1;
			totalBootAmt = 0;
			move_holder_id = 0;

			ani_winner_flip = AnimationUtils.loadAnimation(context, R.anim.blink);

			// Posted so the dashboard, side-show panel, pot and card views start hidden on the
			// main thread.
			refresh.post(new Runnable()
			{
				@Override
				public void run()
				{
					dashboard.setVisibility(View.INVISIBLE);
					sideshow_ar.setVisibility(View.INVISIBLE);
					pot_value.setVisibility(View.INVISIBLE);
					card_1.setVisibility(View.INVISIBLE);
					card_2.setVisibility(View.INVISIBLE);
					card_3.setVisibility(View.INVISIBLE);
				}
			});
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				ConnectionFactory factory = new ConnectionFactory();
				factory.setHost(GlobalData.HOST);
				connection = factory.newConnection();
				Channel channel = connection.createChannel();
				channel.exchangeDeclare(GlobalData.EXCHANGE_NAME, "fanout");
				// The server-named queue is bound before the join is published, so the table's
				// reply to the join is not missed.
				String queueName = channel.queueDeclare().getQueue();
				channel.queueBind(queueName, GlobalData.EXCHANGE_NAME, "");

				System.out.println(" Waiting for Table's greeting message..");
				QueueingConsumer consumer = new QueueingConsumer(channel);
				// Consuming starts before the join goes out. Its fields are id, name, icon,
				// password, red chips twice and a trailing 0.
				channel.basicConsume(queueName, true, consumer);

				// Join request to the table
				fanoutMessage(Actions.JOIN_REQUEST + "," + u1.getId() + "," + u1.getName() + "," + u1.getIcon() + "," + GlobalData.USER_PASSWORD + "," + u1.getRedChip() + "," + u1.getRedChip() + ",0");

				Log.d(TAG, "startTime: " + startTime);

				// Checked once per message; a cancel while nextDelivery blocks ends the loop
				// through the interrupt instead.
				while (!isCancelled())
				{
					QueueingConsumer.Delivery delivery;
					String message = null;
					delivery = consumer.nextDelivery();
					message = new String(delivery.getBody());
					// Join messages carry a password and stay out of the log
					if (!message.startsWith(Actions.JOIN_REQUEST + ","))
					{
						System.out.println(message);
					}

					tempMessageString = message;
					// Field 0 of every message is the action code for the switch below; a
					// non-numeric field 0 throws and ends the loop in the catch block.
					message_params = message.split("\\s*,\\s*");

					// Player action broadcast: move the staked chips into the pot
					if (isSetupDone && (is_game_running || isCountDownStarted || is_someone_won) && Integer.parseInt(message_params[0]) == Actions.USER_ACTION_TAKEN)
					{
						// USER_ACTION_TAKEN fields: 1 player id, 2 action, 3 amount.
						final int user_id_local = Integer.parseInt(message_params[1]);
						final int action_local = Integer.parseInt(message_params[2]);
						final int boot_local = Integer.parseInt(message_params[3]);

						// A pack ends the current turn, so the turn clock is stopped.
						if (action_local == Actions.PACKED)
						{
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									Log.d(TAG, "countDownTimer canceled 1");
									countDownTimer.cancel();
								}
							});
						}

						// Only stakes animate coins. Packs and leaves change seat state through
						// the successor message instead.
						if (action_local == Actions.SHOW || action_local == Actions.BLIND || action_local == Actions.CHAAL)
						{
							// The stake leaves the balance before a later message, such as the
							// round's end, reads it.
							if (u1.getId() == user_id_local)
							{
								u1.setRedChip(u1.getRedChip() - boot_local);
							}
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									if (u1.getId() == user_id_local)
									{
										Log.d(TAG, "Yes it did run in intialization");
										Log.d(TAG, "Show Blind Chall after : " + u1.getRedChip());
										main_user_bal.setText("`" + u1.getRedChip());
										Log.d(TAG, "UI Change 3");
										tv_balance.setText("Balance : " + u1.getRedChip());
									}
									animation_coin_set.setVisibility(View.VISIBLE);
									TextView bootText = (TextView) getActivity().findViewById(R.id.animation_coin_set_text);

									bootText.setTypeface(face);
									bootText.setText("`" + boot_local);
									// The coin set starts offset by the seat's position minus its
									// own and slides back to its place. A seat at (40, 300) and a
									// coin set at (200, 150) give a start offset of (-160, 150).
									TranslateAnimation trans = new TranslateAnimation(user_to_cordinate.get(user_id_local)[0] - animation_coin_set.getLeft(), 0,
											user_to_cordinate.get(user_id_local)[1] - animation_coin_set.getTop(), 0);
									// The seat's name view holds a running number, set to "10" at
									// seating, and each stake is added to it: "10" plus a 20 stake
									// shows "30". It must contain only digits for parseInt.
									int current_value = Integer.parseInt(user_to_name.get(user_id_local).getText().toString());
									int new_value = current_value + boot_local;
									user_to_name.get(user_id_local).setText(new_value + "");
									trans.setStartOffset(100);
									Log.d("Sound", "Animation one");
									soundPool.play(soundCoinAnimation, volume, volume, 1, 0, 1f);
									trans.setDuration(1000);
									trans.setFillAfter(false);
									animation_coin_set.startAnimation(trans);
									Log.d("Sound", "Animation one");
									soundPool.play(soundCoinAnimation, volume, volume, 1, 0, 1f);
									animation_coin_set.setVisibility(View.INVISIBLE);
								}
							});
						}

					}

					switch (Integer.parseInt(message_params[0]))
					{
					case Actions.USER_TO_USER_INFO:
					{
						// USER_TO_USER_INFO is a side-show request: field 1 the target, 2 the
						// requester, 3 the move, 4 to 6 the requester's card orders, 7 the
						// requester's name.
						final String[] message_params_300 = message_params;
						refresh.post(new Runnable()
						{
							@Override
							public void run()
							{
								Toast toast = Toast.makeText(context,
										"Side Show Request : \n From : " + user_names.get(Integer.parseInt(message_params_300[2])) + "\n TO : " + user_names.get(Integer.parseInt(message_params_300[1])),
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});

						// Only the target decides the outcome, by seating the requester's cards
						// and u1 at a throwaway Table and asking it for the winner. The Table
						// arguments are fixed values.
						if ((Integer.valueOf(message_params_300[1])) == u1.getId())
						{
							info_params = message_params_300;
							Table temp_table = new Table("TEMP_GAME", 10000, 10, 900);
							User temp_u1 = new User(Integer.valueOf(message_params_300[2]), "TEMP_USER", 0L, 0L, "0");
							temp_uc = new Card[3];
							temp_uc[0] = new Card(Integer.parseInt(message_params_300[4]));
							temp_uc[1] = new Card(Integer.parseInt(message_params_300[5]));
							temp_uc[2] = new Card(Integer.parseInt(message_params_300[6]));
							temp_u1.setCard(temp_uc);
							temp_table.joinUser(temp_u1);
							temp_table.joinUser(u1);
							User tempWinnerUser = temp_table.findWinner();
							winnners_winning_class = (tempWinnerUser.getCardRank() / 1000);
							sideshow_winner_id = tempWinnerUser.getId();
							// The loser is whichever of the two did not win, stored for the accept
							// button.
							if (temp_u1.getId() == sideshow_winner_id)
							{
								sideshow_looser_id = u1.getId();
							}
							else
							{
								sideshow_looser_id = temp_u1.getId();
							}

							// The accept and reject panel shows the requester's name from field 7.
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									side_show_user_name.setText("Sideshow request by " + info_params[7]);
									sideshow_ar.setVisibility(View.VISIBLE);
								}
							});
						}
						break;
					}
					case Actions.USER_ACCEPTED_SIDE_SHOW:
					{
						// Acceptance fields: 1 the acceptor, 2 the winner, 3 the loser, 4 to 6 the
						// acceptor's card orders, 7 the win class.
						final String[] message_params_301 = message_params;
						final int acc_user_id = Integer.parseInt(message_params_301[1]);
						final int id_won_show = Integer.parseInt(message_params_301[2]);
						final int id_lost_show = Integer.parseInt(message_params_301[3]);
						final String show_acc_user_name = user_names.get(Integer.parseInt(message_params_301[1]));
						final String show_won_user_name = user_names.get(Integer.parseInt(message_params_301[2]));
						final String show_lost_user_name = user_names.get(Integer.parseInt(message_params_301[3]));

						// Players outside the side show only get a Toast naming the acceptor,
						// winner and loser.
						if (u1.getId() != id_won_show && u1.getId() != id_lost_show)
						{
							refresh.post(new Runnable()
							{

								@Override
								public void run()
								{
									Toast toast = Toast.makeText(context, "User " + show_acc_user_name + " Accepted Side Show !" + "\n" + "User Won : " + show_won_user_name + "\n"
											+ "User Lost : " + show_lost_user_name, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
						}
						if (u1.getId() == id_won_show || u1.getId() == id_lost_show)
						{
							// Class codes map to the hand names shown: -1 for all others out, then
							// 6 down to 1 from Trail to High Card. Any other value leaves the
							// reason empty.
							int winReasonClass = Integer.parseInt(message_params_301[7]);
							String tempString = "";
							if (winReasonClass == -1)
							{
								tempString = "All other user timed out or packed !";
							}
							else if (winReasonClass == 6)
							{
								tempString = "Trail : Three cards of the same rank !";
							}

							else if (winReasonClass == 5)
							{
								tempString = "Pure Sequence : Three consecutive cards of the same suit !";
							}
							else if (winReasonClass == 4)
							{
								tempString = "Sequence : Three consecutive cards not all in the same suit !";
							}
							else if (winReasonClass == 3)
							{
								tempString = "Color : Three cards of the same suit that are not in sequence !";
							}
							else if (winReasonClass == 2)
							{
								tempString = "Pair : Two cards of the same rank !";
							}
							else if (winReasonClass == 1)
							{
								tempString = "High Card : Winner has highest cards !";
							}

							final String winReasonString = tempString;
							refresh.post(new Runnable()
							{

								@Override
								public void run()
								{
									Toast toast = Toast.makeText(context, "User " + show_acc_user_name + " Accepted Side Show !" + "\n" + "User Won : " + show_won_user_name + "\n"
											+ winReasonString, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
						}

						// The requester, involved but not the acceptor, sees the acceptor's cards
						// laid over the acceptor's seat, 40 px below its top.
						if (u1.getId() != Integer.parseInt(message_params_301[1]) && (id_won_show == u1.getId() || id_lost_show == u1.getId()))
						{
							refresh.post(new Runnable()
							{

								@Override
								public void run()
								{
									RelativeLayout rl_loser_cards = (RelativeLayout) getActivity().findViewById(R.id.card_winner);
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_loser_cards.getLayoutParams();
									params.leftMargin = user_to_cordinate.get(acc_user_id)[0];
									params.topMargin = user_to_cordinate.get(acc_user_id)[1] + 40;
									user_to_card.get(acc_user_id).setVisibility(View.INVISIBLE);
									rl_loser_cards.setLayoutParams(params);
									rl_loser_cards.setVisibility(View.VISIBLE);
									Card cd1 = new Card(Integer.parseInt(message_params_301[4]));
									ImageView card_other_1 = (ImageView) getActivity().findViewById(R.id.card_seen_other_1);
									// Drawable names are built from the card's number plus two and
									// its suit name, so number 0 yields "c2_of_" followed by
									// Suit.string for that suit.
									int id0 = getResources().getIdentifier("c" + (cd1.getNumber() + 2) + "_of_" + Suit.string[cd1.getSuit()], "drawable", context.getPackageName());
									card_other_1.setImageResource(id0);
									Card cd2 = new Card(Integer.parseInt(message_params_301[5]));
									ImageView card_other_2 = (ImageView) getActivity().findViewById(R.id.card_seen_other_2);
									int id1 = getResources().getIdentifier("c" + (cd2.getNumber() + 2) + "_of_" + Suit.string[cd2.getSuit()], "drawable", context.getPackageName());
									card_other_2.setImageResource(id1);
									Card cd3 = new Card(Integer.parseInt(message_params_301[6]));
									ImageView card_other_3 = (ImageView) getActivity().findViewById(R.id.card_seen_other_3);
									int id2 = getResources().getIdentifier("c" + (cd3.getNumber() + 2) + "_of_" + Suit.string[cd3.getSuit()], "drawable", context.getPackageName());
									card_other_3.setImageResource(id2);
								}
							});

						}

						// The worker sleeps 5 s so the revealed cards stay up; messages arriving
						// meanwhile wait in the consumer's queue.
						try
						{
							Thread.sleep(5000);
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}

						// Afterwards each side restores the other player's face-down cards and
						// hides the reveal panel.
						if (u1.getId() == id_won_show)
						{
							refresh.post(new Runnable()
							{

								@Override
								public void run()
								{
									user_to_card.get(id_lost_show).setVisibility(View.VISIBLE);
									RelativeLayout rl_card_show_receive = (RelativeLayout) getActivity().findViewById(R.id.card_winner);
									rl_card_show_receive.setVisibility(View.INVISIBLE);

								}
							});
						}
						if (u1.getId() == id_lost_show)
						{
							refresh.post(new Runnable()
							{

								@Override
								public void run()
								{
									user_to_card.get(id_won_show).setVisibility(View.VISIBLE);
									RelativeLayout rl_card_show_receive = (RelativeLayout) getActivity().findViewById(R.id.card_winner);
									rl_card_show_receive.setVisibility(View.INVISIBLE);

								}
							});
						}

						break;
					}
					case Actions.USER_REJECTED_SIDE_SHOW:
					{
						// A rejection only produces a Toast naming the rejecting player.
						final String[] message_params_302 = message_params;
						refresh.post(new Runnable()
						{

							@Override
							public void run()
							{
								Toast toast = Toast.makeText(context, "User " + user_names.get(Integer.parseInt(message_params_302[1])) + " Has Rejected Side Show", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
						break;
					}
					case Actions.TABLE_TO_USER_MOVE_HOLDER:
					{
						// Move-holder fields: 1 the player to act, 2 the boot, 3 the players left,
						// 4 the pot. Storing them in game_params is what enables onClick.
						game_params = message_params;
						int total_player = Integer.parseInt(game_params[3]);
						move_holder_id = Integer.parseInt(game_params[1]);
						int boot_player = Integer.parseInt(game_params[2]);

						// Show is offered only when exactly two players remain, and with two the
						// side-show button is hidden.
						if (total_player == 2)
						{
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									btn_show.setVisibility(View.VISIBLE);
									btn_ss.setVisibility(View.INVISIBLE);
								}
							});

						}
						else
						{

							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									btn_show.setVisibility(View.INVISIBLE);
								}
							});

						}

						// With fewer than two players left, pack is disabled.
						if (total_player < 2)
						{
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									btn_pk.setEnabled(false);
								}
							});

						}
						else
						{
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									btn_pk.setEnabled(true);
								}
							});

						}
						final int potValue = Integer.parseInt(game_params[4]);
						refresh.post(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									Thread.sleep(100);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								pot_value.setText("`" + potValue);
							}
						});

						move_holder_id = Integer.parseInt(game_params[1]);

						// Every seat gets a runnable: the holder's seat gets the blinking frame
						// list, the others the plain frame. Each runnable restarts the turn clock,
						// so it restarts once per seat.
						Iterator<Map.Entry<Integer, LinearLayout>> iterator = user_to_inner_ll.entrySet().iterator();

						while (iterator.hasNext())
						{
							Map.Entry<Integer, LinearLayout> entry = iterator.next();
							final LinearLayout ll_fade = entry.getValue();
							if (entry.getKey() == Integer.parseInt(game_params[1]))
							{
								refresh.post(new Runnable()
								{
									@Override
									public void run()
									{

										if (blinkAnim != null)
										{
											blinkAnim.stop();
										}
										// Side show is hidden when this user's successor is the
										// user itself or when two or fewer players remain.
										if (u1.getId() == u1.getId_sc() || total_player <= 2)
										{
											btn_ss.setVisibility(View.INVISIBLE);
										}
										else
										{
											btn_ss.setVisibility(View.VISIBLE);
										}
										countDownTimerText.setVisibility(View.VISIBLE);
										countDownTimer.start();
										ll_fade.setBackgroundResource(0);
										ll_fade.setBackgroundResource(R.drawable.animation_list);
										blinkAnim = (AnimationDrawable) ll_fade.getBackground();
										blinkAnim.start();

									}
								});

							}
							else
							{
								refresh.post(new Runnable()
								{
									@Override
									public void run()
									{
										ll_fade.setBackgroundResource(R.drawable.frame);
										countDownTimerText.setVisibility(View.VISIBLE);
										countDownTimer.start();
									}

								});

							}
						}
						int boot_value = Integer.parseInt(game_params[2]);
						refresh.post(new Runnable()
						{
							@Override
							public void run()
							{
								tv_boot.setText("`" + boot_value);
							}
						});

						// Only the player whose turn it is sees the dashboard and the forced see
						// below.
						if (Integer.parseInt(game_params[1]) == u1.getId())
						{
							// After four blind moves the cards open: isBlind is cleared,
							// current_see becomes 2 and the shown boot doubles, so a boot of 10
							// shows 20. A seen message is published for the others.
							if (total_blind_played == 4)
							{
								isBlind = false;
								if (move_holder_id == u1.getId())
								{
									current_see = 2;
								}
								refresh.post(new Runnable()
								{
									@Override
									public void run()
									{
										btn_bc.setBackgroundResource(R.drawable.chaal);
										btn_se.setVisibility(View.INVISIBLE);
										int tempDisplayBoot = 2 * boot_value;
										tv_boot.setText("`" + tempDisplayBoot);
										Card[] cd = u1.getCard();
										int id0 = getResources().getIdentifier("c" + (cd[0].getNumber() + 2) + "_of_" + Suit.string[cd[0].getSuit()], "drawable", context.getPackageName());
										int id1 = getResources().getIdentifier("c" + (cd[1].getNumber() + 2) + "_of_" + Suit.string[cd[1].getSuit()], "drawable", context.getPackageName());
										int id2 = getResources().getIdentifier("c" + (cd[2].getNumber() + 2) + "_of_" + Suit.string[cd[2].getSuit()], "drawable", context.getPackageName());

										card_1.setImageResource(id0);
										card_2.setImageResource(id1);
										card_3.setImageResource(id2);
									}
								});
								String send_seen_message = Actions.USER_CARD_SEEN + "," + u1.getId();
								fanoutMessage(send_seen_message);
								isMessageSpread = false;
							}
							// The turn reaches this user: the dashboard appears and the device
							// buzzes for 200 ms where a vibrator exists.
							if (Integer.parseInt(game_params[1]) == u1.getId())
							{
								refresh.post(new Runnable()
								{
									@Override
									public void run()
									{
										dashboard.setVisibility(View.VISIBLE);
										if (vibrator.hasVibrator())
										{
											vibrator.vibrate(200);
											Log.d(TAG, "Yes it can vibrate");
										}
									}

								});

							}

						}

						break;

					}

					case Actions.GREETING_FROM_TABLE:
					{
						refresh.post(new Runnable()
						{
							@Override
							public void run()
							{

								Log.d(TAG, "startTime: " + startTime);
								// A balance of 10 or less shows a Toast, sleeps 2 s on the main
								// thread and finishes the activity.
								if (getRedChipBal() <= 10)
								{
									showToast("Low Balance");
									try
									{
										Thread.sleep(2000);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									finally
									{
										getActivity().finish();
									}
								}
								Log.d(TAG, "GREETING_FROM_TABLE Red balance: 001" + getRedChipBal());
								main_user_bal.setText("`" + u1.getRedChip());
								Log.d(TAG, "UI Change 4");
								tv_balance.setText("Balance : " + u1.getRedChip());

							}
						});
						Log.d("Actions.GREETING_FROM_TABLE", "Actions.GREETING_FROM_TABLE");
						// Greeting fields: 1 status (-1 or 0), 2 text, 3 player id, 4 icon, 5
						// player count, 6 profile id, with "0" meaning none.
						final String[] message_params_502 = message_params;
						System.out.println(" [x] Table '" + message_params_502[2] + "'");
						if (message_params_502[2].contains("Welcome"))
						{
							if (message_params_502[6].equalsIgnoreCase("0"))
							{
								fb_ids.put(Integer.parseInt(message_params_502[3]), message_params_502[6]);
							}
							else
							{
								// A profile picture not yet cached is requested, and the worker
								// sleeps in 100 ms steps until the map holds it.
								if (!FacebookResources.bitmapIdHashMap.containsKey(message_params_502[6]))
								{
									FacebookResources.getProfilePic(message_params_502[6]);
									while (!FacebookResources.bitmapIdHashMap.containsKey(message_params_502[6]))
									{
										Thread.sleep(100);
									}

								}
								fb_ids.put(Integer.parseInt(message_params_502[3]), message_params_502[6]);
							}
							if (u1.getId() == Integer.parseInt(message_params_502[3]))
							{
								isWaiting = true;
							}
						}

						// Text whose first word is "Game" clears isWaiting, so this user takes
						// part in the coming round.
						if ((message_params_502[2].split(" ")[0].equalsIgnoreCase("Game")))
						{
							isWaiting = false;
						}

						// A newcomer during play: status 0, someone other than this user, and more
						// than two players in total.
						if (message_params_502[2].contains("Welcome") && Integer.parseInt(message_params_502[1]) == 0 && Integer.parseInt(message_params_502[3]) != u1.getId() && Integer.parseInt(message_params_502[5]) > 2)
						{
							String fb_id = message_params_502[6];
							final int thisUid = Integer.parseInt(message_params_502[3]);
							if (fb_id.equalsIgnoreCase("0"))
							{
							}
							// A seat freed by a player who left is reused for the newcomer
							int userIdLeftGame = -1;
							for (Map.Entry<Integer, Integer> entry : user_state.entrySet())
							{
								// A player who left before the last deal holds no seat any more
								if (entry.getValue() == 2 && user_to_position.containsKey(entry.getKey()))
								{
									userIdLeftGame = entry.getKey();
									break;
								}
							}

							// With no freed seat the newcomer gets seat index count minus one:
							// with 4 players that is seat 3, so luser_3, just_user_view_3 and
							// card_view_user_3.
							if (userIdLeftGame == -1)
							{
								final int total_users = Integer.parseInt(message_params_502[5]);
								final int newUserId = Integer.parseInt(message_params_502[3]);

								int position1 = total_users - 1;
								int id_user = getResources().getIdentifier("luser_" + position1, "id", context.getPackageName());
								final LinearLayout ll_502 = (LinearLayout) getActivity().findViewById(id_user);

								int id_user_view = getResources().getIdentifier("just_user_view_" + position1, "id", context.getPackageName());
								final LinearLayout ll_inner_502 = (LinearLayout) getActivity().findViewById(id_user_view);

								int id_card_view = getResources().getIdentifier("card_view_user_" + position1, "id", context.getPackageName());
								final RelativeLayout rl_card_502 = (RelativeLayout) getActivity().findViewById(id_card_view);

								user_to_ll.put(newUserId, ll_502);
								user_to_card.put(newUserId, rl_card_502);
								user_to_inner_ll.put(newUserId, ll_inner_502);
								// Coordinates are read from the layout now, so the seat must
								// already be laid out for the animations to start from the right
								// place.
								user_to_cordinate.put(newUserId, new Integer[] { ll_502.getLeft(), ll_502.getTop() });

								int id_tv1 = getResources().getIdentifier("name_user_" + position1, "id", context.getPackageName());
								int id_sv1 = getResources().getIdentifier("status_user_" + position1, "id", context.getPackageName());
								int id_iv1 = getResources().getIdentifier("image_user_" + position1, "id", context.getPackageName());
								// The display name is the first word of the greeting text.
								final String name1 = message_params_502[2].split(" ")[0];
								final int user_icon1 = Integer.parseInt(message_params_502[4]);

								final TextView tv1 = (TextView) getActivity().findViewById(id_tv1);
								final TextView sv1 = (TextView) getActivity().findViewById(id_sv1);
								final ImageView iv1 = (ImageView) getActivity().findViewById(id_iv1);

								user_to_icon.put(newUserId, iv1);
								user_to_name.put(newUserId, tv1);
								user_to_status.put(newUserId, sv1);
								user_to_position.put(newUserId, position1);

								refresh.post(new Runnable()
								{
									@Override
									public void run()
									{

										// The stake counter starts at "10" and the seat is drawn
										// at half opacity until the next setup makes it solid.
										tv1.setText("10");
										sv1.setText(name1);
										animation_coin_pot_set.setVisibility(View.VISIBLE);

										// Icon codes 0 to 14 pick image_001 to image_015; any
										// other code shows the default user image.
										switch (user_icon1)
										{
										case 0:
										{
											iv1.setImageResource(R.drawable.image_001);
											break;
										}
										case 1:
										{
											iv1.setImageResource(R.drawable.image_002);
											break;
										}
										case 2:
										{
											iv1.setImageResource(R.drawable.image_003);
											break;
										}
										case 3:
										{
											iv1.setImageResource(R.drawable.image_004);
											break;
										}
										case 4:
										{
											iv1.setImageResource(R.drawable.image_005);
											break;
										}
										case 5:
										{
											iv1.setImageResource(R.drawable.image_006);
											break;
										}
										case 6:
										{
											iv1.setImageResource(R.drawable.image_007);
											break;
										}
										case 7:
										{
											iv1.setImageResource(R.drawable.image_008);
											break;
										}
										case 8:
										{

											iv1.setImageResource(R.drawable.image_009);
											break;
										}
										case 9:
										{
											iv1.setImageResource(R.drawable.image_010);
											break;
										}
										case 10:
										{
											iv1.setImageResource(R.drawable.image_011);
											break;
										}
										case 11:
										{
											iv1.setImageResource(R.drawable.image_012);
											break;
										}
										case 12:
										{
											iv1.setImageResource(R.drawable.image_013);
											break;
										}
										case 13:
										{
											iv1.setImageResource(R.drawable.image_014);
											break;
										}
										case 14:
										{
											iv1.setImageResource(R.drawable.image_015);
											break;
										}
										default:
										{
											iv1.setImageResource(R.drawable.user);
											break;
										}
										}
										rl_card_502.setVisibility(View.INVISIBLE);
										ll_502.setVisibility(View.VISIBLE);
										// Before Honeycomb there is no setAlpha, so a zero-length
										// AlphaAnimation with fillAfter holds the seat at 0.5.
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
										{
											ll_502.setAlpha(0.50f);
										}
										else
										{
											AlphaAnimation alpha1 = new AlphaAnimation(1.0f, 0.50f);
											alpha1.setDuration(0);
											alpha1.setFillAfter(true);
											ll_502.startAnimation(alpha1);
										}
									}
								});

							}

							else
							{
								final int total_users = Integer.parseInt(message_params_502[5]);
								final int newUid = Integer.parseInt(message_params_502[3]);

								// The newcomer takes over the departed player's entries in every
								// seat map, and the departed id's state is removed.
								LinearLayout ll_502 = user_to_ll.get(userIdLeftGame);
								user_to_ll.remove(userIdLeftGame);
								user_to_ll.put(newUid, ll_502);
								user_state.remove(userIdLeftGame);

								LinearLayout ll_inner_502 = user_to_inner_ll.get(userIdLeftGame);
								user_to_inner_ll.remove(userIdLeftGame);
								user_to_inner_ll.put(newUid, ll_inner_502);

								RelativeLayout rl_card_502 = user_to_card.get(userIdLeftGame);
								user_to_card.remove(userIdLeftGame);
								user_to_card.put(newUid, rl_card_502);

								int position = user_to_position.get(userIdLeftGame);
								user_to_position.remove(userIdLeftGame);
								user_to_position.put(newUid, position);

								int id_tv1 = getResources().getIdentifier("name_user_" + position, "id", context.getPackageName());
								int id_sv1 = getResources().getIdentifier("status_user_" + position, "id", context.getPackageName());
								int id_iv1 = getResources().getIdentifier("image_user_" + position, "id", context.getPackageName());
								final String name1 = message_params_502[2].split(" ")[0];
								final int user_icon1 = Integer.parseInt(message_params_502[4]);

								TextView tv1 = (TextView) getActivity().findViewById(id_tv1);
								TextView sv1 = (TextView) getActivity().findViewById(id_sv1);
								ImageView iv1 = (ImageView) getActivity().findViewById(id_iv1);

								user_to_icon.remove(userIdLeftGame);
								user_to_icon.put(newUid, iv1);

								user_to_name.remove(userIdLeftGame);
								user_to_name.put(newUid, tv1);

								user_to_status.remove(userIdLeftGame);
								user_to_status.put(newUid, sv1);

								user_to_position.remove(userIdLeftGame);
								user_to_position.put(newUid, position);
								refresh.post(new Runnable()
								{
									@Override
									public void run()
									{

										tv1.setText("10");
										sv1.setText(name1);
										animation_coin_pot_set.setVisibility(View.VISIBLE);

										switch (user_icon1)
										{
										case 0:
										{
											iv1.setImageResource(R.drawable.image_001);
											break;
										}
										case 1:
										{
											iv1.setImageResource(R.drawable.image_002);
											break;
										}
										case 2:
										{
											iv1.setImageResource(R.drawable.image_003);
											break;
										}
										case 3:
										{
											iv1.setImageResource(R.drawable.image_004);
											break;
										}
										case 4:
										{
											iv1.setImageResource(R.drawable.image_005);
											break;
										}
										case 5:
										{
											iv1.setImageResource(R.drawable.image_006);
											break;
										}
										case 6:
										{
											iv1.setImageResource(R.drawable.image_007);
											break;
										}
										case 7:
										{
											iv1.setImageResource(R.drawable.image_008);
											break;
										}
										case 8:
										{

											iv1.setImageResource(R.drawable.image_009);
											break;
										}
										case 9:
										{
											iv1.setImageResource(R.drawable.image_010);
											break;
										}
										case 10:
										{
											iv1.setImageResource(R.drawable.image_011);
											break;
										}
										case 11:
										{
											iv1.setImageResource(R.drawable.image_012);
											break;
										}
										case 12:
										{
											iv1.setImageResource(R.drawable.image_013);
											break;
										}
										case 13:
										{
											iv1.setImageResource(R.drawable.image_014);
											break;
										}
										case 14:
										{
											iv1.setImageResource(R.drawable.image_015);
											break;
										}
										default:
										{
											iv1.setImageResource(R.drawable.user);
											break;
										}
										}
										rl_card_502.setVisibility(View.INVISIBLE);
										ll_502.setVisibility(View.VISIBLE);
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
										{
											ll_502.setAlpha(0.50f);
										}
										else
										{
											AlphaAnimation alpha1 = new AlphaAnimation(1.0f, 0.50f);
											alpha1.setDuration(0);
											alpha1.setFillAfter(true);
											ll_502.startAnimation(alpha1);
										}
									}
								});

							}
							// The newcomer is recorded with state 3.
							int tempIdHolder = Integer.parseInt(message_params_502[3]);
							if (user_state.containsKey(tempIdHolder))
							{
								user_state.remove(tempIdHolder);
								user_state.put(tempIdHolder, 3);
							}
							else
							{
								user_state.put(tempIdHolder, 3);
							}

						}

						// Status -1 starts the 10 s pre-game countdown and hides the winner and
						// own-card panels from the last round.
						if ((Integer.parseInt(message_params_502[1]) == -1))
						{
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									gameStartTimer.start();

								}
							});
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									RelativeLayout rlCardShow1 = (RelativeLayout) getActivity().findViewById(R.id.card_winner);
									RelativeLayout rlCardShow2 = (RelativeLayout) getActivity().findViewById(R.id.main_user_card_seen);

									rlCardShow1.setVisibility(View.INVISIBLE);
									rlCardShow2.setVisibility(View.INVISIBLE);
								}
							});
						}
						break;
					}

					case 504:
					{
						// Message 504 fields: 1 winner id, 2 winnings, 3 to 5 winner cards, 6 the
						// other player's id or -1, 7 to 9 that player's cards, 10 the win class.
						final String[] winner_params = message_params;
						String temp = "";
						int winClass = Integer.parseInt(winner_params[10]);
						if (winClass == -1)
						{
							temp = "All other user timed out or packed !";
						}
						else if (winClass == 6)
						{
							temp = "Trail : Three cards of the same rank !";
						}
						else if (winClass == 5)
						{
							temp = "Pure Sequence : Three consecutive cards of the same suit !";
						}
						else if (winClass == 4)
						{
							temp = "Sequence : Three consecutive cards not all in the same suit !";
						}
						else if (winClass == 3)
						{
							temp = "Color : Three cards of the same suit that are not in sequence !";
						}
						else if (winClass == 2)
						{
							temp = "Pair : Two cards of the same rank !";
						}
						else if (winClass == 1)
						{
							temp = "High Card : Winner has highest cards !";
						}

						final String reason = temp;
						final String winnerName = user_names.get(Integer.parseInt(winner_params[1]));
						refresh.post(new Runnable()
						{
							@Override
							public void run()
							{
								showToast(winnerName + " won" + "\n" + reason);
							}
						});

						// The winner adds the winnings locally, logs them with the game, waits for
						// the update flag and then replaces the balance with RED_CHIP.
						if (Integer.parseInt(winner_params[1]) == u1.getId())
						{
							Log.d(TAG, "Red chip value: " + u1.getRedChip());
							Log.d(TAG, "winning amount: " + Integer.parseInt(winner_params[2]));
							u1.setRedChip((int) (u1.getRedChip() + (Integer.parseInt(winner_params[2]))));
							Log.d(TAG, "Addition of winning and Red chip value " + u1.getRedChip());
							WebCommunication.logout_keep_on_updating = 0;
							WebCommunication.updatingAndroidGameLog(LoginDetails.intUserID, sessionString, (int) u1.getRedChip(), (int) u1.getRedChip(), u1.getName(), LoginDetails.gameID,
									Integer.parseInt(winner_params[2]), userCard0, userCard1, userCard2);
							while (WebCommunication.logout_keep_on_updating == 0)
							{
								Thread.sleep(100);
								Log.d(TAG, "sleeping to update");
							}

							Log.d(TAG, "First web com RED_CHIP value is: " + RED_CHIP);
							u1.setRedChip(RED_CHIP);
							// postAtFrontOfQueue puts the balance update ahead of runnables
							// already waiting on the main thread.
							refresh.postAtFrontOfQueue(new Runnable()
							{
								@Override
								public void run()
								{
									main_user_bal.setText("`" + u1.getRedChip());
									Log.d(TAG, "UI Change 5");
									tv_balance.setText("Balance : " + u1.getRedChip());

								}
							});

						}
						else
						{
							// Others log 0 winnings and likewise take RED_CHIP as their balance
							// once the flag turns non-zero.
							WebCommunication.logout_keep_on_updating = 0;
							WebCommunication.updatingAndroidGameLog(LoginDetails.intUserID, sessionString, (int) u1.getRedChip(), (int) u1.getRedChip(), u1.getName(), LoginDetails.gameID, 0,
									userCard0, userCard1, userCard2);
							while (WebCommunication.logout_keep_on_updating == 0)
							{
								Thread.sleep(100);
								Log.d(TAG, "sleeping to update");
							}

							Log.d(TAG, "Second Red Chips are : " + RED_CHIP + "u1.setRedChip(RED_CHIP): " + u1.getRedChip());
							u1.setRedChip(RED_CHIP);
							Log.d(TAG, " Red Chips are : " + RED_CHIP + "u1.setRedChip(RED_CHIP)" + u1.getRedChip());
							Log.d(TAG, "Red Chips are : " + RED_CHIP + "u1.setRedChip(RED_CHIP)" + u1.getRedChip());
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									main_user_bal.setText("`" + u1.getRedChip());
									Log.d(TAG, "UI Change 6");
									tv_balance.setText("Balance : " + u1.getRedChip());
								}
							});
						}
						// is_someone_won keeps the stake animation active for USER_ACTION_TAKEN
						// messages arriving after the result.
						is_game_running = false;
						is_someone_won = true;
						final LinearLayout winner_ll = user_to_ll.get(Integer.parseInt(winner_params[1]));

						// Fades from 0.1 to 1 over 200 ms, reversing 10 times: 11 runs of 200 ms,
						// about 2.2 s after a 50 ms offset.
						final Animation anim = new AlphaAnimation(0.1f, 1.0f);
						anim.setDuration(200); // You can manage the blinking
												// time with this parameter
						anim.setStartOffset(50);
						anim.setRepeatMode(Animation.REVERSE);
						anim.setRepeatCount(10);
						refresh.post(new Runnable()
						{
							@Override
							public void run()
							{
								winner_ll.startAnimation(anim);
							}
						});

						// The keys are unique, so the body runs at most once, for the winner's
						// entry.
						Iterator<Map.Entry<Integer, ImageView>> iterator1 = user_to_icon.entrySet().iterator();
						while (iterator1.hasNext())
						{
							Map.Entry<Integer, ImageView> entry = iterator1.next();
							if (entry.getKey() == Integer.parseInt(winner_params[1]))
							{
								refresh.post(new Runnable()
								{
									@Override
									public void run()
									{

										pot_value.setText("`" + Integer.parseInt(winner_params[2]));

										dashboard.setVisibility(View.INVISIBLE);
										card_seen.setVisibility(View.VISIBLE);
										// Pot coins fly from the coin set to the winner's seat,
										// starting 3.3 s in and lasting 1.8 s.
										TranslateAnimation trans = new TranslateAnimation(0, user_to_cordinate.get(Integer.parseInt(winner_params[1]))[0] - animation_coin_set.getLeft(), 0,
												user_to_cordinate.get(Integer.parseInt(winner_params[1]))[1] - animation_coin_set.getTop());
										trans.setStartOffset(3300);
										trans.setDuration(1800);
										trans.setFillAfter(false);
										animation_coin_pot_set.startAnimation(trans);

										Log.d("Sound", "Animation one");
										soundPool.play(soundCoinAnimation, volume, volume, 1, 0, 1f);
										animation_coin_pot_set.setVisibility(View.INVISIBLE);
										Log.d(TAG, "countDownTimer canceled 2");

										countDownTimer.cancel();

										if (Integer.parseInt(winner_params[1]) == u1.getId())
										{
											// A winner who never looked gets the cards shown now;
											// the see button hides either way.
											if (isBlind)
											{
												Card[] cd = u1.getCard();
												int id0 = getResources().getIdentifier("c" + (cd[0].getNumber() + 2) + "_of_" + Suit.string[cd[0].getSuit()], "drawable", context.getPackageName());
												int id1 = getResources().getIdentifier("c" + (cd[1].getNumber() + 2) + "_of_" + Suit.string[cd[1].getSuit()], "drawable", context.getPackageName());
												int id2 = getResources().getIdentifier("c" + (cd[2].getNumber() + 2) + "_of_" + Suit.string[cd[2].getSuit()], "drawable", context.getPackageName());

												card_1.setImageResource(id0);
												card_2.setImageResource(id1);
												card_3.setImageResource(id2);
												btn_se.setVisibility(View.INVISIBLE);
											}
											else
											{
												btn_se.setVisibility(View.INVISIBLE);
											}

											// When field 6 names another player, the winner sees
											// that player's cards laid over their seat.
											if ((Integer.parseInt(winner_params[6])) != -1)
											{

												RelativeLayout rl_loser_cards = (RelativeLayout) getActivity().findViewById(R.id.card_winner);
												RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_loser_cards.getLayoutParams();
												params.leftMargin = user_to_cordinate.get(Integer.parseInt(winner_params[6]))[0];
												params.topMargin = user_to_cordinate.get(Integer.parseInt(winner_params[6]))[1] + 40;
												user_to_card.get(Integer.parseInt(winner_params[6])).setVisibility(View.INVISIBLE);
												rl_loser_cards.setLayoutParams(params);
												rl_loser_cards.setVisibility(View.VISIBLE);
												Card cd1 = new Card(Integer.parseInt(winner_params[7]));
												ImageView card_other_1 = (ImageView) getActivity().findViewById(R.id.card_seen_other_1);
												int id0 = getResources().getIdentifier("c" + (cd1.getNumber() + 2) + "_of_" + Suit.string[cd1.getSuit()], "drawable", context.getPackageName());
												card_other_1.setImageResource(id0);
												Card cd2 = new Card(Integer.parseInt(winner_params[8]));
												ImageView card_other_2 = (ImageView) getActivity().findViewById(R.id.card_seen_other_2);
												int id1 = getResources().getIdentifier("c" + (cd2.getNumber() + 2) + "_of_" + Suit.string[cd2.getSuit()], "drawable", context.getPackageName());
												card_other_2.setImageResource(id1);
												Card cd3 = new Card(Integer.parseInt(winner_params[9]));
												ImageView card_other_3 = (ImageView) getActivity().findViewById(R.id.card_seen_other_3);
												int id2 = getResources().getIdentifier("c" + (cd3.getNumber() + 2) + "_of_" + Suit.string[cd3.getSuit()], "drawable", context.getPackageName());
												card_other_3.setImageResource(id2);

											}

										}

										// A seated loser who was playing sees the winner's cards
										// from fields 3 to 5.
										if (Integer.parseInt(winner_params[1]) != u1.getId() && !isWaiting)
										{
											if (isBlind)
											{
												Card[] cd = u1.getCard();
												int id0 = getResources().getIdentifier("c" + (cd[0].getNumber() + 2) + "_of_" + Suit.string[cd[0].getSuit()], "drawable", context.getPackageName());
												int id1 = getResources().getIdentifier("c" + (cd[1].getNumber() + 2) + "_of_" + Suit.string[cd[1].getSuit()], "drawable", context.getPackageName());
												int id2 = getResources().getIdentifier("c" + (cd[2].getNumber() + 2) + "_of_" + Suit.string[cd[2].getSuit()], "drawable", context.getPackageName());

												card_1.setImageResource(id0);
												card_2.setImageResource(id1);
												card_3.setImageResource(id2);
												btn_se.setVisibility(View.INVISIBLE);
											}
											else
											{
												btn_se.setVisibility(View.INVISIBLE);
											}

											if ((Integer.parseInt(winner_params[6])) != -1)
											{

												RelativeLayout rl_winner_cards = (RelativeLayout) getActivity().findViewById(R.id.card_winner);
												RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_winner_cards.getLayoutParams();
												params.leftMargin = user_to_cordinate.get(Integer.parseInt(winner_params[1]))[0];
												params.topMargin = user_to_cordinate.get(Integer.parseInt(winner_params[1]))[1] + 40;
												user_to_card.get(Integer.parseInt(winner_params[1])).setVisibility(View.INVISIBLE);
												rl_winner_cards.setLayoutParams(params);
												rl_winner_cards.setVisibility(View.VISIBLE);
												Card cd1 = new Card(Integer.parseInt(winner_params[3]));
												ImageView card_other_1 = (ImageView) getActivity().findViewById(R.id.card_seen_other_1);
												int id0 = getResources().getIdentifier("c" + (cd1.getNumber() + 2) + "_of_" + Suit.string[cd1.getSuit()], "drawable", context.getPackageName());
												card_other_1.setImageResource(id0);
												Card cd2 = new Card(Integer.parseInt(winner_params[4]));
												ImageView card_other_2 = (ImageView) getActivity().findViewById(R.id.card_seen_other_2);
												int id1 = getResources().getIdentifier("c" + (cd2.getNumber() + 2) + "_of_" + Suit.string[cd2.getSuit()], "drawable", context.getPackageName());
												card_other_2.setImageResource(id1);
												Card cd3 = new Card(Integer.parseInt(winner_params[5]));
												ImageView card_other_3 = (ImageView) getActivity().findViewById(R.id.card_seen_other_3);
												int id2 = getResources().getIdentifier("c" + (cd3.getNumber() + 2) + "_of_" + Suit.string[cd3.getSuit()], "drawable", context.getPackageName());
												card_other_3.setImageResource(id2);
											}

										}

									}
								});

							}
						}
						// A waiting user who took no part also gets the winner's cards.
						if (isWaiting)
						{
							refresh.post(new Runnable()
							{

								@Override
								public void run()
								{
									RelativeLayout rl_winner_cards = (RelativeLayout) getActivity().findViewById(R.id.card_winner);
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_winner_cards.getLayoutParams();
									params.leftMargin = user_to_cordinate.get(Integer.parseInt(winner_params[1]))[0];
									params.topMargin = user_to_cordinate.get(Integer.parseInt(winner_params[1]))[1] + 40;
									user_to_card.get(Integer.parseInt(winner_params[1])).setVisibility(View.INVISIBLE);
									rl_winner_cards.setLayoutParams(params);
									rl_winner_cards.setVisibility(View.VISIBLE);
									Card cd1 = new Card(Integer.parseInt(winner_params[3]));
									ImageView card_other_1 = (ImageView) getActivity().findViewById(R.id.card_seen_other_1);
									int id0 = getResources().getIdentifier("c" + (cd1.getNumber() + 2) + "_of_" + Suit.string[cd1.getSuit()], "drawable", context.getPackageName());
									card_other_1.setImageResource(id0);
									Card cd2 = new Card(Integer.parseInt(winner_params[4]));
									ImageView card_other_2 = (ImageView) getActivity().findViewById(R.id.card_seen_other_2);
									int id1 = getResources().getIdentifier("c" + (cd2.getNumber() + 2) + "_of_" + Suit.string[cd2.getSuit()], "drawable", context.getPackageName());
									card_other_2.setImageResource(id1);
									Card cd3 = new Card(Integer.parseInt(winner_params[5]));
									ImageView card_other_3 = (ImageView) getActivity().findViewById(R.id.card_seen_other_3);
									int id2 = getResources().getIdentifier("c" + (cd3.getNumber() + 2) + "_of_" + Suit.string[cd3.getSuit()], "drawable", context.getPackageName());
									card_other_3.setImageResource(id2);
								}
							});
						}
						// All face-down card views are hidden and the last move holder's seat
						// loses its blinking frame.
						refresh.post(new Runnable()
						{
							@Override
							public void run()
							{
								Iterator<Map.Entry<Integer, RelativeLayout>> iterator1 = user_to_card.entrySet().iterator();
								while (iterator1.hasNext())
								{
									Map.Entry<Integer, RelativeLayout> entry = iterator1.next();
									entry.getValue().setVisibility(View.INVISIBLE);
								}
								LinearLayout temp_ll = user_to_inner_ll.get(move_holder_id);
								if (temp_ll != null)
								{
									temp_ll.setBackgroundResource(R.drawable.frame);
								}
							}
						});

						// Round counters reset before the next deal; the 1.5 s sleep holds the
						// result on screen before "Crediting Balance..." appears.
						total_blind_played = 0;
						totalBootAmt = 0;
						try
						{
							Thread.sleep(1500);
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}
						refresh.post(new Runnable()
						{

							@Override
							public void run()
							{
								countDownTimerText.setText("Crediting Balance...");

							}
						});
						break;
					}
					case 507:
					{
						// 507 only refreshes game_params, the fields onClick reads.
						game_params = message_params;
						break;
					}
					case Actions.TABLE_TO_USER_SET_SUCC_PREC:
					{
						// Successor fields: 1 the addressed user, 2 its successor, 3 its
						// predecessor, 4 the player concerned, 5 that player's action.
						final String[] message_params_506 = message_params;
						// Skipped when the player concerned is unknown or has left (state 2), and
						// unless addressed to this user.
						if (user_state.containsKey(Integer.parseInt(message_params_506[4])))
						{
							if (user_state.get(Integer.parseInt(message_params_506[4])) != 2)
							{
								if (Integer.parseInt(message_params_506[1]) == u1.getId())
								{
									u1.setId_sc(Integer.parseInt(message_params_506[2]));
									u1.setId_pr(Integer.parseInt(message_params_506[3]));

									refresh.post(new Runnable()
									{
										@Override
										public void run()
										{
											// A card-seen action changes the seat status to
											// "Chaal".
											if (Integer.parseInt(message_params_506[5]) == Actions.USER_CARD_SEEN)
											{
												user_to_status.get(Integer.parseInt(message_params_506[4])).setText("Chaal");
											}

											// A pack sets state 1, dims the seat and shows
											// "Packed". For this user it also hides the dashboard
											// and reports the lost stake total, then resets it.
											if (Integer.parseInt(message_params_506[5]) == Actions.PACKED)
											{
												int tempIdHolder = Integer.parseInt(message_params_506[4]);
												if (user_state.containsKey(tempIdHolder))
												{
													user_state.remove(tempIdHolder);
													user_state.put(tempIdHolder, 1);
												}
												else
												{
													user_state.put(tempIdHolder, 1);
												}

												if (Integer.parseInt(message_params_506[4]) == u1.getId())
												{
													dashboard.setVisibility(View.INVISIBLE);

													Toast toast = Toast.makeText(context, "You Have Lost Rs." + totalBootAmt, Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();

													totalBootAmt = 0;
												}

												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
												{
													user_to_ll.get(Integer.parseInt(message_params_506[4])).setAlpha(0.50f);
												}
												else
												{
													AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 0.50f);
													alpha2.setDuration(0);
													alpha2.setFillAfter(true);
													user_to_ll.get(Integer.parseInt(message_params_506[4])).startAnimation(alpha2);
												}
												user_to_status.get(Integer.parseInt(message_params_506[4])).setText("Packed");

											}
											// A leave does the same with state 2 and the status
											// "Leaved"; state 2 is what lets a newcomer take the
											// seat.
											if (Integer.parseInt(message_params_506[5]) == Actions.LEAVE_GAME)
											{
												int tempIdHolder = Integer.parseInt(message_params_506[4]);
												if (user_state.containsKey(tempIdHolder))
												{
													user_state.remove(tempIdHolder);
													user_state.put(tempIdHolder, 2);
												}
												else
												{
													user_state.put(tempIdHolder, 2);
												}

												if (Integer.parseInt(message_params_506[4]) == u1.getId())
												{
													dashboard.setVisibility(View.INVISIBLE);

													Toast toast = Toast.makeText(context, "You Have Lost Rs." + totalBootAmt, Toast.LENGTH_SHORT);
													toast.setGravity(Gravity.CENTER, 0, 0);
													toast.show();

													totalBootAmt = 0;
												}
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
												{
													user_to_ll.get(Integer.parseInt(message_params_506[4])).setAlpha(0.50f);
												}
												else
												{
													AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 0.50f);
													alpha2.setDuration(0);
													alpha2.setFillAfter(true);
													user_to_ll.get(Integer.parseInt(message_params_506[4])).startAnimation(alpha2);
												}
												user_to_status.get(Integer.parseInt(message_params_506[4])).setText("Leaved");

											}
										}
									});

								}

							}
						}
						break;
					}
					case Actions.TABLE_TO_USER:
					{
						// Table text for this user is only printed.
						final String[] message_params_500 = message_params;
						if (Integer.parseInt(message_params_500[1]) == u1.getId())
						{
							System.out.println(" [x] Table '" + message_params_500[2] + "'");
						}
						break;
					}
					case Actions.TABLE_TO_USER_CARD:
					{
						// Deal fields: 1 the user, 2 to 4 card codes, 5 the boot charged.
						final String[] message_params_501 = message_params;
						if (Integer.parseInt(message_params_501[1]) == u1.getId())
						{
							// isSetupDone is false while the hand is applied and true after, so
							// stake animations wait until the cards are set.
							isBlind = true;
							exitGame = false;
							isSetupDone = false;
							Card[] uc = new Card[3];
							uc[0] = new Card(Integer.parseInt(message_params_501[2]));
							userCard0 = uc[0].toString();
							System.out.println("userCard0: " + userCard0);
							uc[1] = new Card(Integer.parseInt(message_params_501[3]));
							userCard1 = uc[1].toString();
							System.out.println("userCard1: " + userCard1);
							uc[2] = new Card(Integer.parseInt(message_params_501[4]));
							userCard2 = uc[2].toString();
							System.out.println("userCard2: " + userCard2);
							final int initialBA = Integer.parseInt(message_params_501[5]);
							u1.setCard(uc);
							// The cards are sorted in place after setting, so the order shown and
							// sent in side shows is the sorted one.
							Arrays.sort(u1.getCard());
							System.out.println(" [x] " + u1.getName() + " Recieved Cards '" + Arrays.toString(u1.getCard()) + "'");
							// The boot leaves the balance and joins the round total: a balance of
							// 1000 with boot 10 becomes 990, and the total becomes 10.
							u1.setRedChip(u1.getRedChip() - initialBA);
							totalBootAmt = totalBootAmt + initialBA;
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									tv_boot.setText("`" + initialBA);
									btn_bc.setText("");
									btn_se.setVisibility(View.VISIBLE);
									main_user_bal.setText("`" + u1.getRedChip());
									Log.d(TAG, "UI Change 7");
									tv_balance.setText("Balance : " + u1.getRedChip());
									btn_pk.setText("");
									btn_ss.setVisibility(View.VISIBLE);
									btn_ss.setClickable(true);
									pot_value.setText("`0");
									pot_value.setVisibility(View.VISIBLE);
									card_1.setVisibility(View.VISIBLE);
									card_2.setVisibility(View.VISIBLE);
									card_3.setVisibility(View.VISIBLE);
									// The three cards show face down until the user sees them.
									card_1.setImageResource(R.drawable.b1fv_left);
									card_2.setImageResource(R.drawable.b1fv_center);
									card_3.setImageResource(R.drawable.b1fv);
									RelativeLayout rl_card_winner = (RelativeLayout) getActivity().findViewById(R.id.card_winner);
									rl_card_winner.setVisibility(View.INVISIBLE);
								}
							});
							isSetupDone = true;
						}
						break;
					}
					case Actions.TABLE_TO_USER_GAME_SETUP:
					{
						final String[] message_params_505 = message_params;
						// Processed when no game is running or no setup has listed this user yet,
						// so a repeat during play is ignored.
						if (!is_game_running || !isProperSetupMsgRcv)
						{

							// Cleaning of Views
							refresh.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Reset on the main thread before the worker waits on it, so a
									// 0 from an earlier setup is cleared.
									isAllViewsCleaned = -1;

									for (int i = 0; i < 5; i++)
									{
										int tempId = getResources().getIdentifier("luser_" + i, "id", context.getPackageName());
										LinearLayout temp_ll = (LinearLayout) getActivity().findViewById(tempId);
										temp_ll.setVisibility(View.INVISIBLE);
										if (i == 4)
										{// if it comes for last viewGroup
											isAllViewsCleaned = 0;
										}
									}
									btn_bc.setBackgroundResource(R.drawable.blind);
								}
							});
							// The worker waits until the seats are hidden before clearing the maps
							// those views came from.
							while (true)
							{
								if (isAllViewsCleaned == 0)
								{
									break;
								}
								else
								{
									Thread.sleep(100);
								}
							}
							user_to_ll.clear();
							user_to_card.clear();
							user_to_cordinate.clear();
							user_to_icon.clear();
							user_to_inner_ll.clear();
							user_to_name.clear();
							user_to_position.clear();
							user_to_status.clear();
							user_names.clear();
							// Seat states are kept if a hand was already dealt, so pack and leave
							// marks survive.
							if (!isSetupDone)
							{
								user_state.clear();
							}
							String uid = String.valueOf(u1.getId());
							int i = 0;
							// Any field equal to this user's id counts, not only the id fields.
							for (i = 0; i < message_params_505.length; i++)
							{
								if (uid.equalsIgnoreCase(message_params_505[i]))
								{
									isProperSetupMsgRcv = true;
									break;
								}
							}
							is_game_running = true;
							is_someone_won = false;
							if (isProperSetupMsgRcv)
							{
								// Layout after the count in field 1: n ids from field 2, then n
								// names, n icons and n profile ids. With n = 3, ids are fields 2
								// to 4, names 5 to 7, icons 8 to 10, profile ids 11 to 13.
								int total_player_505 = Integer.parseInt(message_params_505[1]);
								int u_itr_id[] = new int[total_player_505];
								int u_itr_icon[] = new int[total_player_505];
								String u_itr_fbIds[] = new String[total_player_505];
								String u_itr_name[] = new String[total_player_505];
								// my_base is this user's index in the id list, or 1 if the id
								// appears only elsewhere in the message.
								int my_base = 1;
								for (i = 0; i < total_player_505; i++)
								{
									u_itr_id[i] = Integer.parseInt(message_params_505[i + 2]);
									int tempIdHolder = u_itr_id[i];
									if (user_state.containsKey(tempIdHolder))
									{
										user_state.remove(tempIdHolder);
										user_state.put(tempIdHolder, 0);
									}
									else
									{
										user_state.put(tempIdHolder, 0);
									}
									u_itr_name[i] = message_params_505[i + 2 + total_player_505];
									u_itr_icon[i] = Integer.parseInt(message_params_505[i + 2 + (total_player_505 * 2)]);
									u_itr_fbIds[i] = message_params_505[i + 2 + (total_player_505 * 3)];
									if (u1.getId() == u_itr_id[i])
									{
										my_base = i;
									}

								}

								// Missing profile pictures are fetched one by one, each waited for
								// in 100 ms steps.
								for (i = 0; i < u_itr_fbIds.length; i++)
								{
									if (!u_itr_fbIds[i].equalsIgnoreCase("0"))
									{
										if (!FacebookResources.bitmapIdHashMap.containsKey(u_itr_fbIds[i]))
										{
											FacebookResources.getProfilePic(u_itr_fbIds[i]);
											while (!FacebookResources.bitmapIdHashMap.containsKey(u_itr_fbIds[i]))
											{
												Thread.sleep(100);
											}
										}
									}
									if (!fb_ids.containsKey(u_itr_id[i]))
									{
										fb_ids.put(u_itr_id[i], u_itr_fbIds[i]);
									}
								}

								for (i = 0; i < total_player_505; i++)
								{
									// Seats rotate so this user lands in seat 0: with 4 players
									// and my_base 2, index 2 goes to seat 0, index 3 to seat 1 and
									// index 0 to seat 2.
									int id = getResources().getIdentifier("luser_" + ((i - my_base + total_player_505) % total_player_505), "id", context.getPackageName());
									final LinearLayout ll_505 = (LinearLayout) getActivity().findViewById(id);

									int id_inner = getResources().getIdentifier("just_user_view_" + ((i - my_base + total_player_505) % total_player_505), "id", context.getPackageName());
									LinearLayout ll_inner_505 = (LinearLayout) getActivity().findViewById(id_inner);

									int id_card = getResources().getIdentifier("card_view_user_" + ((i - my_base + total_player_505) % total_player_505), "id", context.getPackageName());
									final RelativeLayout rl_card_505 = (RelativeLayout) getActivity().findViewById(id_card);

									int id_chat_notify = getResources().getIdentifier("chat_notify_" + ((i - my_base + total_player_505) % total_player_505), "id", context.getPackageName());
									final TextView tempChatTv = (TextView) getActivity().findViewById(id_chat_notify);

									// Chat badges are mapped for other players only; this user has
									// none.
									if (u_itr_id[i] != u1.getId())
									{
										messageTvMap.put(u_itr_id[i], tempChatTv);
									}

									user_to_ll.put(u_itr_id[i], ll_505);
									user_to_card.put(u_itr_id[i], rl_card_505);
									user_to_inner_ll.put(u_itr_id[i], ll_inner_505);
									user_to_cordinate.put(u_itr_id[i], new Integer[] { ll_505.getLeft(), ll_505.getTop() });

									// Successor and predecessor start as this user and are set by
									// the successor messages.
									if (i == my_base)
									{
										u1.setId_sc(u1.getId());
										u1.setId_pr(u1.getId());
									}

									int position = ((i - my_base) + total_player_505) % total_player_505;
									int id_tv = getResources().getIdentifier("name_user_" + position, "id", context.getPackageName());
									int id_sv = getResources().getIdentifier("status_user_" + position, "id", context.getPackageName());
									int id_iv = getResources().getIdentifier("image_user_" + position, "id", context.getPackageName());
									final String name = u_itr_name[i];

									final TextView tv = (TextView) getActivity().findViewById(id_tv);
									final TextView sv = (TextView) getActivity().findViewById(id_sv);
									final ImageView iv = (ImageView) getActivity().findViewById(id_iv);

									user_to_icon.put(u_itr_id[i], iv);
									user_to_name.put(u_itr_id[i], tv);
									user_to_status.put(u_itr_id[i], sv);
									user_to_position.put(u_itr_id[i], position);
									user_names.put(u_itr_id[i], name);

									Iterator<Map.Entry<Integer, String>> iterator1 = fb_ids.entrySet().iterator();
									while (iterator1.hasNext())
									{
										Map.Entry<Integer, String> entry1 = iterator1.next();
										System.out.println(String.valueOf(entry1.getKey()) + ", " + entry1.getValue());
									}

									final int user_icon = u_itr_icon[i];
									refresh.post(new Runnable()
									{
										@Override
										public void run()
										{
											// Each seat's stake counter starts at "10".
											tv.setText("10");
											sv.setText(name);
											animation_coin_pot_set.setVisibility(View.VISIBLE);
											switch (user_icon)
											{
											case 0:
											{
												iv.setImageResource(R.drawable.image_001);
												break;
											}
											case 1:
											{
												iv.setImageResource(R.drawable.image_002);
												break;
											}
											case 2:
											{
												iv.setImageResource(R.drawable.image_003);
												break;
											}
											case 3:
											{
												iv.setImageResource(R.drawable.image_004);
												break;
											}
											case 4:
											{
												iv.setImageResource(R.drawable.image_005);
												break;
											}
											case 5:
											{
												iv.setImageResource(R.drawable.image_006);
												break;
											}
											case 6:
											{
												iv.setImageResource(R.drawable.image_007);
												break;
											}
											case 7:
											{
												iv.setImageResource(R.drawable.image_008);
												break;
											}
											case 8:
											{

												iv.setImageResource(R.drawable.image_009);
												break;
											}
											case 9:
											{
												iv.setImageResource(R.drawable.image_010);
												break;
											}
											case 10:
											{
												iv.setImageResource(R.drawable.image_011);
												break;
											}
											case 11:
											{
												iv.setImageResource(R.drawable.image_012);
												break;
											}
											case 12:
											{
												iv.setImageResource(R.drawable.image_013);
												break;
											}
											case 13:
											{
												iv.setImageResource(R.drawable.image_014);
												break;
											}
											case 14:
											{
												iv.setImageResource(R.drawable.image_015);
												break;
											}
											default:
											{
												iv.setImageResource(R.drawable.user);
												break;
											}
											}
											// Seats shown by setup become fully opaque, undoing
											// the half opacity of newcomers.
											ll_505.setVisibility(View.VISIBLE);
											if (tempChatTv != null)
											{
												tempChatTv.setVisibility(View.VISIBLE);
											}

											if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
											{
												ll_505.setAlpha(1.0f);
											}
											else
											{
												AlphaAnimation alpha1 = new AlphaAnimation(0.5f, 1.0f);
												alpha1.setDuration(0);
												alpha1.setFillAfter(true);
												ll_505.startAnimation(alpha1);
											}
										}
									});
								}

								// One boot coin flies from each seat to the dealer over 1.5 s. A
								// waiting user skips them, since j only advances when it plays.
								refresh.post(new Runnable()
								{
									@Override
									public void run()
									{
										// Boot coins travel from each seat to the dealer
										int tl_left = tender_lady_layout.getLeft();
										int tl_top = tender_lady_layout.getTop();
										long duration = 1500;

										TranslateAnimation trans_boot[] = new TranslateAnimation[user_to_cordinate.size()];

										int j = 0;
										for (Map.Entry<Integer, Integer[]> cordinates : user_to_cordinate.entrySet())
										{
											trans_boot[j] = new TranslateAnimation(cordinates.getValue()[0] - tl_left, 0, cordinates.getValue()[1] - tl_top, 0);
											trans_boot[j].setDuration(duration);
											trans_boot[j].setFillAfter(false);
											if (!isWaiting)
											{
												animation_boot[j].setVisibility(View.VISIBLE);
												animation_boot[j].startAnimation(trans_boot[j]);
												Log.d("Sound", "Animation one");
												soundPool.play(soundCoinAnimation, volume, volume, 1, 0, 1f);
												j++;
											}
										}

									}
								});
								// Cleared before the deal is posted, so the worker waits for this
								// deal and not a former one.
								isCardAnimationFinished = false;
								refresh.post(new Runnable()
								{
									@Override
									public void run()
									{
										// Deal three cards from the dealer to each seat
										int tl_left = tender_lady_layout.getLeft();
										int tl_top = tender_lady_layout.getTop();
										long duration = 300;
										long offset = 3000;
										// Three cards per seat, each 300 ms, starting after 3 s
										// and staggered by index. With 4 seats there are 12, the
										// last starting at 11 × 300 + 3000 = 6300 ms.
										TranslateAnimation trans[] = new TranslateAnimation[user_to_cordinate.size() * 3];
										int j = 0;
										for (int i = 0; i < 3; i++)
										{
											for (Map.Entry<Integer, Integer[]> cordinates : user_to_cordinate.entrySet())
											{
												trans[j] = new TranslateAnimation(0, cordinates.getValue()[0] - tl_left, 0, cordinates.getValue()[1] - tl_top);
												trans[j].setDuration(duration);
												trans[j].setStartOffset((j * duration) + offset);
												trans[j].setFillAfter(false);
												// Only the last card of the third pass stores
												// lastAnim and sets the flag the worker polls.
												if (i > 1 && (trans.length - 1) == j)
												{
													lastAnim = trans[trans.length - 1];
													isCardAnimationFinished = true;
													System.out.println("lastAnim : " + lastAnim);
												}
												if (!isWaiting)
												{
													animation_card[j].setVisibility(View.VISIBLE);
													animation_card[j].startAnimation(trans[j]);
													j++;
												}
											}

										}

									}
								});

								// The worker waits for the flag and then for the last card to
								// land; a waiting user skips both.
								while ((!isCardAnimationFinished) && (!isWaiting))
								{
									try
									{
										Thread.sleep(20);
									}
									catch (Exception e1)
									{
										e1.printStackTrace();
									}
								}
								if (!isWaiting)
								{
									while (!lastAnim.hasEnded())
									{
										try
										{
											Thread.sleep(20);
										}
										catch (Exception e1)
										{
											e1.printStackTrace();
										}
									}
								}
								// The dealt cards are then replaced by the static face-down views
								// at each seat.
								refresh.post(new Runnable()
								{
									@Override
									public void run()
									{
										card_seen.setVisibility(View.VISIBLE);
										for (int k = 0; k < 15; k++)
										{
											animation_card[k].setVisibility(View.INVISIBLE);
										}
										for (int k = 0; k < animation_boot.length; k++)
										{
											animation_boot[k].setVisibility(View.INVISIBLE);
										}

										Iterator<Map.Entry<Integer, RelativeLayout>> iterator1 = user_to_card.entrySet().iterator();
										while (iterator1.hasNext())
										{
											Map.Entry<Integer, RelativeLayout> entry = iterator1.next();
											RelativeLayout tempCardRL = entry.getValue();
											tempCardRL.setVisibility(View.VISIBLE);
											pot_value.setVisibility(View.VISIBLE);
										}

									}
								});

							}
							// Marks the table as set up, which lets stake messages animate.
							isSetupDone = true;
						}
						break;
					}
					default:
					{
						break;
					}
					}

				}
			}

			catch (Exception e1)
			{
				// Any exception ends the session, including a parse error, a broker failure or the
				// interrupt from cancel(true).
				is_game_running = false;
				WebCommunication.logout_keep_on_updating = 0;
				// The game is logged with 0 winnings, then the worker waits for the update flag
				// before taking RED_CHIP.
				WebCommunication.updatingAndroidGameLog(LoginDetails.intUserID, sessionString, (int) u1.getRedChip(), (int) u1.getRedChip(), u1.getName(), LoginDetails.gameID, 0, userCard0,
						userCard1, userCard2);
				while (WebCommunication.logout_keep_on_updating == 0)
				{
					try
					{
						Log.d(TAG, "sleeping to update");
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				Log.d(TAG, "Third Red chip: " + RED_CHIP);
				u1.setRedChip(RED_CHIP);
				// The leave message carries the green chips then the red chips, unlike onStop's
				// message, which sends red twice.
				final String leave_table_message = Actions.USER_ACTION_TAKEN + "," + u1.getId() + "," + Actions.LEAVE_GAME + ",0," + u1.getGreenChip() + "," + u1.getRedChip();
				fanoutMessage(leave_table_message);
				refresh.post(new Runnable()
				{

					@Override
					public void run()
					{
						main_user_bal.setText("`" + u1.getRedChip());
						Log.d(TAG, "UI Change 8");
						tv_balance.setText("Balance : " + u1.getRedChip());
					}
				});
				e1.printStackTrace();
			}
			finally
			{
				// Runs whether the loop ended normally or by exception.
				closeConnection(connection);
			}
			return null;
		}

		@Override
		public void onClick(View v)
		{

			if (game_params == null)
			{
				return;
			}
			else
			{
				// Base boot and player count come from the last move-holder or 507 message.
				int base_boot = Integer.parseInt(game_params[2]);
				int total_player = Integer.parseInt(game_params[3]);
				int move = 0;

				// Defaults to publishing; buttons that only change local state or send their own
				// message set it false.
				isMessageSpread = true;

				switch (v.getId())
				{
				case R.id.btn_plus_boot:
				{
					// Plus and minus only set the multiplier for the next stake; nothing is sent.
					bootMF = 2;
					isMessageSpread = false;
					break;
				}
				case R.id.btn_minus_boot:
				{
					bootMF = 1;
					isMessageSpread = false;
					break;
				}
				case R.id.btn_pack:
				{
					// With only one player the move stays 0, yet the action message is still
					// published.
					if (total_player > 1)
					{
						move = Actions.PACKED;
					}
					isMessageSpread = true;
					break;
				}

				case R.id.btn_see:
				{
					// Seeing doubles the stake only if it is this user's turn, through
					// current_see.
					isBlind = false;
					if (move_holder_id == u1.getId())
					{
						current_see = 2;
					}
					refresh.post(new Runnable()
					{
						@Override
						public void run()
						{
							btn_bc.setBackgroundResource(R.drawable.chaal);
							btn_se.setVisibility(View.INVISIBLE);
							Card[] cd = u1.getCard();
							int id0 = getResources().getIdentifier("c" + (cd[0].getNumber() + 2) + "_of_" + Suit.string[cd[0].getSuit()], "drawable", context.getPackageName());
							int id1 = getResources().getIdentifier("c" + (cd[1].getNumber() + 2) + "_of_" + Suit.string[cd[1].getSuit()], "drawable", context.getPackageName());
							int id2 = getResources().getIdentifier("c" + (cd[2].getNumber() + 2) + "_of_" + Suit.string[cd[2].getSuit()], "drawable", context.getPackageName());

							card_1.setImageResource(id0);
							card_2.setImageResource(id1);
							card_3.setImageResource(id2);
						}
					});
					String send_seen_message = Actions.USER_CARD_SEEN + "," + u1.getId();
					fanoutMessage(send_seen_message);
					isMessageSpread = false;

					break;
				}
				case R.id.btn_blind_chaal:
				{
					// The stake type follows whether the user has seen the cards.
					if (isBlind)
					{
						move = Actions.BLIND;
					}
					else
					{
						move = Actions.CHAAL;
					}
					isMessageSpread = true;
					break;
				}
				case R.id.btn_side_show:
				{
					// The request goes to this user's successor and carries this user's sorted
					// card orders and name.
					move = Actions.SIDESHOW;
					String send_side_show_message = Actions.USER_TO_USER_INFO + "," + u1.getId_sc() + "," + u1.getId() + "," + move + "," + u1.getCard()[0].getOrder() + ","
							+ u1.getCard()[1].getOrder() + "," + u1.getCard()[2].getOrder() + "," + u1.getName();
					fanoutMessage(send_side_show_message);
					isMessageSpread = false;
					break;

				}
				case R.id.btn_show:
				{
					if (total_player == 2)
					{
						move = Actions.SHOW;
					}
					isMessageSpread = true;
					break;
				}
				case R.id.btn_sideshow_accept:
				{
					// The loser is sent a pack under its id after the acceptance, so the table
					// drops the loser from the round.
					int pack_id = sideshow_looser_id;
					String message_side_show_accepted = Actions.USER_ACCEPTED_SIDE_SHOW + "," + u1.getId() + "," + sideshow_winner_id + "," + sideshow_looser_id + "," + u1.getCard()[0].getOrder() + ","
							+ u1.getCard()[1].getOrder() + "," + u1.getCard()[2].getOrder() + "," + winnners_winning_class;
					fanoutMessage(message_side_show_accepted);

					// A losing acceptor's dashboard hides; the winner keeps playing.
					if (sideshow_winner_id != u1.getId())
					{
						refresh.post(new Runnable()
						{

							@Override
							public void run()
							{
								dashboard.setVisibility(View.INVISIBLE);
							}
						});
					}
					if (sideshow_winner_id == u1.getId() || sideshow_looser_id == u1.getId())
					{
						final int winner_id = sideshow_winner_id;
						final int loser_id = sideshow_looser_id;
						if (sideshow_winner_id == u1.getId())
						{
							refresh.post(new Runnable()
							{

								@Override
								public void run()
								{
									RelativeLayout rl_loser_cards = (RelativeLayout) getActivity().findViewById(R.id.card_winner);
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_loser_cards.getLayoutParams();
									params.leftMargin = user_to_cordinate.get(loser_id)[0];
									params.topMargin = user_to_cordinate.get(loser_id)[1] + 40;
									user_to_card.get(loser_id).setVisibility(View.INVISIBLE);
									rl_loser_cards.setLayoutParams(params);
									rl_loser_cards.setVisibility(View.VISIBLE);
									// temp_uc holds the requester's cards, shown over the seat of
									// whichever side is not this user.
									Card cd1 = temp_uc[0];
									ImageView card_other_1 = (ImageView) getActivity().findViewById(R.id.card_seen_other_1);
									int id0 = getResources().getIdentifier("c" + (cd1.getNumber() + 2) + "_of_" + Suit.string[cd1.getSuit()], "drawable", context.getPackageName());
									card_other_1.setImageResource(id0);
									Card cd2 = temp_uc[1];
									ImageView card_other_2 = (ImageView) getActivity().findViewById(R.id.card_seen_other_2);
									int id1 = getResources().getIdentifier("c" + (cd2.getNumber() + 2) + "_of_" + Suit.string[cd2.getSuit()], "drawable", context.getPackageName());
									card_other_2.setImageResource(id1);
									Card cd3 = temp_uc[2];
									ImageView card_other_3 = (ImageView) getActivity().findViewById(R.id.card_seen_other_3);
									int id2 = getResources().getIdentifier("c" + (cd3.getNumber() + 2) + "_of_" + Suit.string[cd3.getSuit()], "drawable", context.getPackageName());
									card_other_3.setImageResource(id2);
								}
							});

						}
						else
						{
							refresh.post(new Runnable()
							{

								@Override
								public void run()
								{
									RelativeLayout rl_winner_cards = (RelativeLayout) getActivity().findViewById(R.id.card_winner);
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_winner_cards.getLayoutParams();
									params.leftMargin = user_to_cordinate.get(winner_id)[0];
									params.topMargin = user_to_cordinate.get(winner_id)[1] + 40;
									user_to_card.get(winner_id).setVisibility(View.INVISIBLE);
									rl_winner_cards.setLayoutParams(params);
									rl_winner_cards.setVisibility(View.VISIBLE);
									Card cd1 = temp_uc[0];
									ImageView card_other_1 = (ImageView) getActivity().findViewById(R.id.card_seen_other_1);
									int id0 = getResources().getIdentifier("c" + (cd1.getNumber() + 2) + "_of_" + Suit.string[cd1.getSuit()], "drawable", context.getPackageName());
									card_other_1.setImageResource(id0);
									Card cd2 = temp_uc[1];
									ImageView card_other_2 = (ImageView) getActivity().findViewById(R.id.card_seen_other_2);
									int id1 = getResources().getIdentifier("c" + (cd2.getNumber() + 2) + "_of_" + Suit.string[cd2.getSuit()], "drawable", context.getPackageName());
									card_other_2.setImageResource(id1);
									Card cd3 = temp_uc[2];
									ImageView card_other_3 = (ImageView) getActivity().findViewById(R.id.card_seen_other_3);
									int id2 = getResources().getIdentifier("c" + (cd3.getNumber() + 2) + "_of_" + Suit.string[cd3.getSuit()], "drawable", context.getPackageName());
									card_other_3.setImageResource(id2);
								}
							});

						}

					}

					// Pack message in the USER_ACTION_TAKEN form with the base boot as the amount.
					String send_pack_message = Actions.USER_ACTION_TAKEN + "," + pack_id + "," + Actions.PACKED + "," + base_boot;
					Log.d(TAG, "send_pack_message: " + send_pack_message);
					fanoutMessage(send_pack_message);
					refresh.post(new Runnable()
					{

						@Override
						public void run()
						{
							sideshow_ar.setVisibility(View.INVISIBLE);
						}
					});
					isMessageSpread = false;

					break;

				}
				case R.id.btn_sideshow_reject:
				{
					// Rejection carries only this user's id.
					String side_show_reject_msg = Actions.USER_REJECTED_SIDE_SHOW + "," + u1.getId();

					fanoutMessage(side_show_reject_msg);
					refresh.post(new Runnable()
					{

						@Override
						public void run()
						{
							sideshow_ar.setVisibility(View.INVISIBLE);
						}
					});
					isMessageSpread = false;

					break;

				}
				default:
				{
					break;
				}
				}
				// Stake sent = multiplier × base boot × see factor: base 10, plus pressed (2) and
				// seen this turn (2) gives 40.
				final int bootValue = bootMF * base_boot * current_see;
				String send_message = Actions.USER_ACTION_TAKEN + "," + u1.getId() + "," + move + "," + bootValue;

				// Only real stakes are added to the round total.
				if (move == Actions.CHAAL || move == Actions.BLIND || move == Actions.SHOW)
				{
					totalBootAmt += bootValue;
				}

				if (move == Actions.BLIND)
				{
					total_blind_played++;
				}

				// Posted for every press, even ones that send nothing, so the shown boot follows
				// the multiplier.
				refresh.post(new Runnable()
				{
					@Override
					public void run()
					{
						tv_boot.setText("`" + bootValue);
						main_user_bal.setText("`" + u1.getRedChip());
						Log.d(TAG, "UI Change 9");
						tv_balance.setText("Balance : " + u1.getRedChip());
					}
				});

				// After a published action the multipliers reset to 1 and the dashboard hides
				// until the next turn.
				if (isMessageSpread)
				{
					fanoutMessage(send_message);
					bootMF = 1;
					current_see = 1;
					refresh.post(new Runnable()
					{

						@Override
						public void run()
						{
							dashboard.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		}

		/**
		 * type 0 shows the seconds left of a turn; type 1 shows the pre-game text and sets
		 * isCountDownStarted.
		 */
		private class MyCountDownTimer extends CountDownTimer
		{
			int type;

			public MyCountDownTimer(long startTime, long interval, int type)
			{
				super(startTime, interval);
				this.type = type;
			}

			@Override
			public void onFinish()
			{
				// Cancelling at finish keeps a later start() from building on a finished timer.
				this.cancel();
			}

			@Override
			public void onTick(long millisUntilFinished)
			{
				// Integer division: 29500 ms left shows "29".
				if (type == 0)
				{
					countDownTimerText.setText("" + millisUntilFinished / 1000);
				}
				Log.d(TAG, "millisUntilFinished: " + millisUntilFinished);
				if (type == 1)
				{
					isCountDownStarted = true;
					countDownTimerText.setText("Game will start in " + (millisUntilFinished / 1000) + " sec");
				}
			}
		}

		/**
		 * The long balance is cut to int for the dialog and service fields.
		 */
		public int getRedChipBal()
		{
			return (int) u1.getRedChip();
		}

		public int getGreenChipBal()
		{
			return (int) u1.getGreenChip();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only the press, not the release, plays the coin sound.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{

				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Volume is the music stream's current level over its maximum: 9 of 15 gives 0.6.
				float volume = actualVolume / maxVolume;
				if (loaded)
				{
					soundPool.play(soundID, volume, volume, 1, 0, 1f);
				}
			}
			// Returning false leaves the event for the click listener.
			return false;
		}

	}

	// Receives chat messages addressed to this user and updates the unread counters
	private class UserMessageHandler extends AsyncTask<String, Void, Void>
	{
		/**
		 * Created in onPreExecute on the main thread, before doInBackground posts to it.
		 */
		Handler refresh;

		@Override
		protected Void doInBackground(String... params)
		{
			Log.d(TAG, "UserMessageHandler has started");
			// The same per-user exchange name as canIchat.
			String EXCHANGE_NAME = "queue_of_uid_" + u1.getId();

			ConnectionFactory factory = new ConnectionFactory();
			factory.setHost(GlobalData.HOST);
			Connection connection = null;
			try
			{

				connection = factory.newConnection();
				final Channel channel = connection.createChannel();
				channel.exchangeDeclare(EXCHANGE_NAME, "fanout");

				String queueName = channel.queueDeclare().getQueue();
				channel.queueBind(queueName, EXCHANGE_NAME, "");

				System.out.println(" [*] Waiting for messages. To exit press CTRL+C");

				QueueingConsumer consumer = new QueueingConsumer(channel);
				channel.basicConsume(queueName, true, consumer);

				while (true)
				{
					QueueingConsumer.Delivery delivery;
					String message = null;

					delivery = consumer.nextDelivery();
					message = new String(delivery.getBody());
					System.out.println(" [x] Received '" + message + "' on queue : queue_of_uid_" + u1.getId());
					Log.d(TAG, "Hey I got the message from another user");

					// Field 0 is the text, 1 the sender name, 3 the sender id; with fewer than
					// four fields the indexing throws and ends the loop.
					final String[] usermsg_params = message.split("\\s*,\\s*");
					DBFactory dbFactory = new DBFactory(context);
					dbFactory.open();
					dbFactory.insertMessageRecord(usermsg_params[3], "String", usermsg_params[0], "false");

					// Counts restart at 1 after a reset to 0 and otherwise go up by one.
					if (messageCountMap.containsKey(Integer.parseInt(usermsg_params[3])))
					{
						int tempCount = messageCountMap.get(Integer.parseInt(usermsg_params[3]));
						if (tempCount == 0)
						{
							messageCountMap.remove(Integer.parseInt(usermsg_params[3]));
							messageCountMap.put(Integer.parseInt(usermsg_params[3]), 1);
						}
						else
						{
							messageCountMap.remove(Integer.parseInt(usermsg_params[3]));
							messageCountMap.put(Integer.parseInt(usermsg_params[3]), ++tempCount);
						}

					}
					else
					{
						messageCountMap.put(Integer.parseInt(usermsg_params[3]), 1);
					}
					// The badge updates only if the sender has a seat badge; the Toast shows for
					// every message.
					refresh.post(new Runnable()
					{
						@Override
						public void run()
						{
							TextView tempTv = messageTvMap.get(Integer.parseInt(usermsg_params[3]));
							if (tempTv != null)
							{
								tempTv.setVisibility(View.VISIBLE);
								tempTv.setText("" + String.valueOf(messageCountMap.get(Integer.parseInt(usermsg_params[3]))));
							}
							int duration = Toast.LENGTH_LONG;
							Toast.makeText(context, "Message From :" + usermsg_params[1] + "\n" + "\"" + usermsg_params[0] + "\"", duration).show();
						}
					});
					// The DB is closed after each record, opening fresh for the next one.
					dbFactory.close();
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ShutdownSignalException e)
			{
				e.printStackTrace();
			}
			catch (ConsumerCancelledException e)
			{
				e.printStackTrace();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The loop exits only through an exception, so the connection is closed here.
				closeConnection(connection);
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			refresh = new Handler(Looper.getMainLooper());
		}

	}

	// Closes the broker connection of a task that ends
	private static void closeConnection(Connection connection)
	{
		// A null connection, left when connecting failed, throws a NullPointerException that is
		// caught and printed.
		try
		{
			connection.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void showToast(final String message)
	{
		// The custom layout is inflated with the activity's toast root as parent and its text set
		// before showing.
		LayoutInflater inflater = getLayoutInflater(getArguments());
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.tv_custom_toast);
		text.setText(message);

		Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// The duration is passed as 2000 rather than a Toast LENGTH constant.
		toast.setDuration(2000);
		toast.setView(layout);
		toast.show();

	}
}
