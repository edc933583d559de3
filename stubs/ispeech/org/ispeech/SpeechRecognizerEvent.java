/* Stand-in for the speech SDK's recognition callbacks, which no package registry serves. */
package org.ispeech;

public interface SpeechRecognizerEvent {
	void onRecordingComplete();

	void onRecognitionComplete(SpeechResult result);

	void onRecordingCancelled();

	void onError(Exception e);
}
