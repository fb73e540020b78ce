/*
 * Plays a game with one bot, then sends six chat messages to the player's queue. It checks the
 * unread badge, the toast, the messenger dialog's rows, the empty-message toast and the reply that
 * reaches the other player's queue.
 */
package com.evvelor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvelor.ui.MainActivity;
import com.beltavex.threepatti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Opens the messenger from the badge and returns its list of rows; the dialog is found under
	 * the tag CongratulationDialog.
	 */
	private static ViewGroup messenger(MainActivity activity) {
		Driver.click(activity, R.id.chat_notify_1);
		Driver.until(activity, "the messenger", () -> Driver.dialog(activity, "CongratulationDialog") != null);
		return (ViewGroup) Driver.dialog(activity, "CongratulationDialog").getDialog().findViewById(R.id.message_area_ll);
	}

	@Test
	public void messagesArriveCountAndAreAnsweredFromTheMessenger() throws Exception {
		// Both bots use id 940: bot plays at the table, while mailbox listens on queue 940 to
		// catch the reply.
		Bot bot = new Bot(940, "bot"), mailbox = new Bot(940, "mailbox").listen("queue_of_uid_940");
		MainActivity activity = Driver.start();
		Driver.play(activity, "ned", bot);
		int me = TestGameFragment.user_id;
		Bot sender = new Bot(940, "sender").listen("queue_of_uid_" + me);
		for (int i = 1; i <= 6; i++) {
			// Fields are text, sender name, receiver name, sender id and receiver id, the order of
			// the reply awaited below with names and ids swapped.
			sender.send("hello " + i + ",bot,ned,940," + me);
		}
		Driver.until(activity, "six unread", () -> Driver.text(activity, R.id.chat_notify_1).equals("6"));
		assertEquals("Message From :bot\n\"hello 6\"", Driver.toast());

		ViewGroup messages = messenger(activity);
		// Opening the messenger clears the badge.
		assertEquals("", Driver.text(activity, R.id.chat_notify_1));
		assertEquals("To : bot", ((TextView) Driver.dialog(activity, "CongratulationDialog").getDialog().findViewById(R.id.title_tv1)).getText().toString());
		// Of the six messages sent, the list holds five rows of the form "sender : text".
		assertEquals(5, messages.getChildCount());
		assertTrue(((TextView) messages.getChildAt(0)).getText().toString().matches("bot : hello \\d\n"));

		View dialog = (View) messages.getParent();
		dialog.findViewById(R.id.send_msg_btn).performClick();
		// Sending with the field empty only shows this toast.
		assertEquals("Please Type Message !", Driver.toast());
		// The messages' times have whole seconds: the answer comes a second after them.
		Thread.sleep(1100);
		((EditText) dialog.findViewById(R.id.type_message_et)).setText("hi");
		dialog.findViewById(R.id.send_msg_btn).performClick();
		Driver.await(activity, mailbox, "hi,ned,bot," + me + ",940");
		// The reply is added as a sixth row.
		assertEquals(6, messages.getChildCount());

		Driver.dialog(activity, "CongratulationDialog").dismiss();
		Driver.run(activity, 100);
		messages = messenger(activity);
		// After reopening, the reply is the first row; the sleep above gave it a later second than
		// the incoming messages.
		assertEquals("ned : hi\n", ((TextView) messages.getChildAt(0)).getText().toString());
	}
}
