/*
 * Lets the user view and change message-reading preferences kept as static fields of
 * TTSMainActivity. onCreate seeds six checkboxes from those fields, and each click writes the new
 * value both to the static field and to TTSMainActivity.editor, committing at once so the
 * in-memory flags and stored preferences stay in step. The voice spinner shows displayVoices but
 * stores the entry of voices at the same position, and also passes the choice to
 * TTSMainActivity.synthesis. TTSMainActivity's editor, settings and synthesis are used without
 * null checks, so they must exist before this activity is created.
 */
package com.zalritro.monkeymessagetrial;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends Activity {

	private static String TAG = "SettingsActivity";

	private Spinner speedSpinner, voiceSpinner, timeoutSpinner;

	/**
	 * The lists voices and displayVoices are parallel: both hold 42 entries, and the spinner
	 * position taken from displayVoices is used to index voices. Any entry added, removed or moved
	 * in one must be matched at the same index in the other. For example, position 1 shows "US
	 * Female" and stores "usenglishfemale".
	 */
	protected List<String> speeds = Arrays.asList("Fastest","Fast","Normal","Slow","Slowest"), 
											   voices = Arrays.asList("usenglishmale",
														"usenglishfemale",
														"ukenglishfemale",
														"ukenglishmale",
														"auenglishfemale",
														"usspanishfemale",
														"usspanishmale",
														"chchinesefemale",
														"chchinesemale",
														"hkchinesefemale",
														"twchinesefemale",
														"jpjapanesefemale",
														"jpjapanesemale",
														"krkoreanfemale",
														"krkoreanmale",
														"caenglishfemale",
														"huhungarianfemale",
														"brportuguesefemale",
														"eurportuguesemale",
														"eurspanishfemale",
														"eurspanishmale",
														"eurcatalanfemale",
														"eurczechfemale",
														"eurdanishfemale",
														"eurfinnishfemale",
														"eurfrenchfemale",
														"eurfrenchmale",
														"eurnorwegianfemale",
														"eurdutchfemale",
														"eurdutchmale",
														"eurpolishfemale",
														"euritalianfemale",
														"euritalianmale",
														"eurturkishfemale",
														"eurturkishmale",
														"eurgermanfemale",
														"eurgermanmale",
														"rurussianfemale",
														"rurussianmale",
														"swswedishfemale",
														"cafrenchfemale",
														"cafrenchmale"),
			 displayVoices = Arrays.asList("US Male",
	 														  "US Female",
														"UK Female",
														"UK Male",
														"Australian Female",
														"Spanish Female",
														"Spanish Male",
														"Chinese Female",
														"Chinese Male",
														"HK Chinese Female",
														"Taiwan Female",
														"Japan Female",
														"Japan Male",
														"Korea Female",
														"Korea Male",
														"Canadian Female",
														"Hungarian Female",
														"Portuguese Female",
														"Portuguese Male",
														"Spanish Female",
														"Spanish Male",
														"Catalan Female",
														"Czech Female",
														"Danish Female",
														"Finnish Female",
														"French Female",
														"French Male",
														"Norwegian Female",
														"Dutch Female",
														"Dutch Male",
														"Polish Female",
														"Italian Female",
														"Italian Male",
														"Turkish Female",
														"Turkish Male",
														"German Female",
														"German  Male",
														"Russian Female",
														"Russian Male",
														"Swedish Female",
														"French Canadian Female",
														"French Canadian Male"), 
			timeoutPeriods = Arrays.asList("Never","5 minutes","30 minutes","1 hour");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those calls find no views.
		setContentView(R.layout.settings);

		// Each checkbox below follows one pattern: its starting state is copied from a static flag
		// in TTSMainActivity, and its click handler mirrors isChecked() into that flag and into
		// the preference key of the same meaning, then commits.
		final CheckBox speechOnButton = (CheckBox)findViewById(R.id.confirmCheckbox);
		if ( TTSMainActivity.isConfirm == true) {
			speechOnButton.setChecked(true);
		} else {
			speechOnButton.setChecked(false);
		}
		// The checkbox is final so the anonymous listener can read it; by the time onClick runs
		// the click has already toggled the box, so isChecked() gives the new state.
		speechOnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d(TAG,"<onClick> got click in confirm speak button");
				if ( speechOnButton.isChecked() ) {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.CONFIRM_SPEAKING, true);
					TTSMainActivity.isConfirm = true;
				} else {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.CONFIRM_SPEAKING, false);
					TTSMainActivity.isConfirm = false;
				}
				// The static flag is changed before the commit, so other code reading
				// TTSMainActivity sees the new value even if the write to storage does not
				// succeed, since the result of commit is not checked.
				TTSMainActivity.editor.commit();				
			}
		});

		final CheckBox replyButton = (CheckBox)findViewById(R.id.replyCheckbox);
		if ( TTSMainActivity.isReply == true) {
			replyButton.setChecked(true);
		} else {
			replyButton.setChecked(false);
		}
		replyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d(TAG,"<onClick> got click in reply button");
				if ( replyButton.isChecked() ) {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.REPLY, true);
					TTSMainActivity.isReply = true;
				} else {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.REPLY, false);
					TTSMainActivity.isReply = false;
				}
				TTSMainActivity.editor.commit();				
			}
		});

		final CheckBox confirmReplyButton = (CheckBox)findViewById(R.id.confirmReplyCheckbox);
		if ( TTSMainActivity.isConfirmReply == true) {
			confirmReplyButton.setChecked(true);
		} else {
			confirmReplyButton.setChecked(false);
		}
		confirmReplyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d(TAG,"<onClick> got click in confirm reply button");
				if ( confirmReplyButton.isChecked() ) {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.CONFIRM_REPLY, true);
					TTSMainActivity.isConfirmReply = true;
				} else {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.CONFIRM_REPLY, false);
					TTSMainActivity.isConfirmReply = false;
				}
				TTSMainActivity.editor.commit();				
			}
		});

		final CheckBox playSenderButton = (CheckBox)findViewById(R.id.playSenderCheckbox);
		if ( TTSMainActivity.isPlaySender == true) {
			playSenderButton.setChecked(true);
		} else {
			playSenderButton.setChecked(false);
		}
		playSenderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d(TAG,"<onClick> got click in play sender button");
				if ( playSenderButton.isChecked() ) {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.PLAY_SENDER, true);
					TTSMainActivity.isPlaySender = true;
				} else {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.PLAY_SENDER, false);
					TTSMainActivity.isPlaySender = false;
				}
				TTSMainActivity.editor.commit();				
			}
		});

		final CheckBox displayButton = (CheckBox)findViewById(R.id.displayCheckbox);
		if ( TTSMainActivity.isDisplayIncoming == true) {
			displayButton.setChecked(true);
		} else {
			displayButton.setChecked(false);
		}
		displayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d(TAG,"<onClick> got click in display incoming button");
				if ( displayButton.isChecked() ) {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.DISPLAY_INCOMING, true);
					TTSMainActivity.isDisplayIncoming = true;
				} else {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.DISPLAY_INCOMING, false);
					TTSMainActivity.isDisplayIncoming = false;
				}
				TTSMainActivity.editor.commit();				
			}
		});
	
		final CheckBox soundButton = (CheckBox)findViewById(R.id.soundCheckbox);
		if ( TTSMainActivity.isPlayDefault == true) {
			soundButton.setChecked(true);
		} else {
			soundButton.setChecked(false);
		}
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.d(TAG,"<onClick> got click in sound button");
				if ( soundButton.isChecked() ) {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.DEFAULT_SOUND, true);
					TTSMainActivity.isPlayDefault = true;
				} else {
					TTSMainActivity.editor.putBoolean(TTSMainActivity.DEFAULT_SOUND, false);
					TTSMainActivity.isPlayDefault = false;
				}
				TTSMainActivity.editor.commit();				
			}
		});


		setupVoiceSpinner();

	}

	//voice
	private void setupVoiceSpinner() {	
		// Builds the voice picker from displayVoices, preselects the stored voice and saves each
		// new pick.
		voiceSpinner = (Spinner) findViewById(R.id.voiceSpinner);
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, displayVoices);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		voiceSpinner.setAdapter(dataAdapter);

		// preselect the stored voice, falling back to the first entry
		int selectedPosition = 0;
		// Finds the index of the stored voice, reading usenglishfemale when nothing is stored; if
		// the stored name is not in voices, position 0 (US Male) stays selected. Example: a stored
		// eurdutchmale matches at index 29, which shows Dutch Male.
		for ( int i = 0 ; i < voices.size() ; i++) {	
			String voice = TTSMainActivity.settings.getString(TTSMainActivity.VOICE_TYPE, "usenglishfemale");
			if ( voices.get(i).equals(voice) ) {
				selectedPosition = i;
			}			
		}
		voiceSpinner.setSelection(selectedPosition);

		// Spinner item selection Listener  
		voiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				// pos is a position in displayVoices and is used on voices to get the voice name,
				// which goes to the synthesizer right away and is saved under VOICE_TYPE so the
				// next setupVoiceSpinner preselects it.
				TTSMainActivity.synthesis.setVoiceType(voices.get(pos));
				TTSMainActivity.editor.putString(TTSMainActivity.VOICE_TYPE, voices.get(pos));
				Log.d(TAG,"voice selected: " + voices.get(pos));
				TTSMainActivity.editor.commit();				

			}

			// With nothing selected, the current voice and the stored preference are left as they
			// are.
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();		
		// Commits any edits still pending on the shared editor when the activity leaves the
		// screen; the click handlers already commit, so this also covers edits put on that editor
		// elsewhere and not yet committed.
		TTSMainActivity.editor.commit();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The same commit runs on pause, which the platform calls before onStop.
		TTSMainActivity.editor.commit();
	}
}
