/*
 * Starts the game server once, then calls WebCommunication directly and waits on its static flags.
 * validateLogin fills LoginDetails and the red chip balance for a new user, and exchangeNameLogout
 * records a table so the next check reports status 3. getPhpRegId gives one id per email, and a
 * balance written with updateChipsBalance is read back into GlobalData by getBalanceChips. Each
 * flag is set to 0 before its call, so the wait ends only on that call's answer.
 */
package com.evvelor.ui;

import static org.junit.Assert.assertEquals;

import com.evvelor.adapters.LoginDetails;
import com.evvelor.fragments.Driver;
import com.evvelor.fragments.TestGameFragment;

import gameserver.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebCommunicationTest {

	@BeforeClass
	public static void server() throws Exception {
		GameServer.start();
	}

	@Test
	public void loginFillsTheLoginDetailsAndExchangeNameLogoutRecordsTheTable() throws Exception {
		int id = Driver.register("rosa", "pw");
		Driver.validateLogin("rosa");
		// A fresh account with no recorded table has status 0 and 5000 red chips.
		assertEquals(0, LoginDetails.loginStatus);
		assertEquals(id, LoginDetails.intUserID);
		assertEquals("rosa", LoginDetails.strUsername);
		assertEquals(5000, LoginDetails.curBalance);
		assertEquals(5000, GlobalData.RED_CHIP_BALANCE);

		WebCommunication.writtingExchangeName = 0;
		WebCommunication.exchangeNameLogout("" + LoginDetails.intLoginDetailIdSession, "REGULAR_TABLE_1_TEST_TABLE_7");
		Driver.await("the table recorded", () -> WebCommunication.writtingExchangeName == 1);
		Driver.validateLogin("rosa");
		assertEquals(3, LoginDetails.loginStatus);
	}

	@Test
	public void registrationByEmailGivesOneIdPerEmail() throws Exception {
		WebCommunication.isUserGotId = 0;
		WebCommunication.getPhpRegId("sam@example.com", "sam", "12345", "facebook");
		Driver.await("the id", () -> WebCommunication.isUserGotId == 1);
		int id = TestGameFragment.thisUserId;
		assertEquals("sam", TestGameFragment.thisUserName);
		// Registering the same email under another name returns the first id and "sam", showing
		// the id is kept per email.
		assertEquals(id + ",sam", Driver.get(Driver.WEB_APIS + "RegisterUser.php?EM=sam%40example.com&UN=other&SR=facebook&SRI=12345"));
	}

	@Test
	public void balancesAreReadAndWritten() throws Exception {
		int id = Driver.register("tom", "pw");
		WebCommunication.updateChipsBalance(id, 1, 1, 1234);
		// The write is confirmed on the server first, so the read below cannot see the old
		// balance.
		Driver.await("the balance", () -> Driver.get(Driver.WEB_APIS + "GetBalance.php?UID=" + id).equals("1000,1234"));
		WebCommunication.chipsReceived = 0;
		WebCommunication.getBalanceChips(id);
		Driver.await("the balances", () -> WebCommunication.chipsReceived == 1);
		assertEquals(1000, GlobalData.GREEN_CHIP_BALANCE);
		assertEquals(1234, GlobalData.RED_CHIP_BALANCE);
	}
}
