/*
 * Logs a user in through a SOAP web service and, on success, opens the table-selection screen. The
 * click handler checks that both fields are filled, then starts MyWSDLLogin. That task shows a
 * progress dialog, calls the login method off the main thread and parses the comma-separated reply
 * into the static fields of LoginDetails. When the status is 0 it also fills a Bundle with user
 * data, stores the session, and starts a game-log update that it waits on before returning.
 * onPostExecute dismisses the progress dialog and chooses a screen or message by status.
 */
package com.evvelor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvelor.adapters.LoginDetails;
import com.evvelor.adapters.SharedData;
import com.evvelor.dialog.CustomProgressBar;
import com.evvelor.dialog.LogoutToLogin;
import com.evvelor.ui.GlobalData;
import com.evvelor.ui.WebCommunication;
import com.beltavex.threepatti.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PlayAsGuestLoginFragment extends Fragment implements View.OnClickListener {

	private EditText editTextUsername = null;
	private EditText editTextPassword = null;
	private Button buttonUserLogin = null;
	/**
	 * The application context, taken in onCreateView and later handed to SharedData from the
	 * background thread.
	 */
	private Context context;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; it is a field rather than a local so
	 * that both steps of the task can reach it.
	 */
	private CustomProgressBar customProgressBar;

	private String stringUsername = null;
	private String stringPassword = null;
	private static String NAMESPACE = "http://www.gameserver.example/";
	private static String METHOD_LOGIN = "game_login";
	/**
	 * Equals NAMESPACE followed by METHOD_LOGIN. Keep the two in step if either changes.
	 */
	private static String SOAP_ACTION_LOGIN = "http://www.gameserver.example/game_login";
	private static String URL_LOGIN = "https://www.gameserver.example/login_service.asmx?WSDL";

	@Override
	public void onPause() {
		super.onPause();
		buttonUserLogin.setEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		buttonUserLogin.setEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.login_dailog, container,
				false);

		editTextUsername = (EditText) rootView
				.findViewById(R.id.et_username_play_as_guest);
		editTextPassword = (EditText) rootView
				.findViewById(R.id.et_password_play_as_guest);
		buttonUserLogin = (Button) rootView
				.findViewById(R.id.button_user_login_play_as_guest);

		context = this.getActivity().getApplicationContext();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		buttonUserLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_user_login_play_as_guest) {
			stringUsername = editTextUsername.getText().toString();
			stringPassword = editTextPassword.getText().toString();

			// Emptiness is checked before anything else, so the task starts only when both fields
			// hold text.
			if (stringUsername.isEmpty() || stringPassword.isEmpty()) {
				Toast.makeText(getActivity(), "Please fill all fields !",
						Toast.LENGTH_SHORT).show();

			} else {
				if (stringUsername != null && stringPassword != null) {
					new MyWSDLLogin().execute(stringUsername, stringPassword);
				}
			}
		}

	}

	/**
	 * Takes the username and password as params[0] and params[1] and returns the login status. Its
	 * results go into static fields of LoginDetails, which onPostExecute reads back.
	 */
	private class MyWSDLLogin extends AsyncTask<String, Void, Integer> {

		private ProgressDialog progressDialog;
		/**
		 * Filled on the background thread, and only for status 0, then given to
		 * SelectTableFragment as its arguments.
		 */
		Bundle userInfo = new Bundle();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressBar = new CustomProgressBar();
			CustomProgressBar.messageTextview("Logging in...");
			customProgressBar.show(getFragmentManager(), "customProgressBar");
		}

		@Override
		protected Integer doInBackground(String... params) {
		
			try {

				SoapObject request = new SoapObject(NAMESPACE, METHOD_LOGIN);

				request.addProperty("strLoginID", params[0]);
				request.addProperty("strLoginPwd", params[1]);
				
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// dotNet = true is the ksoap2 setting for .NET services such as this .asmx
				// endpoint.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL_LOGIN);
				androidHttpTransport.call(SOAP_ACTION_LOGIN, envelope);
				SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
				
				
				// The reply is one string property. For example, "0,57,12,player,5000" gives
				// status 0, session 57, user id 12, name player and balance 5000.
				String response = resultsRequestSOAP.getPropertyAsString(0);
				
				System.out.println("Something : "+response);
				// Response: status,session or exchange name,user id,user name,balance
				String[] fields = response.split(",");

				LoginDetails.loginStatus = Integer.parseInt(fields[0].trim());
				
				System.out.println("loginStatus: " + LoginDetails.loginStatus);

				// Field 1 is parsed as a number only for status 0 and is kept as the exchange name
				// for status 3. For any other status it is ignored, and the session field keeps
				// its earlier value.
				if (LoginDetails.loginStatus == 0)
					LoginDetails.intLoginDetailIdSession = Integer.parseInt(fields[1].trim());
				
				if (LoginDetails.loginStatus == 3) {
					GlobalData.EXCHANGE_NAME = fields[1];
					System.out.println("GOt Exchange name: "+GlobalData.EXCHANGE_NAME);
				}

				System.out.println("intLoginDetailIdSession: " + LoginDetails.intLoginDetailIdSession);				
				
				// Fields 2 to 4 are parsed whatever the status, so the reply needs at least five
				// fields.
				LoginDetails.intUserID = Integer.parseInt(fields[2].trim());
				
				System.out.println("intUserID: " + LoginDetails.intUserID);
				LoginDetails.strUsername = fields[3].trim();
				
				System.out.println("strUsername: " + LoginDetails.strUsername);
				LoginDetails.curBalance = Integer.parseInt(fields[4].trim());
				
				System.out.println("curBalance: " + LoginDetails.curBalance);				
				
			} catch (IOException e) {
				// Network and parse errors are only printed. The status then keeps whatever value
				// LoginDetails already held, and that value drives the rest of this method.
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			System.out.println("loginStatus: " + LoginDetails.loginStatus);
			System.out.println("intLoginDetailIdSession: "
					+ LoginDetails.intLoginDetailIdSession);
			System.out.println("intUserID: " + LoginDetails.intUserID);
			System.out.println("strUsername: " + LoginDetails.strUsername);
			System.out.println("curBalance: " + LoginDetails.curBalance);
			
			if (LoginDetails.loginStatus == 0) {
				userInfo.putString("USER_NAME",LoginDetails.strUsername);
				userInfo.putInt("USER_ID",LoginDetails.intUserID);
				userInfo.putInt("USER_ID_LONG_Session", LoginDetails.intLoginDetailIdSession);
				// Red chips come from GlobalData, while the green chip balance and the current
				// balance both take the balance from the server.
				userInfo.putLong("RED_CHIP_BALANCE",GlobalData.RED_CHIP_BALANCE);
				userInfo.putLong("GREEN_CHIP_BALANCE",LoginDetails.curBalance);
				userInfo.putLong("USER_CURRENT_BALANCE",LoginDetails.curBalance);

				// Keep the server updated with this session's game log

				SharedData shared = new SharedData(context);

				// The session id is stored through SharedData and read back from there, as a
				// string, for the log call.
				shared.setSession(LoginDetails.intLoginDetailIdSession);
				String sessionString = String.valueOf(shared.getTagSession());

				// Reset to 0 before the call. The loop below sleeps in 200 ms steps with no
				// timeout until the value becomes 1, so the task does not return, and the progress
				// dialog stays up, until then.
				WebCommunication.logout_keep_on_updating = 0;

				WebCommunication.updatingAndroidGameLog(LoginDetails.intUserID, sessionString,
						LoginDetails.curBalance, LoginDetails.curBalance,
						LoginDetails.strUsername, LoginDetails.gameID, 0, "", "", "");

				while (!(WebCommunication.logout_keep_on_updating == 1)) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

			return LoginDetails.loginStatus;
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			// The task may end after the app has left the screen, once its state is saved.
			customProgressBar.dismissAllowingStateLoss();
			// Reads the static status, which is the same value passed in as status. 0 opens table
			// selection, 1 to 4 show messages, 3 also offers LogoutToLogin, and any other value
			// does nothing.
			if (LoginDetails.loginStatus == 0) {

				Fragment fragmentSelectTableFragment = new SelectTableFragment();

				fragmentSelectTableFragment.setArguments(userInfo);

				FragmentManager fragmentManager = getFragmentManager();
				// commitAllowingStateLoss lets the replace go through even if the activity's state
				// was saved while the task was running.
				fragmentManager
						.beginTransaction()
						.replace(R.id.main_activity,
								fragmentSelectTableFragment).commitAllowingStateLoss();

			} else if (LoginDetails.loginStatus == 1) {
				Toast.makeText(getActivity(),
						"Wrong UserID or Password, Kindly check them",
						Toast.LENGTH_SHORT).show();
			} else if (LoginDetails.loginStatus == 2) {
				Toast.makeText(getActivity(), "Sorry, This ID is blocked",
						Toast.LENGTH_SHORT).show();
			} else if (LoginDetails.loginStatus == 3) {

				Toast.makeText(
						getActivity(),
						"Already logged in from other device or Session is not expired",
						Toast.LENGTH_SHORT).show();

				// Status 3 also opens the LogoutToLogin dialog, using the exchange name stored in
				// GlobalData during parsing.
				FragmentManager manager = getFragmentManager();
				LogoutToLogin logoutToLogin = new LogoutToLogin();
				logoutToLogin.show(manager, "LogoutToLogin");

			} else if (LoginDetails.loginStatus == 4)
				Toast.makeText(getActivity(), "Could not connect to Network",
						Toast.LENGTH_SHORT).show();

		}

	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Releases views and cached input once the views are gone.
		editTextUsername  = null;
		buttonUserLogin  = null;
		customProgressBar  = null;
		stringUsername  = null;
		stringPassword  = null;
		
	}

}
