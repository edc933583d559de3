/*
 * Covers what happens when an SMS arrives at the running main screen. Each test sets preferences
 * first, because the activity reads them when start builds it. It then delivers a message through
 * Phone.receiveSms and checks the result through the helpers in AppTest: stored rows, the
 * remaining count, the chime, the spoken text and whether a recognizer was opened. The busy-queue
 * test swaps in a real serial executor so that SMSService's background loop actually runs.
 */
package com.zalritro.monkeymessagetrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class IncomingSmsTest extends AppTest {

	@Test
	public void smsFromAContactIsStoredCountedChimedAndReadWithTheReplyQuestion() {
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		Phone.addContact("Ann Lee", "5551234567");
		start();
		Phone.receiveSms("5551234567", "see you at five");
		assertEquals(1, rows("inbox"));
		// A fresh install starts at 10 (see MainScreenTest), so one message leaves 9.
		assertEquals("Messages remaining: 9", text(R.id.msgCountText));
		assertEquals(1, TTSMainActivity.MSG_COUNT);
		// The first MediaPlayer created after the SMS plays the bundled doorbell resource.
		assertEquals(R.raw.doorbell, sounds.get(0).getSourceResId());
		assertEquals("message from Ann Lee, message is see you at five , do you want to reply?", lastSpoken());
		assertEquals("WAITING_TO_REPLY", TTSMainActivity.state);
		assertTrue(recognizerOpened());
	}

	@Test
	public void unknownNumberIsSpelledOutAndPlaySenderOffLeavesItOut() {
		start();
		Phone.receiveSms("5550001111", "hi");
		// A sender with no contact is read digit by digit: 5550001111 becomes " 5 5 5 0 0 0 1 1 1
		// 1", hence the double space after "from".
		assertEquals("message from  5 5 5 0 0 0 1 1 1 1, message is hi , do you want to reply?", lastSpoken());

		// Answering no closes the conversation before the restart, so the next message starts from
		// a clean state.
		Phone.answer(main, "no");
		// PLAY_SENDER is read when the activity starts, so the change only shows after start is
		// called again.
		prefs().edit().putBoolean(TTSMainActivity.PLAY_SENDER, false).commit();
		start();
		Phone.receiveSms("5550001111", "hi again");
		assertEquals("message is hi again , do you want to reply?", lastSpoken());
	}

	@Test
	public void replyOffReadsWithoutTheQuestion() {
		prefs().edit().putBoolean(TTSMainActivity.REPLY, false).commit();
		start();
		Phone.receiveSms("5550001111", "no answer needed");
		Phone.idle();
		assertEquals("message from  5 5 5 0 0 0 1 1 1 1, message is no answer needed ", lastSpoken());
		assertFalse(recognizerOpened());
	}

	@Test
	public void partsAreJoinedAndEachPartIsCounted() {
		start();
		// The two parts are concatenated with nothing added between them, yet MSG_COUNT rises by 2
		// because each part counts as one message.
		Phone.receiveSms("5550001111", "running late, ", "start without me");
		assertEquals(2, TTSMainActivity.MSG_COUNT);
		assertTrue(lastSpoken().contains("message is running late, start without me , do you"));
	}

	@Test
	public void aLongMessageIsCutToTheWordLimitAndTheSignatureIsNotRead() {
		start();
		// Forty words arrive but only 34 "go " are read, so the body is cut to a 34-word limit.
		Phone.receiveSms("5551234", "go ".repeat(40));
		assertEquals("message from  5 5 5 1 2 3 4, message is " + "go ".repeat(34) + ", do you want to reply?", lastSpoken());

		Phone.answer(main, "no");
		// Only the signature is dropped; the blank lines before it stay in the spoken text, which
		// is why "\n\n " appears before the comma.
		Phone.receiveSms("5551234", "see you\n\n" + TTSMainActivity.SIG);
		assertEquals("message from  5 5 5 1 2 3 4, message is see you\n\n , do you want to reply?", lastSpoken());
	}

	@Test
	public void displayIncomingLeavesTheSmsToTheDefaultApp() {
		// With DISPLAY_INCOMING on, the message is neither stored nor read, so the last speech is
		// still the startup announcement.
		prefs().edit().putBoolean(TTSMainActivity.DISPLAY_INCOMING, true).commit();
		start();
		Phone.receiveSms("5550001111", "for the messaging app");
		assertEquals(0, rows("inbox"));
		assertEquals("monkey message is on!", lastSpoken());
	}

	@Test
	public void defaultSoundReplacesTheChime() {
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		prefs().edit().putBoolean(TTSMainActivity.DEFAULT_SOUND, true).commit();
		start();
		Phone.receiveSms("5550001111", "ding");
		// DEFAULT_SOUND makes the player use the system's default notification URI instead of the
		// doorbell resource.
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, sounds.get(0).getSourceUri());
	}

	@Test
	public void confirmAsksFirstCountsDownAndYesReadsTheMessage() {
		prefs().edit().putBoolean(TTSMainActivity.CONFIRM_SPEAKING, true).commit();
		Phone.addContact("Ann Lee", "5551234567");
		start();
		Phone.receiveSms("5551234567", "dinner is ready");
		assertEquals("new message from Ann Lee, do you want to hear it?", lastSpoken());
		assertEquals(View.VISIBLE, main.findViewById(R.id.waitingText).getVisibility());
		// The countdown shows one digit followed by "s...", e.g. "Tap to listen 9s...".
		assertTrue(text(R.id.waitingText).matches("Tap to listen \\ds\\.\\.\\."));
		Phone.answer(main, "yes");
		// After a yes, only the body is read; the sender was already named in the question.
		assertEquals("dinner is ready , do you want to reply?", lastSpoken());
		assertTrue(recognizerOpened());
	}

	@Test
	public void confirmWithoutSenderStillReadsTheMessageOnYes() {
		prefs().edit().putBoolean(TTSMainActivity.CONFIRM_SPEAKING, true).putBoolean(TTSMainActivity.PLAY_SENDER, false).commit();
		start();
		Phone.receiveSms("5551234567", "dinner is ready");
		// Without a sender, a generic question is asked instead, and a yes still reads the body.
		assertEquals("new message received. do you want to hear it?", lastSpoken());
		Phone.answer(main, "yes");
		assertEquals("dinner is ready , do you want to reply?", lastSpoken());
	}

	@Test
	public void smsWhileBusyIsQueuedAndTheServicePlaysItUntilItIsDestroyed() throws Exception {
		// a phone without a default notification sound
		prefs().edit().putBoolean(TTSMainActivity.DEFAULT_SOUND, true).commit();
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		start();
		// Lowered so the service polls quickly; the wait loop below checks every 20 ms for at most
		// 500 rounds, about 10 s.
		SMSService.SLEEP_TIME = 20;
		// A real serial executor replaces the dropping one from resetApp, so the service's
		// AsyncTask loop runs on a background thread.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		SMSService service = Phone.startRequestedService();
		Phone.receiveSms("5551234567", "first");
		Phone.receiveSms("5557654321", "second");
		// While the first message is still waiting for an answer, the second waits in smsMessages
		// and is not spoken.
		assertEquals(1, TTSMainActivity.smsMessages.size());
		assertFalse(Phone.spoken().toString().contains("second"));

		Phone.answer(main, "no");
		// Busy-wait on the test thread until the service has handed the queued message on, then
		// idle to run the speech posted to the main looper.
		for (int i = 0; i < 500 && !Phone.spoken().toString().contains("message is second"); i++) {
			Thread.sleep(20);
		}
		Phone.idle();
		assertTrue(lastSpoken().contains("message is second"));

		Phone.receiveSms("5551234567", "third");
		// After onDestroy no loop drains the queue, so 300 ms later the third message is still
		// waiting.
		service.onDestroy();
		Phone.answer(main, "no");
		Thread.sleep(300);
		assertEquals(1, TTSMainActivity.smsMessages.size());
	}

	@Test
	public void tenthMessageEndsTheTrialAndLaterStartsOpenThePurchaseScreen() {
		// Starting at 9 used messages makes the next SMS the tenth and last of the trial.
		prefs().edit().putInt(TTSMainActivity.MSG_COUNT_LABEL, 9).commit();
		start();
		Phone.receiveSms("5551234567", "number ten");
		// The tenth message ends up as a draft, not in the inbox.
		assertEquals(1, rows("draft"));
		assertEquals("your trial version has expired! please download the full version!", lastSpoken());
		assertEquals(GetProVersionActivity.class.getName(), nextStarted().getComponent().getClassName());

		Phone.receiveSms("5551234567", "eleven");
		// Once the trial has expired, a later SMS is still stored in the inbox but nothing more is
		// asserted about it being read.
		assertEquals(1, rows("inbox"));

		// a phone without a default notification sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		// Only create is run: an expired trial finishes the activity right away and queues the
		// purchase screen again.
		TTSMainActivity later = Robolectric.buildActivity(TTSMainActivity.class).create().get();
		assertTrue(later.isFinishing());
		assertEquals(GetProVersionActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private static Intent nextStarted() {
		// Consumes the next started activity intent from the application's queue, so each call
		// returns a newer one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
