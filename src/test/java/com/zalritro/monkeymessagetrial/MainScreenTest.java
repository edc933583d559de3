/*
 * Checks the main screen's own controls: the startup state, the licence dialog, the on/off image,
 * the close button, replaying the last inbox message and the shake gesture. Each test builds the
 * activity through start and acts on its views or sensors. It then checks effects outside the
 * activity, such as notifications, started or stopped services, toasts, speech and
 * TTSMainActivity's static flags.
 */
package com.zalritro.monkeymessagetrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.widget.ImageView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Writes straight into the inbox provider; the date column decides which row counts as the
	 * newest.
	 */
	private static void inbox(String address, String body, long date) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	@Test
	public void startShowsCountNotificationServiceAndSpeaks() {
		start();
		assertEquals("Messages remaining: 10", text(R.id.msgCountText));
		// One notification stands for the running app; switching off or closing removes it.
		assertEquals(1, notifications().getActiveNotifications().length);
		assertEquals(SMSService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("monkey message is on!", lastSpoken());
		// isBusy is false once startup has finished, so an incoming message can be read at once.
		assertFalse(TTSMainActivity.isBusy);
	}

	@Test
	public void eulaAcceptIsRememberedAndRefuseCloses() {
		start();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.eula_title), shadowOf(eula).getTitle().toString());
		assertTrue(shadowOf(eula).getMessage().toString().contains("LICENSE"));
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertFalse(main.isFinishing());
		start();
		// The second start shows no new dialog, so the latest dialog is still the accepted one.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == eula);

		// Clearing the preferences forgets the acceptance, so the next start shows the licence
		// again.
		prefs().edit().clear().commit();
		start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void monkeyImageSwitchesTheAppOffAndOn() {
		start();
		ImageView monkey = (ImageView) main.findViewById(R.id.monkeyImage);
		monkey.performClick();
		Phone.idle();
		assertFalse(TTSMainActivity.isOn);
		assertEquals(0, notifications().getActiveNotifications().length);
		assertEquals(R.drawable.new_icon, shadowOf(monkey.getDrawable()).getCreatedFromResId());
		// The toggle's message is capitalised, unlike the lowercase announcement at startup.
		assertEquals("Monkey Message is off!", lastSpoken());

		Phone.receiveSms("5551234567", "are you there");
		// While switched off, an incoming SMS is neither stored nor spoken.
		assertEquals(0, rows("inbox"));
		assertEquals("Monkey Message is off!", lastSpoken());

		monkey.performClick();
		Phone.idle();
		assertTrue(TTSMainActivity.isOn);
		assertEquals(1, notifications().getActiveNotifications().length);
		assertEquals(R.drawable.gr_icon, shadowOf(monkey.getDrawable()).getCreatedFromResId());
		assertEquals("Monkey Message is on!", lastSpoken());
	}

	@Test
	public void closeCancelsNotificationStopsServiceAndExits() {
		start();
		SecurityManager previous = System.getSecurityManager();
		// checkPermission is a no-op so every other check passes, including restoring the previous
		// manager; checkExit throws, so a System.exit on the close path cannot stop the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.findViewById(R.id.closeImageButton).performClick();
		} finally {
			// Restored in finally so a failure cannot leave the exit block installed for later
			// tests.
			System.setSecurityManager(previous);
		}
		assertEquals(0, notifications().getActiveNotifications().length);
		assertEquals(SMSService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(TTSMainActivity.isExiting);
	}

	@Test
	public void lastMessageIsReadAgainAndAnEmptyInboxIsAnError() {
		start();
		main.findViewById(R.id.lastButton).performClick();
		// With an empty inbox, nothing is read and a toast reports the failure.
		assertEquals("error playing message", ShadowToast.getTextOfLatestToast());

		inbox("5551234567", "first", 1000);
		inbox("5557654321", "second", 2000);
		main.findViewById(R.id.lastButton).performClick();
		Phone.idle();
		// The row dated 2000 is newer than the one dated 1000, so "second" is read, followed by "
		// ..." and then the reply question.
		assertEquals("message from  5 5 5 7 6 5 4 3 2 1, message is second ..., do you want to reply?", lastSpoken());
		assertTrue(recognizerOpened());
	}

	@Test
	public void shakeStopsSpeechAndDropsTheReply() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer must exist before start so the activity can find it when it registers
		// its listener.
		shadowOf(sensors).addSensor(accelerometer);
		start();
		inbox("5551234567", "call me", 1000);
		main.findViewById(R.id.lastButton).performClick();
		assertTrue(TTSMainActivity.isResponse);

		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0f, 0f, 17f }).build());
		Phone.idle();
		assertFalse(TTSMainActivity.isResponse);
		// The shake cleared isResponse before the reply question could open the recognizer.
		assertFalse(recognizerOpened());
	}
}
