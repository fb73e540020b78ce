/*
 * Tests the table-choice screen after login. A regular table without a chosen avatar gives a toast
 * and opens no game. A red balance of 700 disables the private table but not the regular one.
 * Choosing a regular table opens a game on the exchange named in the reply read by the watcher
 * bot, records that table for the session, and closes its connection when the game is stopped.
 * With the broker unreachable, choosing a table shows a network-error toast and opens no game.
 */
package com.evvelor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvelor.adapters.LoginDetails;
import com.evvelor.ui.GlobalData;
import com.evvelor.ui.MainActivity;
import com.evvelor.ui.WebCommunication;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectTableTest {

	@Test
	public void aTableNeedsAnAvatar() throws Exception {
		MainActivity activity = Driver.start();
		Driver.register("fay", "pw");
		Driver.login(activity, "fay", "pw");
		Driver.click(activity, R.id.buttonRegularTable);
		assertEquals("Kindly choose an Avatar", Driver.toast());
		assertNull(Driver.game(activity));
	}

	@Test
	public void aLowBalanceDisablesTheTablesItCannotPay() throws Exception {
		MainActivity activity = Driver.start();
		int id = Driver.register("gus", "pw");
		// Written before login and then awaited on the server, so that the login reads 700 rather
		// than the starting balance.
		WebCommunication.updateChipsBalance(id, 1, 1, 700);
		Driver.await("the balance", () -> Driver.get(Driver.WEB_APIS + "GetBalance.php?UID=" + id).endsWith(",700"));
		Driver.login(activity, "gus", "pw");
		assertFalse(activity.findViewById(R.id.buttonPrivateTable).isEnabled());
		assertTrue(activity.findViewById(R.id.buttonRegularTable).isEnabled());
		assertEquals("Low chips balance please buy chips !", Driver.toast());
	}

	@Test
	public void regularOpensTheGameAtTheTableTheServiceNamedAndRecordsIt() throws Exception {
		MainActivity activity = Driver.start();
		int id = Driver.register("hal", "pw");
		// The watcher listens on the response exchange, so the test can read which table the app
		// was given.
		try (Bot service = new Bot(902, "watcher").listen("RESPONSE_EXCHANGE_NAME_REGULAR_TABLE_1_TEST")) {
			Driver.login(activity, "hal", "pw");
			TestGameFragment game = Driver.sitAtRegularTable(activity, 4);
			// The message starting with this user's id carries the table name as its second field.
			String table = service.await(m -> m.startsWith(id + ",")).split(",")[1];
			assertTrue(table.startsWith("REGULAR_TABLE_1_TEST_TABLE_"));
			assertEquals(table, GlobalData.EXCHANGE_NAME);

			// A new login check for the same user; status 3 shows the table was recorded for the
			// session.
			Driver.validateLogin("hal");
			assertEquals(3, LoginDetails.loginStatus);
			Driver.stopGame(activity, game);
			assertFalse(game.myGame.connection.isOpen());
		}
	}

	@Test
	public void aBrokerThatCannotBeReachedShowsTheNetworkError() throws Exception {
		MainActivity activity = Driver.start();
		Driver.register("ivy", "pw");
		Driver.login(activity, "ivy", "pw");
		Driver.withoutBroker(() -> {
			Driver.chooseRegularTable(activity, 4);
			Driver.until(activity, "the network error", () -> "Could not Connect to Network".equals(Driver.toast()));
			assertNull(Driver.game(activity));
		});
	}
}
