/* Stand-in for the speech SDK's free-form recognition types, which no package registry serves. */
package org.ispeech;

public enum FreeformType {
	FREEFORM_DICTATION
}
