/*
 * Robolectric tests for the voice recognition activity. Each start creates a speech recognizer
 * whose request and callbacks are driven through ShadowSpeechRecognizer, and the main looper is
 * idled by hand so posted work runs. The tests check that only the first recognized phrase goes
 * back to the caller. They also check that a second start closes the first one's popup and
 * activity without destroying its own recognizer, and how a no-match error is handled over time.
 */
package com.solronix.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.solronix.finewifiremocon.R;
import com.solronix.finewifiremocon.VoiceRecoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class STTUtilTest {
	VoiceRecoActivity start() {
		// Each test starts the activity with an api_key of "k" and takes it through setup to the
		// resumed state.
		return Robolectric.buildActivity(VoiceRecoActivity.class, new Intent().putExtra("api_key", "k")).setup().get();
	}

	@Test
	public void recognizedPhraseGoesBackToTheCaller() {
		VoiceRecoActivity a = start();
		ShadowSpeechRecognizer sr = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		Intent req = sr.getLastRecognizerIntent();
		// The request must ask for Korean and at most 5 results.
		assertEquals("ko", req.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals(5, req.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		Bundle b = new Bundle();
		// Two candidates are delivered, but the result list must hold only the first, "강남 역".
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("강남 역", "강남")));
		sr.triggerOnResults(b);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(Arrays.asList("강남 역"), shadowOf(a).getResultIntent().getStringArrayListExtra(VoiceRecoActivity.EXTRA_KEY_RESULT_ARRAY));
	}

	@Test
	public void secondStartClosesTheFirstAndKeepsItsOwnSession() {
		VoiceRecoActivity first = start();
		// The first start's popup is captured here, before the second start's dialog becomes the
		// latest.
		Dialog popup = ShadowDialog.getLatestDialog();
		VoiceRecoActivity second = start();
		ShadowSpeechRecognizer sr = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		assertTrue(first.isFinishing());
		// The latest recognizer belongs to the second start, so it must survive the first closing,
		// and its result must reach the second activity.
		assertFalse(sr.isDestroyed());
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("강남 역")));
		sr.triggerOnResults(b);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("강남 역"), shadowOf(second).getResultIntent().getStringArrayListExtra(VoiceRecoActivity.EXTRA_KEY_RESULT_ARRAY));
	}

	@Test
	public void noMatchIsIgnoredForTwoSecondsThenReportedAndClosed() {
		VoiceRecoActivity a = start();
		ShadowSpeechRecognizer sr = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.textTitle);
		String asked = title.getText().toString();
		// The first no-match at 0 ms must leave the title and the activity unchanged at 1500 ms.
		sr.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(asked, title.getText().toString());
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// A second no-match at 2100 ms, past the two-second window, must show the failure text.
		sr.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertEquals("목적지 인식에 실패 하였습니다.", title.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// 1000 ms later the activity must be finishing, with its recognizer destroyed and no
		// result set.
		assertTrue(a.isFinishing());
		assertTrue(sr.isDestroyed());
		assertNull(shadowOf(a).getResultIntent());
	}
}
