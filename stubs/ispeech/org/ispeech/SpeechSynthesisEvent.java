/* Stand-in for the speech SDK's playback callbacks, which no package registry serves. */
package org.ispeech;

public interface SpeechSynthesisEvent {
	void onPlayStart();

	void onPlaySuccessful();

	void onPlayFailed(Exception e);

	void onPlayStopped();

	void onPlayCanceled();
}
