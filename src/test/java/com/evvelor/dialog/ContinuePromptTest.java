/*
 * Shows the continue prompt over a started app while a bot listens on the table exchange. It
 * checks the countdown text, that Yes dismisses the prompt, and that No publishes a 1004 message
 * carrying the prompt's uid and red values.
 */
package com.evvelor.dialog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvelor.fragments.Bot;
import com.evvelor.fragments.Driver;
import com.evvelor.ui.GlobalData;
import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContinuePromptTest {

	@Test
	public void countsDownYesClosesAndNoLeavesTheTable() throws Exception {
		try (Bot table = new Bot(970, "table").listen("PRIVATE_TABLE_1_TEST_TABLE_5")) {
			GlobalData.EXCHANGE_NAME = table.table;
			ContinuePrompt.uid = 88;
			ContinuePrompt.red = 640;
			MainActivity activity = Driver.start();
			new ContinuePrompt().show(activity.getSupportFragmentManager(), "prompt");
			Driver.run(activity, 2100);
			// After 2.1 s of app time, the timer must read "Time:" and a two-digit number starting
			// with 2.
			assertTrue(Driver.text(Driver.dialog(activity, "prompt").getDialog(), R.id.textview_timmer_DialogTestOne).matches("Time: 2\\d"));
			Driver.dialog(activity, "prompt").getDialog().findViewById(R.id.button_yes_DialogTestOne).performClick();
			Driver.run(activity, 100);
			assertNull(Driver.dialog(activity, "prompt"));

			new ContinuePrompt().show(activity.getSupportFragmentManager(), "prompt");
			Driver.run(activity, 100);
			Driver.dialog(activity, "prompt").getDialog().findViewById(R.id.button_no_DialogTestOne).performClick();
			// Blocks for up to 30 s until the table exchange carries the message built from uid 88
			// and red 640.
			table.await("1004,88,6,0,640,640");
		}
	}
}
