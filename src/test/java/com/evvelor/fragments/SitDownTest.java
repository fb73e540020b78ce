/*
 * Renders at a phone's size with native graphics, so sizes and positions are real, then seats this
 * player at a regular table beside one bot. It checks the welcome message the bot gets, the start
 * countdown, the pot once the bot sees the deal, the avatars, the three face-down card images and
 * the balance. It then checks that each dashboard and toolbar control lies inside the window and
 * is wide enough for its word. Finally the "TableDialog" must show the table's figures and close
 * on OK. The word helper gives the text a control actually draws.
 */
package com.evvelor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.app.Dialog;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** At a phone's size, drawn as a screen would draw it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SitDownTest {

	private MainActivity activity;

	@Test
	public void sittingDownShowsTheTableAndDealsFaceDown() throws Exception {
		Bot bot = new Bot(910, "bot");
		activity = Driver.start();
		// The bot sits first, so it already holds seat 1 when this player joins.
		bot.sitAt("REGULAR_TABLE_1_TEST");
		Driver.register("ira", "pw");
		Driver.login(activity, "ira", "pw");
		Driver.sitAtRegularTable(activity, 4);
		Driver.await(activity, bot, "502,0,ira Welcome to the table," + TestGameFragment.user_id + ",4,2,0");
		Driver.until(activity, "the start countdown", () -> Driver.text(activity, R.id.countdown_timer_test).startsWith("Game will start in"));
		// Field 4 of the bot's deal message is the pot, which the app shows after a backtick.
		String pot = "`" + Driver.await(activity, bot, "503,").split(",")[4];
		Driver.until(activity, "the deal", () -> pot.equals(Driver.text(activity, R.id.pot_value)));
		assertEquals("bot", Driver.text(activity, R.id.status_user_1));
		assertEquals(R.drawable.image_004, Driver.drawable(activity.findViewById(R.id.image_user_1)));
		assertEquals(R.drawable.image_005, Driver.drawable(activity.findViewById(R.id.image_user_0)));
		assertEquals(R.drawable.b1fv_left, Driver.drawable(activity.findViewById(R.id.card_seen_1)));
		assertEquals(R.drawable.b1fv_center, Driver.drawable(activity.findViewById(R.id.card_seen_2)));
		assertEquals(R.drawable.b1fv, Driver.drawable(activity.findViewById(R.id.card_seen_3)));
		// The starting 5000 less the 10 taken at the deal.
		assertEquals("Balance : 4990", Driver.text(activity, R.id.tv_balance));
		assertEquals("Pack", word(activity.findViewById(R.id.btn_pack)).toString());
		View window = activity.getWindow().getDecorView();
		for (int id : new int[] { R.id.btn_blind_chaal, R.id.btn_pack, R.id.btn_side_show, R.id.btn_show, R.id.btn_minus_boot, R.id.text_boot, R.id.btn_plus_boot,
				R.id.button_message_icon, R.id.button_setting_icon, R.id.button_info_icon, R.id.button_logout_icon, R.id.share_app_btn2 }) {
			TextView control = activity.findViewById(id);
			String name = activity.getResources().getResourceEntryName(id);
			int[] at = new int[2];
			control.getLocationInWindow(at);
			// Fails if any edge leaves the decor view. At 360dp and xhdpi the window is 720 pixels
			// wide, so a control at x 650 that is 100 wide ends at 750 and fails.
			assertTrue(name + " lies outside the window", at[0] >= 0 && at[1] >= 0 && at[0] + control.getWidth() <= window.getWidth() && at[1] + control.getHeight() <= window.getHeight());
			// Compared with the width left after both paddings, which is the room the text really
			// has.
			assertTrue(name + " is narrower than its word",
					Layout.getDesiredWidth(word(control), control.getPaint()) <= control.getWidth() - control.getTotalPaddingLeft() - control.getTotalPaddingRight());
		}
		Dialog table = Driver.dialog(activity, "TableDialog").getDialog();
		assertEquals("Table Type :                Regular Table", Driver.text(table, R.id.tv_table_dialog_table_type));
		assertEquals("Minimum Amount : 1000", Driver.text(table, R.id.tv_table_dialog_minimum_amount));
		assertEquals("Pot Value :                   5000", Driver.text(table, R.id.tv_table_dialog_pot_value));
		assertEquals("Boot :                             10", Driver.text(table, R.id.tv_table_dialog_boot));
		table.findViewById(R.id.button_OK).performClick();
		Driver.run(activity, 100);
		assertNull(Driver.dialog(activity, "TableDialog"));
	}

	/** The word a control shows, as it draws it: its text, or its hint while the text is empty. */
	private static CharSequence word(TextView control) {
		// An empty text draws its hint instead, so the hint is what must fit.
		if (control.getText().length() == 0 && control.getHint() != null) {
			return control.getHint();
		}
		// Applies any transformation, such as all caps, so the measured word is the one drawn.
		return control.getTransformationMethod() == null ? control.getText() : control.getTransformationMethod().getTransformation(control.getText(), control);
	}
}
