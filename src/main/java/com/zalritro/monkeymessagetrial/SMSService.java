package com.zalritro.monkeymessagetrial;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONObject;

/**
 * Polls the queue filled by SMSReceiver and plays one message per check while the main activity is
 * not busy.
 */
public class SMSService extends Service {
	private static String TAG = "SMSService";
	protected static long SLEEP_TIME = 30000;
	private PollingTask task;
	private int busyCount = 0;
	private static MediaPlayer mp;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        Log.d(TAG, "<SMSService.onStart> called.");
        // Starts with isBusy cleared so the first check does not wait. A restart keeps the
        // running poller.
        TTSMainActivity.isBusy = false;
        if (task == null) {
        	task = new PollingTask();
        	task.execute("");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        task.cancel(true);
        task = null;
    }


	/**
	 * loops until cancelled, sleeping SLEEP_TIME milliseconds between checks
	 */
	private class PollingTask extends AsyncTask<String, Void, String> {
	
		protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            // Returns once the service's destroy cancels it. Other interrupts are logged and
            // polling goes on.
            while(!isCancelled()) {
            	try {
     	           checkForNewSMS();
     	           
     	           Thread.sleep(SLEEP_TIME);
            	} 	catch (InterruptedException e) {
	                Log.e(TAG, "caught: " + e, e);
	            }
            }
            return "";
        }

        protected void onProgressUpdate(Void... values) {
        }

        protected void onPostExecute(String result) {
        }
	}
	
	/**
	 * check for new sms, if the queue is not empty, 
	 * fetch next sms from the queue and speak it;
	 * afterwards, sleep SLEEP_TIME milliseconds
	 */
	private void checkForNewSMS() {
		 try {	
			   // Waits SLEEP_TIME per round while busy. On the sixth round (3 minutes at 30000 ms)
			   // it stops waiting and the count starts again, and a check that is still busy plays
			   // nothing.
			   while (TTSMainActivity.isBusy) {
				   Log.i(TAG, "main activity still  busy, sleeping...");

				   Thread.sleep(SMSService.SLEEP_TIME);
				   busyCount++;
				   if (busyCount == 6) {
					   Log.w(TAG, "resetting busy count!");
					   busyCount = 0;
					   break;
				   }
			   }
			   
			   if (!TTSMainActivity.isBusy) {
			   		busyCount = 0;
			   		
					Log.i(TAG, "checking for queued sms...");
					
					if (TTSMainActivity.smsMessages != null && !TTSMainActivity.smsMessages.isEmpty()) {
						// schedule the screen-off handler
						TTSMainActivity.screenOFFHandler.sendEmptyMessageDelayed(0, 10);
						
						// Takes one message per check. With this method's final sleep plus the
						// loop's, checks are at least 60 s apart at 30000 ms.
						JSONObject obj = TTSMainActivity.smsMessages.removeFirst();
						Log.i(TAG, "<run> found queued sms: " + obj);
						
						// speak it
						if (TTSMainActivity.isPlayDefault) {
							playDefaultSound();
						} else {
							playAudio(R.raw.doorbell);
						}
						if (TTSMainActivity.isReply) {
							TTSMainActivity.speakAndReply(obj);
						} else {
							TTSMainActivity.speak(obj);
						}
					}
			   }
			
			Thread.sleep(SMSService.SLEEP_TIME);
		 } catch (Exception e) {
			 Log.e(TAG, "caught " + e, e); 
		 }
	}
	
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

}
