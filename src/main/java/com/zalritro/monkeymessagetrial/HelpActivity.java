/*
 * Activity that only inflates the help layout; it keeps no state and adds no handlers of its own.
 */
package com.zalritro.monkeymessagetrial;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help page.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
