/*
 * Shows the licence only until it is accepted. show first checks a boolean in the app's shared
 * preferences and returns at once when it is set. Otherwise it builds a dialog whose text readEula
 * loads from the assets. Only the positive button writes that boolean; the negative button and a
 * cancel both call finish on the activity that was passed in, so nothing else in the dialog
 * touches app state.
 */
package com.zalritro.monkeymessagetrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the licence in assets/EULA on the first start. Accept is stored in the preferences, so the
 * dialog does not come back; Refuse, or backing out, finishes the activity.
 */
public class Eula {
	/**
	 * Log tag used only by readEula when the asset cannot be read.
	 */
	private static String TAG = "Eula";
	/**
	 * Preference key, kept in the file named by TTSMainActivity.PREFS_NAME; a missing key reads as
	 * false, so a fresh install always sees the dialog.
	 */
	protected static String EULA_ACCEPTED = "EULA_ACCEPTED";

	public static void show(final Activity activity) {
		// Mode 0 is Context.MODE_PRIVATE.
		final SharedPreferences preferences = activity.getSharedPreferences(TTSMainActivity.PREFS_NAME, 0);
		if (preferences.getBoolean(EULA_ACCEPTED, false)) {
			return;
		}
		new AlertDialog.Builder(activity)
			.setTitle(R.string.eula_title)
			.setMessage(readEula(activity))
			.setCancelable(true)
			.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// commit writes synchronously, so the flag is stored before the dialog goes
					// away and a restart right after accepting skips the dialog.
					preferences.edit().putBoolean(EULA_ACCEPTED, true).commit();
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			})
			.show();
	}

	private static String readEula(Activity activity) {
		try {
			InputStream in = activity.getAssets().open("EULA");
			// The delimiter \A matches only at the start of input, so next returns the whole
			// stream as one token; an empty file makes hasNext false and gives "".
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String text = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return text;
		} catch (IOException e) {
			Log.e(TAG, "caught: " + e, e);
			return "";
		}
	}
}
