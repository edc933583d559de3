/*
 * Shows the pro layout with two buttons. Both clear TTSMainActivity.isResponse and close this
 * screen; OK first launches an ACTION_VIEW intent for a fixed URI, so whichever app handles that
 * URI opens it.
 */
package com.zalritro.monkeymessagetrial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class GetProVersionActivity extends Activity {
	private static String TAG = "GetProVersion";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro);

		Button cancel = (Button)findViewById(R.id.cancelButton);	
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				// Both buttons reset this shared static flag before finishing, so either exit
				// leaves it false.
				TTSMainActivity.isResponse = false;
				Log.d(TAG, "<onClick> got click in cancel button");
				GetProVersionActivity.this.finish();
			}
		});
			
		Button ok = (Button)findViewById(R.id.okButton);	
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				TTSMainActivity.isResponse = false;
				Log.d(TAG, "<onClick> got click in ok button");
				final String nextUrl = "market://details?id=com.zalritro.messagemonkey&feature=search_result";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(nextUrl));
				// Started before finish so the view intent is sent while this activity is still
				// running.
				GetProVersionActivity.this.startActivity(i);
				GetProVersionActivity.this.finish();
			}
		});
	
	
	}

}
