/*
 * Reads incoming text messages aloud through an iSpeech SpeechSynthesis engine and lets the user
 * answer by voice, sending the reply as an SMS. A string state machine links the parts:
 * speakAndReply or speakAndReplyNoConfirm speak a message and set state; the primary engine's
 * onPlaySuccessful starts the recognizer unless state is DONE or INIT; onActivityResult passes the
 * matches to handleResults, which advances state and may call sendSMS. Nearly everything is static
 * and shared (context, cr, the engines, body, oa, the flags and the layout views), and onCreate
 * must run first because the static helpers read those fields without null checks. A trial cap
 * compares MSG_COUNT from preferences with MAX_MSG_COUNT, and a marker row in the SMS draft
 * folder, checked at startup, keeps the app expired.
 */
package com.zalritro.monkeymessagetrial;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.ispeech.SpeechSynthesis;
import org.ispeech.SpeechSynthesisEvent;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;
import org.json.JSONException;
import org.json.JSONObject;

public class TTSMainActivity extends Activity  { 
    /**
     * Idle value of state; onPlaySuccessful treats INIT like DONE, so speech spoken in this state
     * does not open the recognizer.
     */
    private static final String INIT = "INIT";
    

    
    /** TRIAL VERSION STUFF */
    protected static final int MAX_MSG_COUNT = 10;
    /**
     * Loaded from preferences in onCreate and compared in speak against MAX_MSG_COUNT; refresh
     * stages it in editor, and onPause or onStop commits it.
     */
    protected static int MSG_COUNT;
	
    
    /** used to satisfy the synthesis engine */
    protected static int MAX_WORDS = 50;
	/**
	 * Compared with the filtered acceleration mAccel in onSensorChanged; a value above 7 counts as
	 * a shake and cancels playback.
	 */
	private static final int SHAKE_THRESHOLD = 7;
    protected static String VOICE_TYPE = "VOICE_TYPE";
    
    /** used for google voice recognition */
    private static int VOICE_RECOGNITION_REQUEST_CODE = 7117;
    /**
     * Each startVoiceRecognitionActivity call adds codeCount++ to VOICE_RECOGNITION_REQUEST_CODE,
     * so successive codes are 7117, 7117, 7118, 7120, 7123; onActivityResult accepts only the
     * latest code.
     */
    private static int codeCount = 0;
    
	protected static int CANCEL = 1;
	protected static String DEFAULT_SOUND = "DEFAULT_SOUND";
	/**
	 * Toggled by the monkey image; the instance speak(Context, String) speaks only while this is
	 * true.
	 */
	protected static boolean isOn = false;

	protected static String COUNTDOWN_TIME = "COUNTDOWN_TIME";
	
	protected static String PLAY_SENDER = "PLAY_SENDER";
	
	
	private static String TAG = "TTSMainActivity";

	/**
	 * Appended after a blank line to each reply sent from handleResults; speak removes its first
	 * occurrence so a quoted signature is not read aloud.
	 */
	protected static String SIG = "Sent via MonkeyMessage";
		
	/** app settings stuff */
	protected static String DISPLAY_INCOMING = "DISPLAY_INCOMING";
    /**
     * Preference keys; onCreate reads them into isConfirm, isReply, isConfirmReply, isPlaySender
     * and isDisplayIncoming, with defaults false, true, true, true and false.
     */
    protected static String CONFIRM_SPEAKING = "CONFIRM_SPEAKING";
    protected static String REPLY = "REPLY";
    protected static String CONFIRM_REPLY = "CONFIRM_REPLY";
	
	protected static String MALE_VOICE = "MALE_VOICE";
	
	/** contentresolver stuff */
	private static Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	protected static boolean isMaleVoice = false;
	protected static String voice = "usenglishfemale";
	/**
	 * Set by the close button just before finish and System.exit.
	 */
	protected static boolean isExiting = false;

	
	/** flags to control state of the app & reply flow */
	protected static boolean isListen = false;
	protected static boolean isReplying = false;
	protected static boolean waitingForConfirmation = false;
	static boolean isResponse = false;
	/**
	 * Reply flow position: INIT, WAITING_TO_HEAR_MSG, WAITING_TO_REPLY, REPLYING, WAITING_TO_SEND
	 * or DONE; handleResults reads and changes it, and onPlaySuccessful uses it to decide whether
	 * to listen.
	 */
	protected static String state = INIT;

	/** app environment stuff */
	protected static Activity activity;
	/**
	 * Set in onCreate before findHidden runs; findHidden, insertHidden and deleteHidden all query
	 * through it.
	 */
	protected static ContentResolver cr;
	/**
	 * Base context set in onCreate; every static helper uses it for providers, audio and toasts,
	 * so calling one earlier throws a NullPointerException.
	 */
	protected static Context context;

	/** current message and its sender */
	protected static String body;
	/**
	 * Sender address of the message being handled; speakAndReply, speak(JSONObject) and
	 * speakNoCheck set it, and sendSMS and insertSentMsg address the reply to it.
	 */
	protected static String oa;
	protected static LinkedList<JSONObject> smsMessages = new LinkedList<JSONObject>();

	/** speech synthesis engines */
	protected static SpeechSynthesis synthesis;
	/**
	 * Second engine, used by speakSent; its event handler from prepareTTSEngine2 changes colours
	 * and volume but does not start recognition.
	 */
	protected static SpeechSynthesis synthesis2;
	
	/** notification stuff */
    private static NotificationManager nm;
    private static CharSequence NOTIFY_TITLE = "Monkey Message";
    /**
     * One notification id shared by showNotification and both cancel calls, so each notify
     * replaces the earlier notification.
     */
    private static int MONKEY_NOTIFICATIONS = 777;
    
    /** used to stored preferences */
    protected static String MSG_COUNT_LABEL = "MSG_COUNT";
    public static final String PREFS_NAME = "MonkeyPrefsFile";
	protected static SharedPreferences settings;
	/**
	 * Single editor for the whole process; refresh puts values into it, and they persist only when
	 * onPause or onStop calls commit.
	 */
	protected static SharedPreferences.Editor editor;
	
	/** UI elements */
	protected static View topRow;
	/**
	 * Null until onCreate finds it; refresh checks for null, but the countdown timers and engine
	 * callbacks use it directly.
	 */
	protected static View linearLayout;

	
	/** broadcast receivers */
    private static BroadcastReceiver smsReceiver;
	
    protected static boolean isConfirm;
	protected static boolean isReply;
	protected static boolean isConfirmReply;
	protected static String reply;
	private static int GET_SPEACH_TEXT_CODE = 10777;
	protected static String voiceType;
	/**
	 * Countdown length in milliseconds, 7000 by default, read from preferences in onCreate and
	 * used by both countdown timers.
	 */
	protected static int countdownTime;
	protected static boolean isPlaySender;

