/*
 * The phone around the app under Robolectric. Its helpers install the stand-ins for the phone's own
 * parts (SmsProvider, ContactsProvider, media info so that MediaPlayer.create gives a player),
 * deliver an incoming SMS as the radio does, answer the recognizer screen with spoken words and
 * start the service that the app asked for. Its one test is the app's start, which the plain test
 * command leaves out:
 *   mvn -q test -Dtest=Phone -Dsms="5551234567:see you at five" -Dsay="yes|hello there|yes"
 * launches the app through its manifest's launcher intent, starts SMSService, delivers the SMS,
 * answers the recognizer with each word in turn and prints what the app showed, spoke and sent.
 */
package com.zalritro.monkeymessagetrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	public static void install() {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// Every source gives a player that reports 500 ms and no preparation delay, unlike a
		// device, which reads the real file and gives no player when it cannot.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	public static void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("number", number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
	}

	/**
	 * Delivers the text as the radio does: an ordered SMS_RECEIVED broadcast with one GSM PDU for
	 * each part.
	 */
	public static void receiveSms(String number, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			byte[] tpdu = SmsMessage.getSmsPdu(SmsManager.getDefaultSmsSubscriptionId(), SmsManager.STATUS_ON_ICC_READ,
					null, number, parts[i], System.currentTimeMillis()).encodedMessage;
			pdus[i] = new byte[tpdu.length + 1];
			System.arraycopy(tpdu, 0, pdus[i], 1, tpdu.length);
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus);
		intent.putExtra("format", "3gpp");
		// No receiver permission is required here, so any registered receiver gets the broadcast,
		// whereas the phone sends SMS_RECEIVED only to holders of RECEIVE_SMS.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_OK, null, null);
		idle();
	}

	/** Answers the recognizer screen that the activity opened; false when none is open. */
	public static boolean answer(Activity activity, String words) {
		ShadowActivity.IntentForResult recognizer = shadowOf(activity).getNextStartedActivityForResult();
		if (recognizer == null || !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(recognizer.intent.getAction())) {
			return false;
		}
		// Only one candidate comes back, with no confidence scores, whereas a real recognizer may
		// return several ranked guesses.
		Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
		shadowOf(activity).receiveResult(recognizer.intent, Activity.RESULT_OK, data);
		idle();
		return true;
	}

	public static SMSService startRequestedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(SMSService.class, intent).create().startCommand(0, 1).get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		install();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		idle();
		startRequestedService();
		String sms = System.getProperty("sms", "");
		if (sms.contains(":")) {
			receiveSms(sms.substring(0, sms.indexOf(':')), sms.substring(sms.indexOf(':') + 1));
		}
		for (String words : System.getProperty("say", "").split("\\|")) {
			if (words.isEmpty() || !answer(main, words)) {
				break;
			}
			System.out.println("said: " + words);
		}

		System.out.println("screen:");
		for (String text : texts(main.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			System.out.println("notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		for (String text : spoken()) {
			System.out.println("spoke: " + text);
		}
		Cursor sent = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, "_id");
		while (sent.moveToNext()) {
			System.out.println("sent to " + sent.getString(sent.getColumnIndex("address")) + ": "
					+ sent.getString(sent.getColumnIndex("body")).replace("\n", "\\n"));
		}
		sent.close();
	}

	/** What every engine said, in order, from the lines that SpeechSynthesis logs. */
	public static List<String> spoken() {
		List<String> said = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesis")) {
			if (item.msg.contains(" speaks: ")) {
				said.add(item.msg.substring(item.msg.indexOf(" speaks: ") + 9));
			}
		}
		return said;
	}

	/** The visible, non-empty texts under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
