/*
 * Handles incoming-SMS broadcasts when MSG_COUNT is not 10, isExpired is false and isOn is set.
 * The receiver joins the message parts into one sender and body and aborts the broadcast. It then
 * writes the message to the inbox, adds to TTSMainActivity.MSG_COUNT, and either queues the
 * message as JSON for SMSService or plays a sound and speaks it at once. The state it reads lives
 * in static fields of TTSMainActivity, whose context is used for the inbox insert and for
 * playback.
 */
package com.zalritro.monkeymessagetrial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSReceiver extends BroadcastReceiver {

	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	protected static final String LOG_TAG = "SMSReceiver";
	private MediaPlayer mp;	
	private static String TAG = "SMSReceiver";

	public void onReceive(Context context, Intent intent) {  

		Log.i(LOG_TAG, "[inside onReceive] ");
		// The test is equality with 10: at MSG_COUNT 9 the message is handled, and at 10 the else
		// branch only refreshes.
		if (10-TTSMainActivity.MSG_COUNT != 0 && !TTSMainActivity.isExpired && TTSMainActivity.isOn) {
			int resultCode = getResultCode();
			
			if (context != null) {
				// The result code comes from the ordered broadcast; codes not listed show no
				// toast.
				switch(resultCode) {
				case Activity.RESULT_OK:
					Toast.makeText(context, "SMS received", Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context, "Generic failure", Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(context, "No service", Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(context, "Null PDU", Toast.LENGTH_LONG).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(context, "Radio off", Toast.LENGTH_LONG).show();
					break;
				}
			}

			if (intent.getAction().equals(ACTION)) {
				StringBuilder sb = new StringBuilder();
				Bundle bundle = intent.getExtras();

				if (bundle != null) {
					// One byte array per SMS part, so a long text arrives as several entries.
					Object[] pdusObj = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdusObj.length];

					for (int i = 0; i < pdusObj.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
						if (context == null) {
							Log.e(TAG, "<onReceive> null context! unable to create toast.");
						}   
					} // end for loop


					StringBuilder bodyText = new StringBuilder();
					String oa = "";
					Log.i(LOG_TAG, "[SMSApp Bundle] " + bundle.toString());

					// Bodies are concatenated in part order, and oa ends up holding the last
					// part's sender.
					for (SmsMessage currentMessage : messages) {
						sb.append("Received compressed SMS\nFrom: ");
						sb.append(currentMessage.getDisplayOriginatingAddress());
						oa = currentMessage.getDisplayOriginatingAddress();
						sb.append("\n----Message----\n");
						sb.append(currentMessage.getDisplayMessageBody());
						bodyText.append(currentMessage.getDisplayMessageBody());
					}

					// If the main context is unset, the app is off, or incoming display is on, the
					// method returns without aborting, so the broadcast continues to other
					// receivers.
					if (TTSMainActivity.context != null && TTSMainActivity.isOn 
							&& !TTSMainActivity.isDisplayIncoming) {
						// mark a broadcast aborted to avoid having the default SMS client come up
						// and say that a message arrived.
						abortBroadcast();
						Log.d(LOG_TAG, "<onReceive> aborted broadcast");

						try {   	
							String body = bodyText.toString();
							// This MDN/BODY object is what gets queued or handed to speak or
							// speakAndReply.
							JSONObject obj = new JSONObject();
							obj.put("MDN", oa);
							obj.put("BODY", body);

							if (!TTSMainActivity.isDisplayIncoming) {
								Uri returnUri = insertSMS(oa, body);
								// A null URI drops the message after the broadcast was aborted: it
								// is not counted, queued or spoken.
								if (returnUri == null) {
									return;
								} else {
									Log.d(TAG, "<onReceive> inserted SMS into inbox, URI: "+ returnUri.toString());
								}
						
							}
							// Counts parts, not texts: a three-part SMS adds 3.
							TTSMainActivity.MSG_COUNT+=messages.length;
							TTSMainActivity.refresh();
							// Once anything is queued, later messages queue too even when idle,
							// keeping arrival order; SMSService takes them from the front.
							if (TTSMainActivity.isBusy || !TTSMainActivity.smsMessages.isEmpty()) {
								Log.i(TAG, "<onReceive> main activity is busy, or queue is not empty, putting in queue...");
								// add the message to the queue
								TTSMainActivity.smsMessages.add(obj);
							} else {
								if (TTSMainActivity.isPlayDefault) {
									playDefaultSound();
								} else {
									playAudio(R.raw.doorbell);
								}
								TTSMainActivity.screenOFFHandler.sendEmptyMessageDelayed(0, 2000);
								if (TTSMainActivity.isReply) {
									TTSMainActivity.speakAndReply(obj);
								} else {
									TTSMainActivity.speak(obj);
								}
							}
						} catch (JSONException e) {
							// A put failure skips the insert, the count and the speech.
							Log.e (TAG,"caught: " + e, e);
						}
					} else {
						return;
					}

					Log.i(LOG_TAG, "[SMSApp] onReceiveIntent: " + sb);
				}
			}
		} else {
			Log.d(TAG, "<onReceive> no-op returning...");
			// Still refreshes the main screen when the message is ignored.
			TTSMainActivity.refresh();
		}
	} // ... end onReceive()

	/**
	 * Stores the sender, the body and the current time in milliseconds; ContentResolver.insert
	 * returns null when the row is not created. The caller has already checked that
	 * TTSMainActivity.context is set.
	 */
	private Uri insertSMS(String sender, String body) {
		Uri uri = Uri.parse ("content://sms/inbox");

		ContentValues v = new ContentValues();
		v.put("address", sender);
		v.put("body", body);
		v.put("date", new Date().getTime());

		ContentResolver r = TTSMainActivity.context.getContentResolver();

		return r.insert(uri, v);
	}    

	/**
	 * Puts a space before every character, so "123" becomes " 1 2 3" and an empty string stays
	 * empty.
	 */
	protected static String addSpaces(String oa) {
		String spaces = "";
		for (int i=0;i<oa.length(); i++) {
			spaces =  spaces + " " + oa.charAt(i);
		}
		return spaces;
	}  




	/**
	 * Releases the previous player first so that only one MediaPlayer per receiver holds
	 * resources.
	 */
	protected void playDefaultSound() {
		if (mp != null) {
			mp.release();
		}
		Uri notificationUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mp = MediaPlayer.create(TTSMainActivity.context, notificationUri);

		// null when the device has no default notification sound
		if (mp != null) {
			mp.start();
		}

	}

	/**
	 * Here a null from create throws at start and is caught with any other Throwable, so a failed
	 * sound never stops the speaking that follows.
	 */
	protected void playAudio(int id) {
		try {
			if (mp != null) {
				mp.release();
			}
			mp = MediaPlayer.create(TTSMainActivity.context, id);
			mp.start();
		} catch (Throwable t) {
			Log.e(TAG, "caught throwable: " + t, t);
		} 
	}
}