	/**
	 * isResponse is set even when speaking fails, because speak catches every Throwable itself.
	 */
	protected static synchronized void speakAndReplyNoConfirm(String msg) {
		try {

	    	TTSMainActivity.speak(msg + ". . . Tap phone to reply.");
	    	
	    	/** wait to receive instructions */
    		isResponse = true;
		} catch (Throwable e) {
			Log.e(TAG, "caught: " + e, e);
		}
	}
	
	/**
	 * Backs the last-message button: the passed JSONObject's BODY is overwritten with the trimmed
	 * text plus the reply question, and state becomes WAITING_TO_REPLY so the engine callback
	 * starts listening.
	 */
	protected static synchronized void speakAndReplyNoConfirm(JSONObject msg) {
		try {
			
			// The body is cut to MAX_WORDS - 4 words before the reply question is appended, so
			// the question is always spoken; speakNoCheck applies no second limit.
			body = msg.getString("BODY");
			body = checkNumWords(body,MAX_WORDS - 4);
			msg.put("BODY", body + "..., do you want to reply?");
			
			/** tell the system we don't need to wait for confirmation */
			waitingForConfirmation = false;
			
			/** wait to receive instructions */
    		isResponse = true;
    		
    		TTSMainActivity.speakNoCheck(msg);
    		state = "WAITING_TO_REPLY";
		} catch (Throwable e) {
			Log.e(TAG, "caught: " + e, e);
			// On any failure the user sees a toast and the primary engine is stopped.
			Toast.makeText(context, "error playing message", Toast.LENGTH_LONG).show();
			synthesis.stop();
		}
	}

	
	/**
	 * Splits on single spaces and keeps the first maxWords tokens, each followed by a space; "see
	 * you at noon" with maxWords 2 gives "see you ". An empty body yields " ", a maxWords of zero
	 * or less yields "", and each extra space adds an empty token that counts as a word.
	 */
	protected static String checkNumWords(String body, int maxWords) {
		String result = "";
		String []  words = body.split(" ");
		
		for(int i = 0; i < words.length && i < maxWords; i++) {
			result += words[i] + " ";
		}
		return result;
	}

