/* Stand-in for the speech SDK's recognition result, which no package registry serves. */
package org.ispeech;

public class SpeechResult {
	private final String text;
	private final float confidence;

	SpeechResult(String text, float confidence) {
		this.text = text;
		this.confidence = confidence;
	}

	public String getText() {
		return text;
	}

	public float getConfidence() {
		return confidence;
	}
}
