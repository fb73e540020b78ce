/*
 * Wraps the game's remote calls: SOAP requests to a login service and a logout service through
 * ksoap2, HTTP GET calls to PHP web APIs, and a RabbitMQ fanout publish to the table server. Every
 * network call runs on a background thread that the method starts, and the method then returns at
 * once, so no result comes back as a return value. Instead the worker writes results into static
 * fields of LoginDetails, GlobalData, TestGameFragment, NewRegistrationFragment or JsonData and
 * then raises a completion flag in this class, which callers poll. Some flags are raised even when
 * the call failed and others only on success, so a raised flag does not always mean the shared
 * data changed. Exceptions are caught inside each thread and only printed.
 */
package com.evvelor.ui;

import android.util.Log;
import android.util.Patterns;

import com.evvelor.adapters.Actions;
import com.evvelor.adapters.JsonData;
import com.evvelor.adapters.LoginDetails;
import com.evvelor.fragments.NewRegistrationFragment;
import com.evvelor.fragments.TestGameFragment;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebCommunication  {
	
	/**
	 * Set to true only when registerNonFbUser received and parsed a reply. It is volatile so a
	 * polling thread sees the write; the other flags below are plain statics written from worker
	 * threads.
	 */
	public static volatile boolean newUserRegThreadDone = false;
	/**
	 * Set true by getUserInfo only after JsonData.myJson has been assigned, so a true value means
	 * the parsed JSON is already in place.
	 */
	public static boolean isJsonSet;
	/**
	 * Set to 1 by validateUserLogin and getPhpRegId once their request ends, whether it succeeded
	 * or threw; nothing in this class sets it back to 0.
	 */
	public static int isUserGotId = 0;
	/**
	 * Set to 1 by getBalanceChips only after both balances were parsed and stored.
	 */
	public static int chipsReceived = 0;
	/**
	 * This flag and the next two are set to 1 by logoutToLoginFromTableDialog,
	 * updatingAndroidGameLog and exchangeNameUpdate, in that order, after their call finishes,
	 * successful or not.
	 */
	public static int logout_to_Login_From_Table_Dialog = 0;	
	public static int logout_keep_on_updating = 0;
	public static int writtingExchangeName = 0;
	/**
	 * Each SOAP action here equals NAMESPACE followed by the method name, e.g. NAMESPACE plus
	 * METHOD_LOGIN gives this login action.
	 */
	private static String SOAP_ACTION_LOGIN =
			"http://cardgame.example/game_login";
		
	private static String NAMESPACE =
			"http://cardgame.example/";
		
	private static String METHOD_LOGIN = "game_login";
	private static String URL_LOGIN =
			"http://cardgame.example/login_service.asmx?WSDL";
		
	private static String SOAP_ACTION_LOGOUT_WITH_SISSION = 
			"http://cardgame.example/android_game_session_terminate";
		
	private static String SOAP_ACTION_LOGOUT_WITH_UPDATE = 
			"http://cardgame.example/android_game_log";
		
	private static String SOAP_ACTION_EXCHANGE_NAME_UPDATE = 
			"http://cardgame.example/insert_exchange_name";
		
	/**
	 * Has no matching action constant; updateChipsBalance builds its action by concatenating
	 * NAMESPACE and this name.
	 */
	private static String METHOD_SET_LOGOUT = "game_logOut";
	private static String METHOD_SET_LOGOUT_UPDATE = "android_game_log";	
	private static String METHOD_EXCHANGE_NAME_UPDATE = "insert_exchange_name";
	private static String METHOD_SET_LOGOUT_WITH_SISSION = "android_game_session_terminate";
	/**
	 * The balance update, session termination, game log and exchange name calls all go to this one
	 * endpoint; only the login call uses URL_LOGIN.
	 */
	private static String URL_LOGOUT =
			"http://cardgame.example/logout_service.asmx?WSDL";
		
	public static boolean isChpsBalUpdated = false;
	
	private static String TAG = WebCommunication.class.getSimpleName();
	
	/**
	 * URL-encodes a query parameter value; null is sent as "null".
	 */
	private static String encodeParam(String value) {
		// Encodes as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c", so a value holding & or =
		// cannot split into extra query parameters. UTF-8 is a charset every Java platform must
		// support, so the raw-value fallback is not expected to run.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	public static void validateUserLogin(String stringUsername, String stringPassword) {
		Thread userValidatorThread = new Thread() {
			public void run() {
				try {
		    		SoapObject request = new SoapObject(NAMESPACE, METHOD_LOGIN);
		    		request.addProperty("strLoginID", stringUsername);
		    		request.addProperty("strLoginPwd", stringPassword);
		    		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    		// Makes ksoap2 write the envelope in the form ASMX (.NET) services expect.
		    		envelope.dotNet = true;
		    		envelope.setOutputSoapObject(request);
		    		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_LOGIN);
		    		androidHttpTransport.call(SOAP_ACTION_LOGIN, envelope);
		    		// The reply's first property is one comma-separated string: status, session
		    		// id, user id, username, balance.
		    		String response = ((SoapObject) envelope.bodyIn).getPropertyAsString( 0 );
		    		System.out.println("Something : " + response);
		    		String fields[] = response.split(",");
		    		// Fields are parsed in order, e.g. "1, 42, 7, player, 500" gives status 1,
		    		// session 42, user 7, name "player", balance 500. A short or non-numeric reply
		    		// throws partway through, leaving the earlier fields set and the later ones
		    		// unchanged.
		    		LoginDetails.loginStatus = Integer.parseInt(fields[0].trim());
		    		System.out.println("loginStatus: " + LoginDetails.loginStatus);
		    		LoginDetails.intLoginDetailIdSession = Integer.parseInt(fields[1].trim());
		    		System.out.println("intLoginDetailIdSession: " + LoginDetails.intLoginDetailIdSession);					
					LoginDetails.intUserID = Integer.parseInt(fields[2].trim());
					System.out.println("intUserID: " + LoginDetails.intUserID);
					LoginDetails.strUsername = fields[3].trim();
					System.out.println("strUsername: " + LoginDetails.strUsername);
					LoginDetails.curBalance = Integer.parseInt(fields[4].trim());
					// The single server balance is copied to the game fragment's red chips and to
					// both the red and green GlobalData balances.
					TestGameFragment.RED_CHIP = LoginDetails.curBalance;
					GlobalData.RED_CHIP_BALANCE = LoginDetails.curBalance;
					GlobalData.GREEN_CHIP_BALANCE = LoginDetails.curBalance;
					System.out.println("curBalance: " + LoginDetails.curBalance);	
				}		
				catch(Exception e) {
					e.printStackTrace();
				}		
				// Runs after the catch, so a caller polling isUserGotId is released even on
				// failure and must check LoginDetails to tell the two apart.
				isUserGotId = 1;
			}
		};
		userValidatorThread.start();
	}
	
	/**
	 *  This method is called when a user is registered using his fb id. 
	 *  Responsibility of this method is to call the webAPI to get his id from the cloud. 
	 *  This method runs on a separate Thread.
	 */
	public static void getPhpRegId(String email, String name, String fbId, String source) {
		// Copied into final locals so the anonymous thread below can capture them.
		final String fbEmail = email;
		final String userName = name;
		final String fbUserId = fbId;
		
		Thread regIdGetterThread = new Thread() {
			public void run() {
				URI phpUserRegisterServiceUrl = null;
				try {
					// All four values go through encodeParam; a null one is sent as the text
					// "null".
					phpUserRegisterServiceUrl = new URI("http://userapi.example/TeenPatti/webapis/RegisterUser.php?EM=" + encodeParam(fbEmail) + "&UN=" + encodeParam(userName) + "&SR=" + encodeParam(source) + "&SRI=" + encodeParam(fbUserId));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				try {	
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(phpUserRegisterServiceUrl);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					// Splits on commas with any surrounding whitespace, e.g. "15 , player" gives
					// ["15", "player"]. A reply with no comma makes userInfo[1] throw before
					// either TestGameFragment field is written.
					String[] userInfo = EntityUtils.toString(httpEntity).split("\\s*,\\s*"); // Here userInfo[0] will contain userId and userInfo[1] will contain username
					// Whatever survives the character filter must parse as an int; otherwise
					// parseInt throws, the catch swallows it and thisUserId keeps its previous
					// value.
					String uid = userInfo[0].replaceAll("[^-?[0-9]]", "");
					String uname = userInfo[1];	
					TestGameFragment.thisUserId = Integer.parseInt(uid);
					TestGameFragment.thisUserName = uname;
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				// Raised on both success and failure, as in validateUserLogin.
				isUserGotId = 1;
			}
		};
		regIdGetterThread.start();
	}
	
	/**
	 *  Responsibility of this method is to call the webAPI's getBalance method to get the red 
	 *  and green chip balance of the logged user. This method runs on a separate Thread.
	 */
	public static void getBalanceChips(int uid) {
		final int id = uid;
		Thread chipBalanceGetterThread = new Thread() {
			public void run() {
				URI getBalanceUrl = null;
				try {
					// The id is an int, so it needs no encoding.
					getBalanceUrl = new URI("http://userapi.example/TeenPatti/webapis/GetBalance.php?UID=" + id);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				try {	
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(getBalanceUrl);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					String[] chipsBal = EntityUtils.toString(httpEntity).split("\\s*,\\s*"); // Here chipsBal[0] will contain the green balance and chipsBal[1] the red balance
					// E.g. a reply "120 , 300" sets green to 120 and red to 300. Every non-digit
					// is removed before parsing, including a minus sign, so "-5" would read as 5.
					GlobalData.GREEN_CHIP_BALANCE = Integer.parseInt(chipsBal[0].replaceAll("[^0-9]", ""));
					GlobalData.RED_CHIP_BALANCE = Integer.parseInt(chipsBal[1].replaceAll("[^0-9]", ""));
					Log.v(TAG, "GlobalData.GREEN_CHIP_BALANCE : "+ GlobalData.GREEN_CHIP_BALANCE + ", " + "GlobalData.RED_CHIP_BALANCE : " + GlobalData.RED_CHIP_BALANCE);
					// Reached only when both parses succeed; on any failure the flag keeps its old
					// value, so a caller waiting for 1 keeps waiting.
					chipsReceived = 1;
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		chipBalanceGetterThread.start();
	}
	
	/**
	 * Sends the user's current balance to the logout service.
	 * This method runs on a separate Thread.
	 */
	public static void updateChipsBalance(int intUserID, int intGameId, int intLogID, int curBalance) {
		// Converted before the thread starts; the anonymous class captures these strings.
		String intUserIDString = String.valueOf(intUserID);
		String intGameIdString = String.valueOf(intGameId);
		String intLogIDString = String.valueOf(intLogID);
		String curBalanceString = String.valueOf(curBalance);
		
		Thread chipBalanceUpdaterThread = new Thread() {
			public void run() {
				try {	
					SoapObject request = new SoapObject(NAMESPACE, METHOD_SET_LOGOUT);
					request.addProperty("intUserIDString", intUserIDString);
					request.addProperty("intGameIdString", intGameIdString);
					request.addProperty("intLogIDString", intLogIDString);
					request.addProperty("curBalanceString", curBalanceString);										
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_LOGOUT);
					// The action is NAMESPACE plus the method name. The reply is read but
					// discarded, so its only effect is an exception if the body is not a
					// SoapObject.
					androidHttpTransport.call(NAMESPACE + METHOD_SET_LOGOUT, envelope);					
					((SoapObject) envelope.bodyIn).getPropertyAsString( 0 );
				}	
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		chipBalanceUpdaterThread.start();
	}
	

	
/**
 * This method is called when a new user is registered. Responsibility of this method is to call the
 * webAPI to register new user. This method runs on a separate Thread.
 *  
 * The result is stored in NewRegistrationFragment.isUserGotRegitered and
 * WebCommunication.newUserRegThreadDone is set once it is known.
 */
	public static void registerNonFbUser(String name, String email, String pwd) {
		final String userName = name;
		final String password = pwd;
		final String userEmail = email;	
		Thread userRegistererThread = new Thread() {
			public void run() {
				URI phpUserRegisterServiceUrl = null;
				// Always logs null, because the URI is built only in the next step.
				Log.d(TAG, "uri Declared: " + phpUserRegisterServiceUrl);
				try {					
					// All three values go through encodeParam, so spaces and symbols in the name,
					// password or email keep the query intact.
					phpUserRegisterServiceUrl = new URI("http://userapi.example/TeenPatti/webapis/Register.php?UN=" + encodeParam(userName) + "&PS=" + encodeParam(password) + "&EM=" + encodeParam(userEmail));
					Log.d(TAG, "credentials recived for: " + userName);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				try {	
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(phpUserRegisterServiceUrl);
					HttpResponse httpResponse = httpClient.execute(httpGet);			
					HttpEntity httpEntity = httpResponse.getEntity();
					// The reply is filtered and parsed; -1 means refused and any other number
					// counts as registered, e.g. "-1" gives false and "23" gives true.
					String id = EntityUtils.toString(httpEntity).replaceAll("[^-?[0-9]]", "");
					int tempId = Integer.parseInt(id);
					Log.v(TAG, "Received Id : "+ tempId);
					if(tempId == -1) {
						NewRegistrationFragment.isUserGotRegitered = false;
					}
					else {
						NewRegistrationFragment.isUserGotRegitered = true;
					}	
					// Only on the success path: if the request or the parse fails, this flag stays
					// false and isUserGotRegitered is untouched.
					newUserRegThreadDone = true;
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		userRegistererThread.start();
	}
	
	
/**
 * Calls the WebAPI's getUserInfo method to get the user's details. 
 * This method runs on a separate Thread.
 * 
 * The result is stored in JsonData.myJson and WebCommunication.isJsonSet is set when it arrives.
 */
	public static boolean getUserInfo(int uid) {
		final int id = uid;
		// The true returned below is sent before this request even starts; isJsonSet is the real
		// signal of success.
		Thread userInfoThread = new Thread() {
			public void run() {
				URI phpUserInfoUrl = null;
				try {
					phpUserInfoUrl = new URI("http://userapi.example/TeenPatti/webapis/GetUserInfo.php?UID=" + id);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				try {	
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(phpUserInfoUrl);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					String userInfoJson = EntityUtils.toString(httpEntity);
					// The JSONObject constructor throws if the body is not a JSON object, which
					// skips isJsonSet and the log.
					JsonData.myJson = new JSONObject(userInfoJson);
					isJsonSet = true;
					Log.v(TAG, "Received user info output : "+ userInfoJson);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		userInfoThread.start();
		return true;
	}
	
	
	
	/*
	 * 	Terminates the game session in background
	 */
	public static void logoutToLoginFromTableDialog(final int sessionID) {
		Thread logoutToLoginFromTableDialog = new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(NAMESPACE, METHOD_SET_LOGOUT_WITH_SISSION);
					String sessionString = String.valueOf(sessionID);
					request.addProperty("strsession_id", sessionString);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE logoutHttpTransport = new HttpTransportSE(URL_LOGOUT);
					logoutHttpTransport.call(SOAP_ACTION_LOGOUT_WITH_SISSION, envelope);
					String response = ((SoapObject) envelope.bodyIn).getPropertyAsString( 0 );
					// The numeric reply is stored in exceptionWhileLogOut; a non-numeric reply
					// throws and leaves it unchanged.
					LoginDetails.exceptionWhileLogOut = Integer.parseInt(response.trim());
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				// Raised after the catch, so waiting callers are released whether or not the
				// session was terminated.
				logout_to_Login_From_Table_Dialog = 1;
			}
		};
		logoutToLoginFromTableDialog.start();
	}
	
	
	
	/* 
	 * 	Logout in background with call to updating service
	 */
	public static void updatingAndroidGameLog(final int intUserID, final String strsession_id, final int balance, final int finalbalance, final String name, final int strGameId, final int winningAmount, final String userCard0, final String userCard1, final String userCard2) {
		// balance is sent as the initial balance and finalbalance as the final one; userCard0 to
		// userCard2 map to strCard1 to strCard3.
		Thread keepOnUpdating = new Thread() {
			public void run() {
				try {	
					System.out.println("WebCommunication Red chip" + finalbalance);
					
					SoapObject request = new SoapObject(NAMESPACE, METHOD_SET_LOGOUT_UPDATE);
					String intUserIDString = String.valueOf(intUserID);
					String balanceString = String.valueOf(finalbalance);
					String strGameIdString = String.valueOf(strGameId);
					String winingString = String.valueOf(winningAmount);
					System.out.println("intUserIDString" + intUserIDString);
					System.out.println("strsession_id" + strsession_id);
					System.out.println("balanceString" + balanceString);
					System.out.println("balanceString" + balanceString);
					System.out.println("name" + name);
					System.out.println("strGameId" + strGameId);
					System.out.println("winningAmount" + winningAmount);
					System.out.println("userCard0"+userCard0);
					System.out.println("userCard1"+userCard1);
					System.out.println("userCard2"+userCard2);
					
					request.addProperty("intUserID", intUserIDString);
					request.addProperty("strsession_id", strsession_id);
					request.addProperty("strinitial_balance", String.valueOf(balance));
					request.addProperty("strfinal_balance", balanceString);
					request.addProperty("name", name);
					request.addProperty("strGameId", strGameIdString);
					request.addProperty("strWinAmount", winingString);
					request.addProperty("strCard1", userCard0);
					request.addProperty("strCard2", userCard1);
					request.addProperty("strCard3", userCard2);
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;

					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_LOGOUT);

					androidHttpTransport.call(SOAP_ACTION_LOGOUT_WITH_UPDATE, envelope);
					String response = ((SoapObject) envelope.bodyIn).getPropertyAsString( 0 );
					
					// Parsed untrimmed here but trimmed at the later store. A nonzero reply
					// becomes the new RED_CHIP, e.g. "850" sets RED_CHIP and exceptionWhileLogOut
					// to 850; zero only prints an error and leaves RED_CHIP as it was.
					int number = Integer.parseInt(response);
					
					if(number != 0)
					{
						Log.d("Retured Number is :",""+number);
						TestGameFragment.RED_CHIP = number;
					}
					else {
						System.out.println("TestGameFragment.RED_CHIP = number : error");						
					}
					LoginDetails.exceptionWhileLogOut = Integer.parseInt(response.trim());	
				}	
				catch(Exception e) {
					e.printStackTrace();
				}
				// Raised whether or not the log call succeeded.
				logout_keep_on_updating = 1;	
			}
		};
		keepOnUpdating.start();
	}
	
	
	
	/*
	 *	Sending exchange name before logout
	 */	
 	public static void exchangeNameLogout(final String sessionId, final String exchangeName) {
		// The outer thread only starts the inner one, so this method returns at once.
		Thread threadexchangeNameLogout = new Thread() {
			public void run() {
				Thread thread = new Thread() {
					@Override
					public void run() {
						// Cleared first so a true value left from an earlier leave does not end
						// the wait immediately.
						isLeaveMessageSent = false;
						// exchangeNameUpdate starts its own thread and returns at once, so the
						// loop below waits on isLeaveMessageSent, not on the SOAP reply. This
						// class only ever sets that field to false; the loop ends only when other
						// code sets it to true.
						exchangeNameUpdate(sessionId, exchangeName);
						while(!isLeaveMessageSent ) {
							try {
								// Polls every 200 ms; an interrupt is printed and the loop keeps
								// polling.
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				thread.start();				
			}
		};
		threadexchangeNameLogout.start();
 	}
	 	
 	
 	
	/*
	 *	Sending exchange name to the logout service
	 */	
	public static void exchangeNameUpdate(final String sessionId, final String exchangeName) {

		Thread threadexchangeNameUpdate = new Thread() {
			public void run() {
				try {					
					Log.d("userID: "+sessionId, " exchangeName: "+exchangeName);
					
					SoapObject request = new SoapObject(NAMESPACE, METHOD_EXCHANGE_NAME_UPDATE);
					request.addProperty("strsession_id", sessionId);
					request.addProperty("strExchange", exchangeName);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_LOGOUT);
					androidHttpTransport.call(SOAP_ACTION_EXCHANGE_NAME_UPDATE, envelope);
					
					String response = ((SoapObject) envelope.bodyIn).getPropertyAsString( 0 );
					
					// A reply of 1 is logged as written, 0 passes silently, and any other value is
					// printed as an error; in every case it is then stored in
					// exceptionWhileLogOut.
					int number = Integer.parseInt(response);
					if(number == 1) {
						Log.d("exchange name is written :",""+number);
						
					}
					else {
						if(number != 0) {
						System.out.println("erro: while writting exchange name: " + number);
						}
					}
					LoginDetails.exceptionWhileLogOut = Integer.parseInt(response.trim());	
				}	
				catch(Exception e) {
					e.printStackTrace();
				}
				// Raised after the catch, so it marks completion, not success.
				writtingExchangeName = 1;
			}			
		};
		threadexchangeNameUpdate.start();		
	}

	
	
	public static boolean isEmailValid(CharSequence email) {
    // The whole sequence must match Android's email pattern, not just part of it; a null argument
    // makes matcher throw NullPointerException.
    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}


	/**
	 * Static, so one value is shared across all instances and threads; it is not volatile.
	 */
	public static boolean isLeaveMessageSent = false;
	
	/**
	 * This method creates the leave table message to be send to the table server
	 */
	protected void sendTableLeaveMessage(String userID, String exchangeName) {
		
		String red = "0";
		// Six comma-separated fields; with userID "7" the message is USER_ACTION_TAKEN, "7",
		// LEAVE_GAME, then "0", "0", "0".
		String leave_table_message = Actions.USER_ACTION_TAKEN + "," + userID + "," + Actions.LEAVE_GAME + ",0," + red + "," + red;
		
		// This method and fanoutMessage are instance methods, unlike the rest of the class, so the
		// caller needs a WebCommunication object.
		fanoutMessage(leave_table_message, exchangeName);
	}
	
public void fanoutMessage(final String message, final String exchangeName) {
	Thread sendingThread = new Thread(new Runnable() {
		  @Override
		  public void run() {
			  	
		  	try {
		      // A new connection and channel are opened for every message and closed after the
		      // publish.
		      ConnectionFactory factory = new ConnectionFactory();
		      factory.setHost(GlobalData.HOST);
		      Connection connection = factory.newConnection();
		      Channel channel = connection.createChannel();
		      // Declaring creates the exchange if it is missing and does nothing if it already
		      // exists as a fanout; if it exists with another type, the broker refuses and the
		      // catch prints the error.
		      channel.exchangeDeclare(exchangeName, "fanout");
		      // A fanout exchange ignores the routing key, so "" delivers a copy to every bound
		      // queue. No message properties are set, and getBytes uses the platform's default
		      // charset.
		      channel.basicPublish(exchangeName, "", null,
		              message.getBytes());
		      System.out.println(" [x] Sent '" + message + "'");
		      channel.close();
		      connection.close();
		  	} catch (Exception e) {
				e.printStackTrace();
			}
		  }
		});
		sendingThread.start();
}
}
