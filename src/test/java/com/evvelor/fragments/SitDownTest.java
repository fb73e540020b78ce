package com.evvelor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import android.app.Dialog;

import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SitDownTest {

	private MainActivity activity;

	@Test
	public void sittingDownShowsTheTableAndDealsFaceDown() throws Exception {
		Bot bot = new Bot(910, "bot");
		activity = Driver.start();
		bot.sitAt("REGULAR_TABLE_1_TEST");
		Driver.register("ira", "pw");
		Driver.login(activity, "ira", "pw");
		Driver.sitAtRegularTable(activity, 4);
		Driver.await(activity, bot, "502,0,ira Welcome to the table," + TestGameFragment.user_id + ",4,2,0");
		Driver.until(activity, "the start countdown", () -> Driver.text(activity, R.id.countdown_timer_test).startsWith("Game will start in"));
		String pot = "`" + Driver.await(activity, bot, "503,").split(",")[4];
		Driver.until(activity, "the deal", () -> pot.equals(Driver.text(activity, R.id.pot_value)));
		assertEquals("bot", Driver.text(activity, R.id.status_user_1));
		assertEquals(R.drawable.image_004, Driver.drawable(activity.findViewById(R.id.image_user_1)));
		assertEquals(R.drawable.image_005, Driver.drawable(activity.findViewById(R.id.image_user_0)));
		assertEquals(R.drawable.b1fv_left, Driver.drawable(activity.findViewById(R.id.card_seen_1)));
		assertEquals(R.drawable.b1fv_center, Driver.drawable(activity.findViewById(R.id.card_seen_2)));
		assertEquals(R.drawable.b1fv, Driver.drawable(activity.findViewById(R.id.card_seen_3)));
		assertEquals("Balance : 4990", Driver.text(activity, R.id.tv_balance));
		Dialog table = Driver.dialog(activity, "TableDialog").getDialog();
		assertEquals("Table Type :                Regular Table", Driver.text(table, R.id.tv_table_dialog_table_type));
		assertEquals("Minimum Amount : 1000", Driver.text(table, R.id.tv_table_dialog_minimum_amount));
		assertEquals("Pot Value :                   5000", Driver.text(table, R.id.tv_table_dialog_pot_value));
		assertEquals("Boot :                             10", Driver.text(table, R.id.tv_table_dialog_boot));
		table.findViewById(R.id.button_OK).performClick();
		Driver.run(activity, 100);
		assertNull(Driver.dialog(activity, "TableDialog"));
	}
}
