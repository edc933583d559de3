/*
 * Starts a free-form dictation session as soon as the activity is created: it announces "speak
 * now" through TTSMainActivity.speak, records with silence detection, and speaks the recognized
 * text back after "you said,". setupFreeFormDictation obtains and configures the recognizer.
 * startRecognition runs that setup again before recording and returns without recording if no
 * recognizer exists. Errors are only printed as stack traces.
 */
package com.zalritro.monkeymessagetrial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.ispeech.FreeformType;
import org.ispeech.SpeechRecognizer;
import org.ispeech.SpeechRecognizerEvent;
import org.ispeech.SpeechResult;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class SpeechActivity extends Activity {

	private static final String TAG = "SpeechActivity";
	SpeechRecognizer recognizer;
	private Context _context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// _context must be set before setupFreeFormDictation, which passes it to
		// SpeechRecognizer.getInstance.
		_context = this;

		if ( recognizer == null) {
			setupFreeFormDictation();		
		}
		TTSMainActivity.speak("speak now");
		// The prompt is spoken before recording starts.
		startRecognition();
	}

	private void startRecognition() {

		setupFreeFormDictation();
		// A rejected API key leaves no recognizer, and no recording starts.
		if (recognizer == null) {
			return;
		}

		try {
			// Results arrive through this callback; a BusyException or NoNetworkException from
			// startRecord is printed and no recording takes place.
			recognizer.startRecord(new SpeechRecognizerEvent() {

				@Override
				public void onRecordingComplete() {
				}

				@Override
				public void onRecognitionComplete(SpeechResult result) {
					Log.v(TAG, "Recognition complete");
					if (result != null) {
						Log.d(TAG, "Text Result:" + result.getText());
						Log.d(TAG, "Text Conf:" + result.getConfidence());
						TTSMainActivity.speak("you said, "+result.getText());						
					} else {
						Log.d(TAG, "Result is null...");
					}
 
				}

				@Override
				public void onRecordingCancelled() {
				}

				@Override
				public void onError(Exception e) {
					e.printStackTrace();

				}
			});

		} catch (BusyException e) {
			e.printStackTrace();
		} catch (NoNetworkException e) {
			e.printStackTrace();
		}

	}

	private void setupFreeFormDictation() {
		// If the API key is rejected, recognizer keeps whatever value it had before, which is null
		// at the first setup.
		try {
			recognizer = SpeechRecognizer.getInstance(_context);
			recognizer.setFreeForm(FreeformType.FREEFORM_DICTATION);
			recognizer.setSilenceDetection(true);

		} catch (InvalidApiKeyException e) {
			e.printStackTrace();
		}
	}
	private class FreeFormListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Each click starts a new recognition, and the recognizer is set up again before
			// recording.
			startRecognition();

		}

	}
}
