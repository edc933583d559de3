/*
 * Exercises the secondary screens: settings, help, the purchase screen and the dictation activity.
 * The open helper clicks a main-screen button, checks which activity the click started, and builds
 * that activity from the same intent. The settings test then restarts the main activity with
 * cleared statics, to show that the choices come back from the preferences.
 */
package com.zalritro.monkeymessagetrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

public class ScreensTest extends AppTest {

	/**
	 * The screen is built from the very intent the click produced, so any extras the main screen
	 * put in it reach the new activity.
	 */
	private <T extends Activity> T open(Class<T> screen, int button) {
		main.findViewById(button).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void settingsAreStoredTakeEffectAndLoadAtTheNextStart() {
		start();
		SettingsActivity settings = open(SettingsActivity.class, R.id.settingsButton);
		CheckBox display = (CheckBox) settings.findViewById(R.id.displayCheckbox);
		CheckBox reply = (CheckBox) settings.findViewById(R.id.replyCheckbox);
		assertEquals(false, display.isChecked());
		assertEquals(true, reply.isChecked());
		// Clicking a checkbox updates the static flag on TTSMainActivity immediately, not only
		// when the main screen restarts.
		display.performClick();
		reply.performClick();
		assertTrue(TTSMainActivity.isDisplayIncoming);
		assertEquals(false, TTSMainActivity.isReply);

		Spinner voices = (Spinner) settings.findViewById(R.id.voiceSpinner);
		assertEquals("US Female", voices.getSelectedItem());
		// The listener is called directly with position and id 36 and no view; that entry stores
		// the voice code eurgermanmale and sets the engine's language to German.
		voices.getOnItemSelectedListener().onItemSelected(voices, null, 36, 36);
		assertEquals("eurgermanmale", prefs().getString(TTSMainActivity.VOICE_TYPE, null));
		assertEquals("de", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().getLanguage());

		// The statics and the engine are reset so the restart has to reload them from the
		// preferences and build a new engine; leftover values could not make the assertions below
		// pass.
		TTSMainActivity.isDisplayIncoming = false;
		TTSMainActivity.isReply = true;
		TTSMainActivity.synthesis = null;
		start();
		assertTrue(TTSMainActivity.isDisplayIncoming);
		assertEquals(false, TTSMainActivity.isReply);
		assertEquals("de", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage().getLanguage());
	}

	@Test
	public void helpShowsTheHelpTexts() {
		start();
		HelpActivity help = open(HelpActivity.class, R.id.infoButton);
		// Phone.texts gathers the text shown on the help page, so each expected string must appear
		// there exactly.
		List<String> page = Phone.texts(help.getWindow().getDecorView());
		for (int id : new int[] { R.string.helpText1, R.string.helpText4, R.string.helpText7 }) {
			assertTrue(page.contains(help.getString(id)));
		}
	}

	@Test
	public void proScreenOkOpensTheStoreListingAndCancelCloses() {
		GetProVersionActivity pro = Robolectric.buildActivity(GetProVersionActivity.class).setup().get();
		pro.findViewById(R.id.okButton).performClick();
		Intent store = shadowOf(pro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// OK opens an ACTION_VIEW intent with a market: URI and then finishes; Cancel just
		// finishes.
		assertEquals("market", store.getData().getScheme());
		assertTrue(pro.isFinishing());

		pro = Robolectric.buildActivity(GetProVersionActivity.class).setup().get();
		pro.findViewById(R.id.cancelButton).performClick();
		assertTrue(pro.isFinishing());
	}

	@Test
	public void dictationScreenRecordsOnceAndSpeaksTheResultBack() {
		start();
		Robolectric.buildActivity(SpeechActivity.class).setup();
		Phone.idle();
		assertEquals("speak now", lastSpoken());
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
				recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello")));
		// The results bundle holds a single recognised string; the activity speaks it back after
		// "you said, ".
		recognizer.triggerOnResults(results);
		Phone.idle();
		assertEquals("you said, hello", lastSpoken());
	}
}
