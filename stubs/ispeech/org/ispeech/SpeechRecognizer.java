/*
 * Stand-in for the speech SDK's recognizer, which no package registry serves. It hands each
 * recording on to android.speech.SpeechRecognizer with the free-form language model; the top result
 * comes back through onRecognitionComplete with its text and confidence, an error through onError.
 */
package org.ispeech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class SpeechRecognizer {
	/** without silence detection a recording does not end at the first pause */
	private static final long NO_SILENCE_DETECTION_MILLIS = 60000;

	private final android.speech.SpeechRecognizer recognizer;
	private FreeformType freeformType = FreeformType.FREEFORM_DICTATION;
	private boolean silenceDetection = false;
	private boolean recording = false;

	public static SpeechRecognizer getInstance(Context context) throws InvalidApiKeyException {
		return new SpeechRecognizer(context);
	}

	private SpeechRecognizer(Context context) {
		recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
	}

	public void setFreeForm(FreeformType freeformType) {
		this.freeformType = freeformType;
	}

	public void setSilenceDetection(boolean silenceDetection) {
		this.silenceDetection = silenceDetection;
	}

	public void startRecord(final SpeechRecognizerEvent event) throws BusyException, NoNetworkException {
		if (recording) {
			throw new BusyException("a recording is already running");
		}
		recording = true;
		recognizer.setRecognitionListener(new RecognitionListener() {
			public void onEndOfSpeech() {
				event.onRecordingComplete();
			}

			public void onResults(Bundle results) {
				recording = false;
				ArrayList<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
				float[] scores = results.getFloatArray(android.speech.SpeechRecognizer.CONFIDENCE_SCORES);
				if (texts == null || texts.isEmpty()) {
					event.onRecognitionComplete(null);
				} else {
					event.onRecognitionComplete(new SpeechResult(texts.get(0),
							scores != null && scores.length > 0 ? scores[0] : 0f));
				}
			}

			public void onError(int error) {
				recording = false;
				event.onError(new Exception("speech recognizer error " + error));
			}

			public void onReadyForSpeech(Bundle params) {
			}

			public void onBeginningOfSpeech() {
			}

			public void onRmsChanged(float rmsdB) {
			}

			public void onBufferReceived(byte[] buffer) {
			}

			public void onPartialResults(Bundle partialResults) {
			}

			public void onEvent(int eventType, Bundle params) {
			}
		});
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		if (freeformType == FreeformType.FREEFORM_DICTATION) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		}
		if (!silenceDetection) {
			intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, NO_SILENCE_DETECTION_MILLIS);
		}
		recognizer.startListening(intent);
	}
}
