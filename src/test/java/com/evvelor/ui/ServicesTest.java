/*
 * Starts the game server once for the class, then drives three app services through Robolectric.
 * BackgroundService, given a session, a user and closing chips, sends the bot a message carrying
 * those chips, stops itself and leaves exceptionWhileLogOut at 0; after destroy, the balance toast
 * is checked. LogoutService sends the bot a message for the user id and red chips it is given.
 * With the broker unreachable, both services still end their wait. ChipsBuyCunsumeService adds its
 * chips_no extra to the player's red chips.
 */
package com.evvelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvelor.adapters.ChipsBuyCunsumeService;
import com.evvelor.adapters.LoginDetails;
import com.evvelor.fragments.Bot;
import com.evvelor.fragments.Driver;
import com.evvelor.fragments.TestGameFragment;

import gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@BeforeClass
	public static void server() throws Exception {
		GameServer.start();
	}

	@Test
	public void backgroundServiceEndsTheSessionLeavesTheTableStopsAndShowsTheBalance() throws Exception {
		Driver.register("pia", "pw");
		Driver.validateLogin("pia");
		try (Bot bot = new Bot(960, "bot").sitAt("REGULAR_TABLE_1_TEST")) {
			GlobalData.EXCHANGE_NAME = bot.table;
			// Set to -1 first, so that reading 0 afterwards shows the service wrote it.
			LoginDetails.exceptionWhileLogOut = -1;
			Intent intent = new Intent().putExtra("session", LoginDetails.intLoginDetailIdSession)
					.putExtra("thisUserId", LoginDetails.intUserID).putExtra("closingRedChip", 700).putExtra("closingGreenChip", 300);
			ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
			bot.await("1004," + LoginDetails.intUserID + ",6,0,300,700");
			// The service must stop itself; the test destroys it only after that, and the toast is
			// checked after the destroy.
			Driver.await("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
			assertEquals(0, LoginDetails.exceptionWhileLogOut);
			service.destroy();
			assertEquals("Balance CLosed at r: 700, g : 300", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void logoutServiceLeavesTheTable() throws Exception {
		try (Bot bot = new Bot(961, "bot").sitAt("REGULAR_TABLE_1_TEST")) {
			GlobalData.EXCHANGE_NAME = bot.table;
			// No green chip extra is given, and the expected message repeats 450.
			Intent intent = new Intent().putExtra("user_id", 77).putExtra("closingRedChip", 450);
			Robolectric.buildService(LogoutService.class, intent).create().startCommand(0, 1);
			bot.await("1004,77,6,0,450,450");
		}
	}

	@Test
	public void servicesEndTheirWaitWhenTheBrokerCannotBeReached() throws Exception {
		Driver.withoutBroker(() -> {
			// Each flag is reset before its service, so the wait ends only when that service sets
			// it; LogoutService sets it even though the send fails.
			LogoutService.isLeaveMessageSent = false;
			Robolectric.buildService(LogoutService.class, new Intent()).create().startCommand(0, 1);
			Driver.await("the leave message's failure", () -> LogoutService.isLeaveMessageSent);
			BackgroundService.isLeaveMessageSent = false;
			ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, new Intent()).create().startCommand(0, 1);
			Driver.await("the service to stop", () -> shadowOf(service.get()).isStoppedBySelf());
		});
	}

	@Test
	public void chipsServiceAddsTheChipsToThePlayersRedChips() throws Exception {
		// The account to credit is read from this static field, so it is set to the new
		// registration's id first.
		TestGameFragment.user_id = Driver.register("quin", "pw");
		Robolectric.buildService(ChipsBuyCunsumeService.class, new Intent().putExtra("chips_no", "250")).create().startCommand(0, 1);
		// 5000 red plus 250 gives 5250, while green stays 1000.
		Driver.await("the chips", () -> Driver.get(Driver.WEB_APIS + "GetBalance.php?UID=" + TestGameFragment.user_id).equals("1000,5250"));
	}
}
