/*
 * Base for the Robolectric tests. Before each test it reinstalls Phone, swaps AsyncTask's executor
 * for one that drops every task, and resets TTSMainActivity's static fields. Those statics outlive
 * activity instances and would otherwise leak from one test into the next. Subclasses call start
 * to build the main activity. They then check results through helpers that query the SMS provider,
 * the spoken text, view text and queued activity starts.
 */
package com.zalritro.monkeymessagetrial;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app on a phone with the stand-ins of stubs/phone. The recognizer's 15 s timeout
 * (WaitTask) is held, as it is on the phone, where SMSService's poller keeps AsyncTask's executor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected TTSMainActivity main;

	@Before
	public void resetApp() {
		Phone.install();
		// The lambda discards each task, so no AsyncTask body runs unless a test installs another
		// executor, as ReplyTest and IncomingSmsTest do.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		TTSMainActivity.synthesis = null;
		TTSMainActivity.isBusy = false;
		TTSMainActivity.isExpired = false;
		TTSMainActivity.isResponse = false;
		TTSMainActivity.state = "INIT";
		TTSMainActivity.body = null;
		TTSMainActivity.smsMessages.clear();
		// smsReceiver is not reachable from here, so reflection clears it; a receiver left from an
		// earlier test would otherwise still be held.
		ReflectionHelpers.setStaticField(TTSMainActivity.class, "smsReceiver", null);
	}

	protected TTSMainActivity start() {
		// setup drives the activity through create, start and resume, so the startup speech and
		// service start have happened before Phone.idle runs.
		main = Robolectric.buildActivity(TTSMainActivity.class).setup().get();
		Phone.idle();
		return main;
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(TTSMainActivity.PREFS_NAME, 0);
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing has been spoken yet, because size() - 1 is
	 * then -1.
	 */
	protected static String lastSpoken() {
		List<String> said = Phone.spoken();
		return said.get(said.size() - 1);
	}

	/**
	 * box is the last path segment of the SMS provider URI, e.g. "inbox", "sent" or "draft"; the
	 * cursor is closed once it has been counted.
	 */
	protected static int rows(String box) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/" + box), null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	protected String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * peek leaves the queued intent in place, so repeated calls give the same answer until
	 * something consumes it.
	 */
	protected boolean recognizerOpened() {
		return shadowOf(main).peekNextStartedActivityForResult() != null;
	}
}
