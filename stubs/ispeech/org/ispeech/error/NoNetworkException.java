/* Stand-in for the speech SDK's error of the same name, which no package registry serves. */
package org.ispeech.error;

public class NoNetworkException extends Exception {
	public NoNetworkException(String message) {
		super(message);
	}
}
