/*
 * Follows the spoken reply dialogue after an SMS has been read. smsAnswered starts the app,
 * delivers one message and feeds the recognizer one answer at a time. Each answer must find a
 * recognizer open, so a test fails at the first step where the dialogue stopped listening. Results
 * are checked through SmsManager's last sent parameters, the sent box of the SMS provider,
 * TTSMainActivity.state and isBusy.
 */
package com.zalritro.monkeymessagetrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;

public class ReplyTest extends AppTest {

	/**
	 * The dictated text with a signature appended after a blank line; both the sent SMS and the
	 * stored sent row must equal it.
	 */
	private static final String SENT = "hello there\n\nSent via MonkeyMessage";

	private void smsAnswered(String... words) {
		// Clearing first means a later sentSms() reflects only a message sent during this test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		start();
		Phone.receiveSms("5551234567", "are you coming");
		for (String said : words) {
			// Phone.answer returns whether a recognizer was open to take the words; the message
			// names the word that found none.
			assertTrue("recognizer open for " + said, Phone.answer(main, said));
		}
	}

	private static ShadowSmsManager.TextSmsParams sentSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void yesDictationYesSendsTheReplyAndAnnouncesItOnTheSecondEngine() {
		smsAnswered("yes");
		assertEquals("speak now", lastSpoken());
		Phone.answer(main, "hello there");
		assertEquals("you said, hello there. do you want to send it?", lastSpoken());
		Phone.answer(main, "yes");

		assertEquals("5551234567", sentSms().getDestinationAddress());
		assertEquals(SENT, sentSms().getText());
		Cursor sent = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null);
		assertTrue(sent.moveToFirst());
		assertEquals("5551234567", sent.getString(sent.getColumnIndex("address")));
		assertEquals(SENT, sent.getString(sent.getColumnIndex("body")));
		sent.close();

		assertEquals("message sent.", lastSpoken());
		// The newest TextToSpeech instance never spoke "message sent.", so the announcement came
		// from an earlier engine.
		assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains("message sent."));
		assertEquals("DONE", TTSMainActivity.state);
		// Once state is DONE, no recognizer is left queued.
		assertFalse(recognizerOpened());
	}

	@Test
	public void aSilentDictationRecognizerIsClosedByTheTimeout() {
		List<Runnable> timeouts = new ArrayList<>();
		// Queued tasks are collected instead of run; the newest one is the recognizer timeout.
		ShadowPausedAsyncTask.overrideExecutor(timeouts::add);
		smsAnswered("yes");
		assertTrue(TTSMainActivity.isBusy);
		// Running the timeout by hand on the test thread stands in for the 15 s passing, and it
		// clears isBusy.
		timeouts.get(timeouts.size() - 1).run();
		assertFalse(TTSMainActivity.isBusy);
	}

	@Test
	public void noAtTheSendQuestionAsksForTheReplyAgain() {
		smsAnswered("yes", "hello there", "no");
		assertEquals("speak now", lastSpoken());
		// A no at the send question moves state back to REPLYING and asks for the reply again.
		assertEquals("REPLYING", TTSMainActivity.state);
		assertEquals(0, rows("sent"));
		assertTrue(recognizerOpened());
	}

	@Test
	public void cancelStopsTheReply() {
		// "cancel that" is taken as a cancel word: nothing is sent, the app is no longer busy and
		// no recognizer reopens.
		smsAnswered("yes", "cancel that");
		assertEquals("speak now", lastSpoken());
		assertEquals(0, rows("sent"));
		assertFalse(TTSMainActivity.isBusy);
		assertFalse(recognizerOpened());
	}

	@Test
	public void withoutReplyConfirmationTheDictationIsSentAtOnce() {
		prefs().edit().putBoolean(TTSMainActivity.CONFIRM_REPLY, false).commit();
		smsAnswered("yes", "hello there");
		// With CONFIRM_REPLY off, there is no send question; the first dictation is sent at once
		// with the signature.
		assertEquals(SENT, sentSms().getText());
		assertEquals("message sent.", lastSpoken());
	}

	@Test
	public void noToTheReplyQuestionReadsNothingMore() {
		smsAnswered("no");
		// A no leaves state at WAITING_TO_REPLY, and nothing is spoken after the message itself.
		assertEquals("WAITING_TO_REPLY", TTSMainActivity.state);
		assertTrue(lastSpoken().startsWith("message from"));
		assertFalse(recognizerOpened());
		assertFalse(TTSMainActivity.isBusy);
	}
}
