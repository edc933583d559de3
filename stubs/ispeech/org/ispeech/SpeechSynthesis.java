/*
 * Stand-in for the speech SDK's synthesis engine, which no package registry serves. It hands each
 * speak on to android.speech.tts.TextToSpeech as one utterance and reports that utterance's
 * progress on the main thread, after speak has returned. Each utterance is logged under the tag
 * SpeechSynthesis with the engine's number.
 */
package org.ispeech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class SpeechSynthesis {
	private static final String TAG = "SpeechSynthesis";
	private static int engines = 0;

	private final int engine = ++engines;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final TextToSpeech tts;
	private SpeechSynthesisEvent event;
	/** id of the newest utterance, and of the newest one that stop or cancel ended */
	private int lastUtterance = 0;
	private int endedUtterance = 0;
	private boolean canceled = false;

	/** Each call makes a new engine. */
	public static SpeechSynthesis getInstance(Context context) throws InvalidApiKeyException {
		return new SpeechSynthesis(context);
	}

	private SpeechSynthesis(Context context) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				Log.d(TAG, "engine " + engine + " ready: " + (status == TextToSpeech.SUCCESS));
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			public void onStart(String id) {
				if (!ended(id)) {
					post(new Runnable() { public void run() { event.onPlayStart(); } });
				}
			}

			public void onDone(String id) {
				if (ended(id)) {
					onStop(id, true);
				} else {
					post(new Runnable() { public void run() { event.onPlaySuccessful(); } });
				}
			}

			public void onError(final String id) {
				post(new Runnable() { public void run() { event.onPlayFailed(new Exception("utterance " + id + " failed")); } });
			}

			public void onStop(String id, boolean interrupted) {
				post(new Runnable() {
					public void run() {
						if (canceled) {
							event.onPlayCanceled();
						} else {
							event.onPlayStopped();
						}
					}
				});
			}
		});
	}

	public void setSpeechSynthesisEvent(SpeechSynthesisEvent event) {
		this.event = event;
	}

	public void speak(String text) throws BusyException, NoNetworkException {
		Log.i(TAG, "engine " + engine + " speaks: " + text);
		final String id = String.valueOf(++lastUtterance);
		if (tts.speak(text, TextToSpeech.QUEUE_ADD, null, id) == TextToSpeech.ERROR) {
			post(new Runnable() { public void run() { event.onPlayFailed(new Exception("utterance " + id + " not spoken")); } });
		}
	}

	/** Ends the utterances spoken so far; they report onPlayStopped. */
	public void stop() {
		end(false);
	}

	/** Ends the utterances spoken so far; they report onPlayCanceled. */
	public void cancel() {
		end(true);
	}

	/**
	 * Speaks in the language that the voice code names, for example German for eurgermanmale: the
	 * longest language name found in the code wins.
	 */
	public void setVoiceType(String voiceType) {
		Locale language = null;
		for (Locale locale : Locale.getAvailableLocales()) {
			String name = locale.getDisplayLanguage(Locale.ENGLISH).toLowerCase(Locale.ENGLISH);
			if (name.length() > 0 && voiceType.contains(name)
					&& (language == null || name.length() > language.getDisplayLanguage(Locale.ENGLISH).length())) {
				language = new Locale(locale.getLanguage());
			}
		}
		if (language != null) {
			tts.setLanguage(language);
		}
	}

	private void end(boolean cancel) {
		canceled = cancel;
		endedUtterance = lastUtterance;
		tts.stop();
	}

	private boolean ended(String id) {
		return Integer.parseInt(id) <= endedUtterance;
	}

	private void post(Runnable callback) {
		if (event != null) {
			main.post(callback);
		}
	}
}