	/**
	 * Two paths: with isConfirm set, only a short question is spoken and the trimmed body waits in
	 * the static body field for a spoken yes in handleResults; otherwise the body is spoken at
	 * once with the reply question.
	 */
	protected static synchronized void speakAndReply(JSONObject msg) {
		try {
	    	String mdn = msg.getString("MDN");
	    	
	    	oa = mdn;
	    	String name = getNameFromMDN(mdn);
	    	
	    	if(isConfirm) {
		    	body = msg.getString("BODY");
				// Trimmed to 48 words; handleResults may later append ", do you want to reply?"
				// before speaking it.
				body = checkNumWords(body,MAX_WORDS - 2);
				
		    	if(isPlaySender) {
		    		TTSMainActivity.speak( "new message from " + name + ", do you want to hear it?");
		    	} else {
		    		TTSMainActivity.speak( "new message received. do you want to hear it?");
		    	}
		    	state = "WAITING_TO_HEAR_MSG";
		    	
		    	isListen = true;
		    	
		    	// The green countdown runs while the recognizer is expected; when it finishes it
		    	// clears isListen and the other reply flags.
		    	startListenCountdown();
	    	} else {
	    		/** count the words the spoken header adds */
	    		int num_words_header = 0;
	    		// The header estimate assumes the sender header whether or not isPlaySender is
	    		// set. A name that MDNUtil.isNumber accepts counts one word per character, plus
	    		// four for "message from" and "message is"; a name such as "John Smith" counts 2 +
	    		// 4.
	    		String no_white = name.replaceAll("\\s", "");
	    		if(MDNUtil.isNumber(no_white)) {
	    			num_words_header  += no_white.length() + 4;
	    		} else {
	    			String[] words_name = name.split(" ");
	    			num_words_header += words_name.length + 4;
	    		}
	    		
	    		// Five more words for ", do you want to reply?". With the number 12345 as the name
	    		// the total is 5 + 4 + 5 = 14, leaving 50 - 14 = 36 body words.
	    		num_words_header += 5;
	    		
	    		
	    		String s = checkNumWords(msg.getString("BODY"), MAX_WORDS - num_words_header);
	    		msg.put("BODY", s + ", do you want to reply?");
		    	state = "WAITING_TO_REPLY";

				// speakNoCheck adds the header and applies no limit of its own, so the trim above
				// is the only one.
				TTSMainActivity.speakNoCheck(msg);
		    	waitingForConfirmation = false;
	    		
    		
	    		/** wait to receive instructions */
	    		isResponse = true;
	    	}
		} catch (Throwable e) {
			Log.e(TAG, "caught: " + e, e);
			Toast.makeText(context,"error playing message", Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Marks the app busy and raises every stream to its maximum before speaking. Under the trial
	 * cap it stops any current utterance and speaks the text; at the cap it speaks the expiry
	 * notice and opens GetProVersionActivity.
	 */
	protected static synchronized void speak(String text) {
		
		TTSMainActivity.isBusy = true;
		Log.i(TAG, "*** busy");
		resetAllStreams();
		
		
		try {
			if(MSG_COUNT < MAX_MSG_COUNT) {

				// Only an occurrence after index 0 is removed: "ok\n\nSent via MonkeyMessage"
				// becomes "ok\n\n", while text that starts with the signature is spoken unchanged.
				if(text.indexOf(SIG) > 0) {
					String text_mod = text.substring(0,text.indexOf(SIG));
					text_mod += text.substring(text.indexOf(SIG) + SIG.length(), text.length());
					text = text_mod;
				}
				Log.d(TAG, "<speak> sending to synthesis: " + text);
				synthesis.stop();
				synthesis.speak(text);
			} else {
				synthesis.speak("your trial version has expired! please download the full version!");

				// DONE keeps onPlaySuccessful from opening the recognizer after the expiry notice.
				state = "DONE";
				
				/** launch the "get the pro version" activity */
				Intent i = new Intent(context,GetProVersionActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// context is a base context, not an Activity, so starting an activity from it
				// requires FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} catch (Throwable e) {
			// An IOException is only logged here; the engine is not rebuilt on this path.
			if(e instanceof IOException) {
				Log.w(TAG, "DEVICE BUSY, RE-INITIALIZING SYNTHESIS");
			}
			Log.e(TAG, "caught: " + e, e);
		}
	}

	/**
	 * Bypasses the trial check, the busy flag and the stream reset; it speaks only while isOn, and
	 * an IOException rebuilds the primary engine through prepareTTSEngine.
	 */
	protected synchronized void speak(Context context, String text) {
		
		try {
			/** allow items that Monkey wants to speak to be spoken but don't
			 * play received messages. this is used to provide feedback to the user
			 * for reply options
			 */
			if(isOn ) {
				synthesis.speak(text);
			}
		} catch (Throwable e) {
			if(e instanceof IOException) {
				Log.w(TAG, "DEVICE BUSY, RE-INITIALIZING SYNTHESIS");
				prepareTTSEngine();
			}
			Log.e(TAG, "caught: " + e, e);
		}
	}

	/**
	 * The limit covers header and body together. "message is " splits into 2 words, so the whole
	 * text is cut to 48 words and the body keeps 46; "message from Ann, message is " splits into
	 * 5, giving 45 words in all and 40 for the body.
	 */
	protected static synchronized void speak(JSONObject msg) {
		
		try {
			String mdn = msg.getString("MDN");
			String name = getNameFromMDN(mdn);
			body = msg.getString("BODY");

			String text = "";
			String header = "";
			if(isPlaySender) {
				header = "message from " + name + ", message is ";
		    	text = header + body;
			} else {
		    	header = "message is ";
		    	text = header + body;
			}
			
			String[] words_in_header = header.split(" ");
			/** perform word limit checks */
			String b = checkNumWords(text,MAX_WORDS - words_in_header.length);
			oa = mdn;
			TTSMainActivity.speak(b);
		} catch (Throwable e) {
			Log.e(TAG, "caught: " + e, e);
		}
	}	

	/**
	 * Same header as speak(JSONObject) but no word limit; callers must trim BODY before calling.
	 */
	protected static synchronized void speakNoCheck(JSONObject msg) {
		
		try {
			String mdn = msg.getString("MDN");
			String name = getNameFromMDN(mdn);
			body = msg.getString("BODY");

			String header = "";
			if(isPlaySender) {
				header = "message from " + name + ", message is ";
			} else {
				header = "message is ";
			}
			
			String text = header + body;
			oa = mdn;
			TTSMainActivity.speak(text);
		} catch (Throwable e) {
			Log.e(TAG, "caught: " + e, e);
		}
	}	
	
	
	/**
	 * Sorts the inbox by date descending and reads only the first row. An empty inbox returns an
	 * empty JSONObject, and the getString call in speakAndReplyNoConfirm then throws, which shows
	 * the "error playing message" toast.
	 */
	private JSONObject getLastSMSData(Uri uri)  {
		Log.d(TAG, "getLastSMSData - entry");
		JSONObject obj = new JSONObject();
		ContentResolver cr = getContentResolver();

		String[] projection = new String[] {
			    "_id",
			    "thread_id",
			    "address",
			    "person",
			    "date",
			    "body",
			    "type",
			    "read"
			};

		Cursor cursor = cr.query(uri, 
                projection, 
                null, 
                null, 
                "date DESC");

		if (cursor.getCount() > 0) {
		    cursor.moveToFirst();

		    long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
		    String address = cursor.getString(cursor.getColumnIndex("address"));
            int typeId = cursor.getInt(cursor.getColumnIndex("type"));
            
            String body = cursor.getString(cursor.getColumnIndex("body"));
		    
		    
		    String read = cursor.getString(cursor.getColumnIndex("read"));
            
		    Log.d(TAG, "got event, sms id: " + messageId + ", type: " + typeId + ", body: " + body + ", read: " + read);
			
           
	            try {
					obj.put("MDN",address);
					obj.put("BODY", body);
				} catch (JSONException e) {
					Log.e(TAG, "caught: " + e, e);
				}
		}
		cursor.close();
		return obj;
	}
	
	/**
	 * Matches numbers with LIKE %mdn%, so any stored number containing mdn matches and the first
	 * row wins. Returns "0" when nothing matches and null when any step throws.
	 */
	protected static String getContactIDForMDN(String mdn) {
		String contactID = null;
		try {
			Cursor c = context.getContentResolver().query(ContactsContract.RawContactsEntity.CONTENT_URI,
					new String[] {
						ContactsContract.RawContactsEntity.DATA_ID,
						ContactsContract.RawContactsEntity._ID,
						ContactsContract.RawContactsEntity.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.NUMBER
					},
					ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?", new String[] { "%" + mdn + "%" }, null);
            
				if(context == null)	{
					Log.w(TAG, "context is null!");
				} else {
	        		if(c.getCount() == 0) {
	            		contactID = "0";
	        		} else {
	        		
		        		c.moveToFirst();
		        		contactID = c.getString(c.getColumnIndex(ContactsContract.RawContactsEntity.CONTACT_ID));
	        		} 
				}
				c.close();
			
		} catch(Throwable t) {
			Log.e(TAG, "caught: " + t, t);
		}
		return contactID;
		
	}
	
	/**
	 * Uses the platform phone lookup, which matches numbers by phone-number rules rather than
	 * exact text. With no contact, the result of SMSReceiver.addSpaces on the number is used,
	 * which speakAndReply's header count handles by removing whitespace and counting characters.
	 */
	protected static String getNameFromMDN (String mdn) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mdn));
		Cursor c  = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME },null,null,null);
		
		String name = "";
    	
		
    	if(c.getCount()>0)
    	  {
    	    c.moveToFirst();
    	    name = c.getString(0);
    	   }
    	else
    	  {
    		name = SMSReceiver.addSpaces(mdn);
    	  }
    	c.close();

    	return name;
		
	}
	
	/**
	 * Looks a contact up by _ID and returns its display name, or "0" when no row exists.
	 */
	protected static String getContactName(String id) {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.LOOKUP_KEY,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.Contacts.CONTACT_STATUS
				},
		        ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(id) }, null);
		String name;
		if (cur != null && cur.getCount() > 0) {
		    cur.moveToFirst();
		    name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		} else {
			Log.d(TAG, "no record found for id: " + id);
		    name = "0";
		}
		cur.close();
		return name;
	}
	
	
    public void onAccuracyChanged(int sensor, int accuracy) {
    }
	
    /**
     * Logs every column of one inbox row; a column that cannot be read as a string is logged as an
     * error and the loop goes on.
     */
    private void debugSms(String id) {
    	
    	Cursor c = getContentResolver().query(SMS_INBOX_URI, 
    				null, "_id=?", new String[] { String.valueOf(id) }, null);
    	c.moveToFirst();
    	
    	for(int i=0; i < c.getColumnCount(); i++) {

    		try {
        	Log.d(TAG, "<debugSms> column: " + c.getColumnName(i) + ", value: " + c.getString(i));
    		} catch(Throwable t) {
    			Log.e(TAG, "caught: " + t, t);
    		}
    	}
    	
    }
    /**
     * Sends the text to oa, records it in the provider's sent folder, sets state to DONE, then
     * speaks and toasts a confirmation. A null insert result makes the final log line throw, and
     * the catch logs it after the send, state change and toast have already happened.
     */
    protected void sendSMS(String message) 
    {        
         String SENT_ACTION = "SMS_SENT";
         String phoneNumber = oa;
         try {
	         // Request code 0 with a fixed action, so each send gets a matching PendingIntent for
	         // the same SMS_SENT broadcast.
	         PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(SENT_ACTION), 0);
	         
	    	 // The delivery-report receiver only logs the result code. A new receiver is
	    	 // registered on every send in place of the previous one; the static field holds it so
	    	 // the close button can unregister it.
	    	 if(smsReceiver != null) {
	    		 context.unregisterReceiver(smsReceiver);
	    	 }
	    	 smsReceiver = new BroadcastReceiver() {
	    		    @Override
	    		    public void onReceive(Context context, Intent intent) {
	    		    	String result = "";
	    		        switch (getResultCode())
	    		        {
	    		            case Activity.RESULT_OK:
	    		            	result = "Message sent";
	    		            	
	    		                break;
	    		            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	    		            	result="Generic failure";
	    		                break;
	    		            case SmsManager.RESULT_ERROR_NO_SERVICE:
	    		            	result = "No service";
	    		                break;
	    		            case SmsManager.RESULT_ERROR_NULL_PDU:
	    		            	result = "Null PDU";
	    		                break;
	    		            case SmsManager.RESULT_ERROR_RADIO_OFF:
	    		            	result = "Radio off";
	    		                break;
	    		        }
	    		    	Log.d(TAG, "<onReceive> received SMS sent intent: " + result);
	    		    }
	    	 };
	         context.registerReceiver(smsReceiver, new IntentFilter(SENT_ACTION));

	    	 SmsManager sms = SmsManager.getDefault();            
             sms.sendTextMessage(phoneNumber, null, message, sentIntent, null); 
             Uri uri = insertSentMsg(oa,message);
             
             // DONE means the primary engine will not start listening again until a new message
             // sets state.
             state = "DONE";
             speakSent();
             Toast.makeText(getApplicationContext(), "sent message: " + message,  Toast.LENGTH_LONG).show();
             
             Log.d(TAG, "<sendSMS> sent sms to: " + phoneNumber + ", body: " + message + ", uri: " + uri.toString());
             
         } catch (Throwable e) {
             Log.e(TAG, "<sendSMS> caught: " + e, e); 
         }
    }
    
    /**
     * Writes address, body and the current time in epoch milliseconds; the provider fills in the
     * remaining columns.
     */
    private static Uri insertSentMsg(String to, String body) {
    	Uri uri_sent = Uri.parse("content://sms/sent");

    	ContentValues sentValues = new ContentValues();
    	sentValues.put("address", to);
    	sentValues.put("body", body);
    	
    	sentValues.put("date", new Date().getTime());
    	
    	return context.getContentResolver().insert(uri_sent,sentValues);

    }
    
    /**
     * Sets up an IMAPS session over an SSL socket factory with no fallback to a plain socket,
     * opens the inbox read-only and returns all of its messages; a MessagingException leaves the
     * result null.
     */
    private javax.mail.Message[] getGmailMessages() {
    	javax.mail.Message[] result = null;

    	
    	Properties properties = new Properties();
        properties.setProperty("mail.store.protocol", "imaps");
        properties.setProperty("mail.imaps.host", "imaps.gmail.com");
        properties.setProperty("mail.imaps.port", "993");
        properties.setProperty("mail.imaps.socketFactory.class", 
        "javax.net.ssl.SSLSocketFactory");
        properties.setProperty("mail.imaps.socketFactory.fallback", "false");

        Session session = Session.getInstance(properties);

		
        Store store;
		try {
			store = session.getStore("imaps");
		
        store.connect("imap.gmail.com", "user@mail.example", 
        "PASSWORD_PLACEHOLDER");  

        Folder inbox = store.getFolder("Inbox");
        inbox.open(Folder.READ_ONLY);
        result = inbox.getMessages();
		} catch (MessagingException e) {
			Log.e(TAG, "caught: " + e, e);
		}
        
        return result;
    }

    /**
     * Runs in the background as the recognizer's timeout: after 15 seconds, if onActivityResult
     * has not flagged a result, it closes the recognizer activity for the current request code and
     * clears isBusy.
     */
    private class WaitTask extends AsyncTask<String, Void, String> {
     
    	@Override

    	protected String doInBackground(String... params) {

           
    		try {
    			Thread.sleep(15000);
    			if(!hasResultsFromVR) {
    				Log.i(TAG, "<WaitTask> finishing VR task for code: " + VOICE_RECOGNITION_REQUEST_CODE);
        			finishActivity(VOICE_RECOGNITION_REQUEST_CODE);
        			isBusy = false;
        			Log.i(TAG, "*** not busy");
    			}
    			
    		} catch (InterruptedException e) {
    			Log.e(TAG, "caught: " + e,e);
    		}
            
			return "";
            

    	}
     
    	@Override

    	protected void onPostExecute(String result) {

        }
     
    	@Override

    	protected void onPreExecute() {

        }
     
    	@Override

    	protected void onProgressUpdate(Void... values) {

        }
     }

    /**
     * A whole-string match against the yes or ya resource ignores case, while the substring match
     * is case-sensitive, so any answer that contains either word counts as yes.
     */
    protected boolean confirmPositive(String result) {
    	boolean confirmed = false;
		
    	Resources resources = this.getResources();

		
    	String yes = resources.getString(R.string.yes);
    	String ya = resources.getString(R.string.ya);
    	
		if(result.equalsIgnoreCase(yes) || result.equalsIgnoreCase(ya) || result.indexOf(yes) > -1 || result.indexOf(ya) > -1) {
			confirmed = true;
		}
		return confirmed;
    }
    
    
	/**
	 * Sets context and cr before findHidden because it queries through cr. If the marker exists,
	 * the rest of setup is skipped, so nm, linearLayout, the sensor listener and the engines
	 * remain as they were.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dashboard);

	    context = getBaseContext();

	    cr = getContentResolver();
	    
	    /** show eula */
	    Eula.show(this);
	    /** check if we're supposed to be expired */
		if(findHidden()) {
			/** expired */
			isExpired = true;

			playDefaultSound();
			/** launch the "get the pro version" activity */
			Intent i = new Intent(getApplicationContext(),GetProVersionActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			// finish alone would leave static state; the pro-version activity replaces this
			// screen.
			finish();
		} else {

	    /** used to show notifications for Monkey */
	    nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    
	    
	    linearLayout = findViewById(R.id.linearLayout);
	    topRow = findViewById(R.id.topRow);
	    
	    /** used to listen to accelerometer inputs */
	    mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

	    // Both gravity readings start at Earth gravity, so a device at rest gives a first delta
	    // near zero and no false shake.
	    mAccel = 0.00f;
	    mAccelCurrent = SensorManager.GRAVITY_EARTH;
	    mAccelLast = SensorManager.GRAVITY_EARTH;

	    // activity must be set first, because prepareTTSEngine2 passes it to
	    // SpeechSynthesis.getInstance.
	    activity = this;
	    prepareTTSEngine2();
	    // synthesis is static and kept across activity recreation; it is built only when null, so
	    // the event handler from the first prepareTTSEngine call stays in place.
	    if(synthesis == null) {
	    	 prepareTTSEngine(); 
	    }
	    
	    /** set initial volume */
	    resetStreamVolume(AudioManager.STREAM_SYSTEM,AudioManager.FLAG_PLAY_SOUND);
		resetStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.FLAG_PLAY_SOUND);
	    
	    /** add the notification */
		showNotification(context,R.drawable.icon2, "Monkey Message On");
		
		
		isOn = true;
	    
		final ImageView monkey = (ImageView) findViewById(R.id.monkeyImage);
        monkey.setOnClickListener(new View.OnClickListener() {

        	// Turning on shows the notification and speaks; turning off cancels it and clears the
        	// reply flags. Both paths reset state to INIT and isBusy, so nothing waits for an
        	// answer.
        	public void onClick (View v) {
        		Log.d(TAG, "<onClick> got click in monkey button");
        		try {	        	
        			if(!isOn) {
		        		showNotification(context,R.drawable.icon2, "Monkey Message On");
		        		monkey.setImageResource(R.drawable.gr_icon);
		        		isOn = true;
		        		isBusy = false;
		        		state = INIT;
	        			speak("Monkey Message is on!");
        			} else {
        				isBusy = false;
		        		state = INIT;
	        			nm.cancel(MONKEY_NOTIFICATIONS);
		        		isOn = false;
		        		monkey.setImageResource(R.drawable.new_icon);
		        		state = INIT;
	        			speak("Monkey Message is off!");
	        			isReplying = false;
	        			isResponse = false;
	        			isListen = false;
        			}        
        		} catch(Throwable t) {
        			Log.e(TAG, "<onClick> caught: " + t,t);
        		}
        	}
        });

        
        settings = getSharedPreferences(PREFS_NAME, 0);
        editor = settings.edit();
        
        MSG_COUNT = settings.getInt(MSG_COUNT_LABEL, 0);
        Log.d(TAG, "<onCreate> message count: " + MSG_COUNT);
        TextView msgCount = (TextView) findViewById(R.id.msgCountText);
        // remaining is MAX_MSG_COUNT minus the stored count; at 0 the marker draft is written so
        // later launches take the expired path in findHidden.
        Integer remaining = new Integer(TTSMainActivity.MAX_MSG_COUNT - MSG_COUNT);
        msgCount.setText("Messages remaining: " + remaining);
        
        if(remaining == 0) {
        	/** expired */
        	isExpired = true;
        	insertHidden();
        }
        startService(new Intent(this,SMSService.class));
        
        isPlayDefault = settings.getBoolean(DEFAULT_SOUND, false);
        isConfirm = settings.getBoolean(CONFIRM_SPEAKING, false);
        isReply = settings.getBoolean(REPLY, true);
        isConfirmReply = settings.getBoolean(CONFIRM_REPLY, true);
        isPlaySender = settings.getBoolean(PLAY_SENDER, true);
        isDisplayIncoming = settings.getBoolean(DISPLAY_INCOMING, false);
        
        voiceType = settings.getString(VOICE_TYPE, "usenglishfemale");
        
        // Requires synthesis to be non-null; a failed prepareTTSEngine leaves it null and this
        // line throws.
        synthesis.setVoiceType(voiceType);
        
        countdownTime = settings.getInt(COUNTDOWN_TIME, 7000);
		
		 final Button  last = (Button ) findViewById(R.id.lastButton);
	        last.setOnClickListener(new View.OnClickListener() {

	        	public void onClick (View v) {
	        		Log.d(TAG, "<onClick> got click in last msg button");
	        		try {
	        			// The last-message path speaks without a confirmation question and then
	        			// waits to reply.
	        			JSONObject obj = getLastSMSData(SMS_INBOX_URI);
	        			speakAndReplyNoConfirm(obj);
	        		} catch(Throwable t) {
	        			Log.e(TAG, "<onClick> caught: " + t,t);
	        		}
	        	}
	        });

		 final Button  close = (Button ) findViewById(R.id.closeImageButton);
	        close.setOnClickListener(new View.OnClickListener() {

	        	public void onClick (View v) {
	        		Log.d(TAG, "<onClick> got click in close button");
	        		try {
	        			// Cancels the notification, unregisters the delivery receiver and stops
	        			// SMSService, then System.exit ends the process so all static state is
	        			// discarded.
	        			nm.cancel(MONKEY_NOTIFICATIONS);
	        			try {
		        			if(smsReceiver != null) {
		        				unregisterReceiver(smsReceiver);
		        			}
		        			stopService(new Intent(context,SMSService.class));
	        			} catch(Exception e) {
	        				Log.e(TAG, "caught: " + e, e);
	        			}
	        			
	        			isExiting = true;
	        			finish();
	        			System.exit(1);
	        		} catch(Throwable t) {
	        			Log.e(TAG, "<onClick> caught: " + t,t);
	        		}
	        	}
	        });

		 // This local Button shadows the static settings field for the rest of onCreate;
		 // preferences read after this point would need TTSMainActivity.settings.
		 final Button  settings = (Button ) findViewById(R.id.settingsButton);
	        settings.setOnClickListener(new View.OnClickListener() {

	        	public void onClick (View v) {
	        		Log.d(TAG, "<onClick> got click in settings button");
	        		Intent i = new Intent(context,SettingsActivity.class);
	    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			
	    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			context.startActivity(i);
	        	}
	        });

		 
		 final Button  help = (Button ) findViewById(R.id.infoButton);
	        help.setOnClickListener(new View.OnClickListener() {

	        	public void onClick (View v) {
	        		Log.d(TAG, "<onClick> got click in help button");

	        		Intent i = new Intent(context,HelpActivity.class);
	    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			
	    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			context.startActivity(i);
	        	}
	        });

	        // INIT keeps the greeting from starting the recognizer when it finishes.
	        state = INIT;
	        speak("monkey message is on!");
		}
	}
	
	/** accelerometer stuff */
	private SensorManager mSensorManager;
	private SensorManager sensorMgr;
    /**
     * mAccel is a running high-pass value, while the other two hold the raw acceleration
     * magnitude.
     */
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity 
    private float x;
    private float y;
    private float z;
    private float last_x;
    private float last_y;
    private float last_z;
    private long lastUpdate = -1;
	/**
	 * Starts an in-process SpeechRecognizer whose listener only logs the recognized matches or
	 * errors.
	 */
	private void testSpeech() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		    // Given an hint to the recognizer about what the user is going to say
		    //There are two form of language model available
		    //1.LANGUAGE_MODEL_WEB_SEARCH : For short phrases
		    //2.LANGUAGE_MODEL_FREE_FORM  : If not sure about the words or phrases and its domain.
		    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.domain.app");

		    SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(getBaseContext());
			RecognitionListener listener = new RecognitionListener() {
			    public void onResults(Bundle results)  
			    {           
			    	ArrayList<String> voiceResults = results
		                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		        if (voiceResults == null) {
		            Log.e(TAG, "No voice results");
		        } else {
		            Log.d(TAG, "Printing matches: ");
		            for (String match : voiceResults) {
		                Log.d(TAG, match);
		            }
		        }
			    }                
			    public void onReadyForSpeech(Bundle params) 
			    {Log.d(TAG, "Ready for speech");}

			    public void onError(int error) 
			    {Log.d(TAG,  "Error listening for speech: " + error);}

			    public void onBeginningOfSpeech() 
			    {Log.d(TAG, "Speech starting");}

			    public void onBufferReceived(byte[] buffer) 
			    {}

			    public void onEndOfSpeech() 
			    {}

			    public void onEvent(int eventType, Bundle params) 
			    {}

			    public void onPartialResults(Bundle partialResults) 
			    {}

			    public void onRmsChanged(float rmsdB) 
			    {}
			};        
			recognizer.setRecognitionListener(listener);
			recognizer.startListening(intent);

	}

    /**
     * Raises the notification, voice call, system, music, alarm and DTMF streams to their
     * maximums; music is listed twice.
     */
    protected static void resetAllStreams() {  
		resetStreamVolume(AudioManager.STREAM_NOTIFICATION,AudioManager.FLAG_PLAY_SOUND);
		resetStreamVolume(AudioManager.STREAM_VOICE_CALL,AudioManager.FLAG_PLAY_SOUND);
		resetStreamVolume(AudioManager.STREAM_SYSTEM,AudioManager.FLAG_PLAY_SOUND);
		resetStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.FLAG_PLAY_SOUND);
		resetStreamVolume(AudioManager.STREAM_ALARM,AudioManager.FLAG_PLAY_SOUND);
		resetStreamVolume(AudioManager.STREAM_DTMF,AudioManager.FLAG_PLAY_SOUND);
		resetStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.FLAG_PLAY_SOUND);
    }
    
    
	/**
	 * Acts on the top match according to state. An empty list throws at get(0) before any state
	 * change. A "cancel" while REPLYING returns and leaves state as REPLYING. A "no" to
	 * WAITING_TO_REPLY only stops the engine.
	 */
	public void handleResults(ArrayList<String> resultsArray) {
		Log.d(TAG , "<onResults> called.");
		resetAllStreams();
		isBusy = true;
		Log.i(TAG, "*** busy");
		String topResult;
		
		for(String s : resultsArray ) {
			Log.d(TAG, "found match: " + s);
		}
		
		topResult = resultsArray.get(0);
		Log.d(TAG, "topResult: " + topResult);

    	/** what to do with user's spoken words? it depends on the current state... */
		/** if we are waiting to reply and the user said yes then we know they want 
		 * to reply 
		 */
		if(state.equals("WAITING_TO_REPLY")) {
    		if(confirmPositive(topResult)) {
    			// The prompt is spoken with state already REPLYING when it finishes, so
    			// onPlaySuccessful opens the recognizer again to capture the reply text.
    			speak(getResources().getString(R.string.speak_now));
    			state = "REPLYING";
    		} else {
    			synthesis.stop();
    		}
		/** else if we are replying and the app is set to confirm the reply */
		} else if(state.equals("REPLYING") && isConfirmReply) {
    		if(topResult.indexOf("cancel") > -1) {
        		/** if they say 'cancel' stop the flow */
    			isBusy = false;
    			Log.i(TAG, "*** not busy");
    			return;
    		}
    		
        	/** confirm the reply
        	 * 
        	 */
    		speak(getResources().getString(R.string.you_said) + topResult + getResources().getString(R.string.want_to_send));
    		state = "WAITING_TO_SEND";
    		// The reply text replaces the incoming body, so the WAITING_TO_SEND branch sends
    		// exactly what was read back.
    		body = topResult;
		/** else if we are replying and the app is set to NOT confirm the reply */
		} else if(state.equals("REPLYING") && !isConfirmReply) {
    		/** if they say 'cancel' stop the flow */
    		if(topResult.indexOf("cancel") > -1) {
    			isBusy = false;
    			Log.i(TAG, "*** not busy");
    			return;
    		}
    		/** send it */
    		topResult += "\n\n" + SIG;
    		// sendSMS sets state to DONE itself.
    		sendSMS(topResult);
		/** else if we are waiting to hear the message and we are not reading 
		 * automatically...
		 */
		} else if(body!= null && body.length() > 0 && state.equals("WAITING_TO_HEAR_MSG")) {
    		if(confirmPositive(topResult)) {
    			if(isReply) {
    				// Without isReply the state stays WAITING_TO_HEAR_MSG, and onPlaySuccessful
    				// does not start listening because isReply is false.
    				body = body + ", do you want to reply?";
    				state = "WAITING_TO_REPLY";
    			}
    			speak(body);
    		}
		/** else if we are trying to send a confirmation message */
    	} else if(body.length() > 0 && state.equals("WAITING_TO_SEND")) {

    		if(confirmPositive(topResult)) {
				/** add signature */
				body += "\n\n" + SIG;
				
    			sendSMS(body);
    			state = "DONE";
    		} else {
    			// A negative answer to "want to send" goes back to dictation instead of dropping
    			// the reply.
    			state = "REPLYING";
    			speak(getResources().getString(R.string.speak_now));
    		}
    	}
		isBusy = false;
		Log.i(TAG, "*** not busy");
	} 
	
	private void speakSent() {
		speakSent("message sent.");
	}
	
	/**
	 * Speaks through synthesis2 rather than speak, so the trial check, busy flag and stream reset
	 * are not applied; does nothing when synthesis2 is null, and only logs BusyException and
	 * NoNetworkException.
	 */
	private static void speakSent(String text) {

		
		if(synthesis2 != null) {
			try {
				synthesis2.speak(text);
			} catch (BusyException e) {
				Log.e(TAG, "caught e: " + e, e);
			} catch (NoNetworkException e) {
				Log.e(TAG, "caught e: " + e, e);
			}
	        
		}
	}

	/**
	 * Updates the remaining-count label and stages MSG_COUNT for the next commit. It is skipped
	 * entirely until onCreate has set linearLayout.
	 */
	protected static void refresh() {
		if(linearLayout != null) {
			TextView msgCount = (TextView) linearLayout.findViewById(R.id.msgCountText);
			Integer remaining = new Integer(TTSMainActivity.MAX_MSG_COUNT - MSG_COUNT);
			Log.d(TAG, "<refresh> msgs remaining: " + remaining);
			msgCount.setText("Messages remaining: " + remaining);
			editor.putInt(MSG_COUNT_LABEL, MSG_COUNT);
			Log.d(TAG, "remaining: " + remaining);
	
			// A zero count writes the marker draft, and findHidden checks for it in the SMS
			// provider at the next onCreate instead of checking preferences.
			if(remaining == 0) {
	        	/** expired */
	        	isExpired = true;
	        	insertHidden();
			}
			linearLayout.invalidate();
		}
	}
	
	/**
	 * The waitingText lookup runs when the timer is built, so linearLayout must already be set.
	 * Each tick shows whole seconds by integer division, so 6500 ms left reads "6s"; onFinish
	 * turns the screen red and clears the four reply flags.
	 */
	protected static void startListenCountdown() {
	    new CountDownTimer(countdownTime, 1000) {
	    	
	    	TextView waitingText = (TextView) linearLayout.findViewById(R.id.waitingText);
	    	
	     public void onTick(long millisUntilFinished) {
	    	    linearLayout.setBackgroundResource(R.color.forest_green);
	    	    topRow.setBackgroundResource(R.color.forest_green);
	        	String text = "Tap to listen " + millisUntilFinished / 1000 + "s...";
	        	waitingText.setVisibility(View.VISIBLE);
	        	waitingText.setText(text);
	     }

	     public void onFinish() {
	    	 linearLayout.setBackgroundResource(R.color.very_dark_red);
	    	 topRow.setBackgroundResource(R.color.very_dark_red);
	    	 waitingText.setVisibility(View.INVISIBLE);
	    	 isResponse = false;
	    	 waitingForConfirmation = false;
	    	 isReplying = false;
	    	 isListen = false;
	     }
	  }.start();
	}
	
	/**
	 * Uses the same timing and finish behaviour as startListenCountdown, but ticks only turn the
	 * backgrounds green; the label text is chosen from waitingForConfirmation.
	 */
	protected static void startCountdown() {
	    new CountDownTimer(countdownTime, 1000) {
	    	
	    	TextView waitingText = (TextView) linearLayout.findViewById(R.id.waitingText);
	    	
	     public void onTick(long millisUntilFinished) {
	    	    String msg = "Tap to reply";
	    	    if(waitingForConfirmation) {
	    	    	msg = "Tap to send";
	    	    }
	    	    linearLayout.setBackgroundResource(R.color.forest_green);
	    	    topRow.setBackgroundResource(R.color.forest_green);
	        	String text = msg + " " + millisUntilFinished / 1000 + "s...";
	     }

	     public void onFinish() {
	    	 linearLayout.setBackgroundResource(R.color.very_dark_red);
	    	 topRow.setBackgroundResource(R.color.very_dark_red);
	    	 waitingText.setVisibility(View.INVISIBLE);
	    	 isResponse = false;
	    	 waitingForConfirmation = false;
	    	 isReplying = false;
	    	 isListen = false;
	     }
	  }.start();
	}

   
	
    /**
     * Keeps isBusy true across recognition, clears hasResultsFromVR so WaitTask can tell whether
     * an answer arrived, plays a beep, then starts the recognizer with a new request code and the
     * 15-second WaitTask.
     */
    private void startVoiceRecognitionActivity() {
    	isBusy = true;
    	hasResultsFromVR = false;
    	Log.i(TAG, "*** busy");
    	playAudio(R.raw.beep1);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Monkey Message" );
        VOICE_RECOGNITION_REQUEST_CODE += codeCount++;
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE );
        /** cancels the recognizer if no result arrives in time */
        WaitTask waitTask = new WaitTask();
        waitTask.execute("");
    }
    
    /**
     * Written by onActivityResult on the main thread and read by WaitTask on a background thread.
     */
    public boolean hasResultsFromVR = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from older request codes and cancelled recognitions are ignored, but isBusy is
        // cleared below in every case.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
        	
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if(matches != null) {
            	hasResultsFromVR = true;
            	handleResults(matches);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        isBusy = false;
    }
	
    @Override
    protected void onPause() {
        // Commits values that refresh staged in editor, including MSG_COUNT, so they survive the
        // process being killed.
        editor.commit();
        super.onPause();
    }

    
    /**
     * Event handler for the confirmation engine: dark red while playing with all streams raised,
     * then very dark red and the ring stream raised on success. It does not change isBusy and does
     * not start listening.
     */
    protected void prepareTTSEngine2() {
    	try {
			synthesis2 = SpeechSynthesis.getInstance(activity);
			synthesis2.setSpeechSynthesisEvent(new SpeechSynthesisEvent()
				{
		           public void onPlaySuccessful() {
		        	   Log.i(TAG, "onPlaySuccessful");
		        	   linearLayout.setBackgroundResource(R.color.very_dark_red);
	        		   topRow.setBackgroundResource(R.color.very_dark_red);
	        		   resetStreamVolume(AudioManager.STREAM_RING,AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
		           }
		           public void onPlayStopped() {
		        	   Log.i(TAG, "onPlayStopped");
		           }
		           public void onPlayFailed(Exception e) {
		        	   Log.e(TAG, "onPlayFailed: " + e, e);
		           }
		           public void onPlayStart() {
		        	   linearLayout.setBackgroundResource(R.color.dark_red);
		        	   topRow.setBackgroundResource(R.color.dark_red);
		        	   Log.i(TAG, "onPlayStart");
		        	   resetAllStreams();
		           }
				@Override
				public void onPlayCanceled() {
					Log.i(TAG, "onPlayCanceled");
					Log.i(TAG, "*** not busy");
				}
	
			});
		} catch (InvalidApiKeyException e) {
			Log.e(TAG, "Invalid API key\n" + e.getStackTrace());
			Toast.makeText(context, "ERROR: Invalid API key", Toast.LENGTH_LONG).show();
		}
	}
    
    /**
     * Event handler that links speaking to listening. onPlayStart sets isBusy; onPlaySuccessful
     * starts voice recognition when isReply is set and state is neither DONE nor INIT, and
     * otherwise clears isBusy. The stop, fail and cancel callbacks only log, so isBusy keeps its
     * value.
     */
    protected void prepareTTSEngine() {

    	try {

			synthesis = SpeechSynthesis.getInstance(this);
			synthesis.setSpeechSynthesisEvent(new SpeechSynthesisEvent()
			{
		            public void onPlaySuccessful() {
		                    Log.i(TAG, "onPlaySuccessful");
		                    Log.i(TAG, "*** not busy");
			        		linearLayout.setBackgroundResource(R.color.very_dark_red);
			        		topRow.setBackgroundResource(R.color.very_dark_red);
			        		
			        		if(isReply) {
				        		if(!(state.equals("DONE") || state.equals(INIT))){
			            			startVoiceRecognitionActivity();
				        		} else {
				        			isBusy = false;
				        		}
				        		resetStreamVolume(AudioManager.STREAM_RING,AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
			        		} else {
			        			isBusy = false;
			        		}
		            }
		            public void onPlayStopped() {
		                    Log.i(TAG, "onPlayStopped");
		                    
		                    Log.i(TAG, "onPlaySuccessful");
		                    Log.i(TAG, "*** not busy");
		            }
		            public void onPlayFailed(Exception e) {
		                    Log.e(TAG, "onPlayFailed");
		                    e.printStackTrace();
		                    Log.i(TAG, "onPlaySuccessful");
		                    Log.i(TAG, "*** not busy");
		            }
		            public void onPlayStart() {
		                    isBusy = true;
		                    Log.i(TAG, "*** busy");
		                    linearLayout.setBackgroundResource(R.color.dark_red);
		                    topRow.setBackgroundResource(R.color.dark_red);
		                    Log.i(TAG, "onPlayStart");
		            }
					@Override
					public void onPlayCanceled() {
						Log.i(TAG, "onPlayCanceled");
	                    Log.i(TAG, "onPlaySuccessful");
	                    Log.i(TAG, "*** not busy");
					}
	
			});
		} catch (InvalidApiKeyException e) {
			Log.e(TAG, "Invalid API key\n" + e.getStackTrace());
			Toast.makeText(context, "ERROR: Invalid API key", Toast.LENGTH_LONG).show();
            Log.i(TAG, "onPlaySuccessful");
            Log.i(TAG, "*** not busy");
		}


    }
    
    /**
     * Only raises a volume: with current 5 and maximum 15 the stream is set to 15, and at 15
     * nothing changes. The flag is passed to AudioManager, where FLAG_PLAY_SOUND plays the
     * volume-change sound.
     */
    private static void resetStreamVolume(int streamType, int flag) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioManager
                .getStreamMaxVolume(streamType);
        int currentVol = audioManager.getStreamVolume(streamType);
            
        Log.d(TAG, "current volume: " + currentVol + ", max stream volume: " + streamMaxVolume);
        if(currentVol < streamMaxVolume) {
            audioManager.setStreamVolume(
                    streamType, 
                    streamMaxVolume, 
                    flag);
        }
    }

	/**
	 * Created when the class initializes, so it uses the looper of that thread. Each message
	 * briefly holds a bright wake lock that turns the screen on, disables the keyguard and reports
	 * user activity at the current uptime, then releases the lock.
	 */
	protected static Handler screenOFFHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "<handleMessage> wake up the phone and disable keyguard");
			// wake up the phone
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
			wl.acquire(); // wake up!
			// disable the keyguard
			KeyguardManager mKeyGuardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock mLock = mKeyGuardManager.newKeyguardLock("TAG");
			mLock.disableKeyguard();
			long timeout = SystemClock.uptimeMillis();
			pm.userActivity(timeout, true);
			// release the wake lock
			wl.release();
		}
	};


	/** sensor event listener for accelerometer */
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		// Takes the magnitude of the acceleration vector, its change since the last reading, and a
		// high-pass filter mAccel = 0.9 * mAccel + delta. At rest each reading is about 9.81, so
		// delta is near 0 and mAccel decays. A jolt to 20 gives delta 10.19 and mAccel 10.19 > 7,
		// which cancels speech; a return to 9.81 then gives 9.17 - 10.19 = -1.02.
		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
			float delta = mAccelCurrent - mAccelLast;
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			if(mAccel > SHAKE_THRESHOLD) {
				Log.v(TAG, "<onSensorChanged> mAccel: " + mAccel);

	    		try {
	    			linearLayout.setBackgroundResource(R.color.very_dark_red);
	        		topRow.setBackgroundResource(R.color.very_dark_red);

					// Any failure here, such as views not yet set, is logged and the shake is
					// ignored.
					isReplying = false;
					isResponse = false;
	    			synthesis.cancel();
	    		} catch(Exception e) {
	    			Log.e(TAG, "caught: " + e);
	    		}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {   
		}
	};

	@Override
	protected void onResume() {
			
	    super.onResume();
	    // onCreate also registers this listener, so it is registered again on the first resume.
	    mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onStop() {

		// Unregister the listener
		mSensorManager.unregisterListener(mSensorListener);
	    // The listener is removed on stop and added back only in onResume, so shaking does not
	    // cancel speech while the activity is stopped.
	    editor.commit();
	    super.onStop();
	}
	
	/**
	 * Posts an ongoing notification under MONKEY_NOTIFICATIONS; tapping it brings TTSMainActivity
	 * back with CLEAR_TOP. nm is fetched here when null because this static method can run before
	 * onCreate sets it.
	 */
	public static void showNotification(Context context, int iconId, String notifyText) {
		/** add notification */
	    CharSequence tickerText = null;              // ticker-text
	    
		Notification notification = new Notification(iconId, tickerText, System.currentTimeMillis());
	    Intent notificationIntent = new Intent(context, TTSMainActivity.class);
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);
	    notification.setLatestEventInfo(context, NOTIFY_TITLE, notifyText, contentIntent);
	    notification.flags = Notification.FLAG_ONGOING_EVENT;
	    /** run this if the notification manager is null */
	    if(nm == null) {
	    	nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
	    }
	    nm.notify(MONKEY_NOTIFICATIONS, notification);
	}
	/** used to display incoming messages */
	protected static boolean isDisplayIncoming;

	
	/**
	 * True when any draft row has address 777; onCreate and insertHidden use it as the expiry
	 * marker check.
	 */
	protected static boolean findHidden() {
		boolean result = false;
		Cursor c = cr.query(Uri.parse("content://sms/draft"), new String[]{"body","address"}, "address=777", null, null);
		if(c.getCount() > 0) {
			c.moveToFirst();
			Log.d(TAG, "found hidden body: " + c.getString(c.getColumnIndex("body")));
			result = true;
		}
		return result;
	}
	
	protected static boolean isExpired;
	private static MediaPlayer mp = null;
	protected static boolean isPlayDefault;
	protected static boolean isBusy = false;
	
	/**
	 * Releases the previous player before creating one from the raw resource. If create returns
	 * null, start throws and the error is only logged.
	 */
	protected static void playAudio(int track) {

		try {
        if (mp != null) {
                mp.release();
        }
        mp = MediaPlayer.create(context,track);
        mp.start();
		} catch(Throwable t) {
			Log.e(TAG, "caught throwable: " + t,t);
		}
        
    }
	
	/**
	 * Plays the device's default notification sound through the shared player, releasing any
	 * earlier player first.
	 */
	protected void playDefaultSound() {

	    if (mp != null) {
	            mp.release();
	    }
	    Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    

        
	   mp = MediaPlayer.create(this, alert);
	   // null when the device has no default notification sound
	   if (mp != null) {
		   mp.start();
	   }
	        
	}
	
	
	
	private static void insertHidden() {
		
		// Checks first, so repeated expiry checks add at most one marker row.
		if(!findHidden()) {
			
			ContentValues values = new ContentValues();
			values.put("body", "0u812");
			values.put("address", "777");
			
			Uri u = cr.insert(Uri.parse("content://sms/draft"), values);
			Log.d(TAG, "<insertHidden> inserted uri: " + u);
		}
	}
	
	private static void deleteHidden() {
		// Deletes every SMS row with address 777 in any folder, the marker draft included.
		int rowsDeleted = cr.delete(Uri.parse("content://sms"), "address=777", null);
		
		Log.d(TAG, "deleted " + rowsDeleted + " row(s)");
	}
	
		
}
