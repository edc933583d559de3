/* Stand-in for the speech SDK's error of the same name, which no package registry serves. */
package org.ispeech.error;

public class BusyException extends Exception {
	public BusyException(String message) {
		super(message);
	}
}
