/*
 * An Android service that, on each start command, reads a chip count from the intent's "chips_no"
 * extra. It sends that count, with the static user id in TestGameFragment, as one HTTP GET to the
 * UpdateBalance endpoint on a new background thread. The response body is read and dropped, and
 * failures are only printed.
 */
package com.evvelor.adapters;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evvelor.fragments.TestGameFragment;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ChipsBuyCunsumeService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
	
		// Returning null refuses binding, so clients can only start this service.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra gives null here, and Integer.parseInt then throws inside the thread, so
		// that request is never sent.
		final String no_of_chips = intent.getStringExtra("chips_no");
		// The request goes out off the main thread, where Android allows no network.
		new Thread() {
			public void run() {
				// The user id is read when the thread runs, not when the command arrived.
				updateChips(TestGameFragment.user_id, Integer.parseInt(no_of_chips));
			}
		}.start();
		// Not restarted with a null intent after the process dies.
		return START_NOT_STICKY;
	}


	public void updateChips(int user_id, int red_chips){
		URI updateBalanceUrl = null;

		try {
			// On a syntax error the URI stays null and the request below runs with it.
			updateBalanceUrl = new URI(
					"http://api.example/TeenPatti/webapis/UpdateBalance.php?UID=" + user_id + "&RC=" + red_chips);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(updateBalanceUrl);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			// Reads the whole body into a string that is never used.
			EntityUtils.toString(httpEntity);

		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
