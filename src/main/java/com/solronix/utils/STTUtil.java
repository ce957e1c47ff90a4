/*
 * Runs one speech recognition session at a time, tracked by the static instance field. startListen
 * tears down any current session, starts a recognizer, optionally shows a popup whose image
 * follows the input level, and arms a two-second guard against early no-match errors. The static
 * SpeechListener sends every event to whichever session is current at that moment. A result hides
 * the popup; an error shows a retry state and ends the session a second later. A separate recorder
 * pair reads microphone amplitude, smoothed by an exponential moving average.
 */
package com.solronix.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solronix.fineremocon.view.CustomPopup;
import com.solronix.finewifiremocon.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

public class STTUtil {
	public static final String TAG = STTUtil.class.getSimpleName();

	private SpeechListener sListener;
	private boolean showDlg;
	private Context context;
	private ImageView imgVoice;

	public CustomPopup popup;

	private SpeechRecognizer sr;
	private Intent intent;
	private Timer timer;
	private Locale locale;

	private STTListener sttListener;

	MediaRecorder mRecorder;

	/**
	 * The current session. Delayed tasks and the dismiss listener compare it with the session they
	 * captured, so they only act while that session is still current.
	 */
	private static STTUtil instance;

	private STTUtil() {
	}

	/**
	 * Ends this session while it is still the current one, so a late call from an earlier
	 * session leaves a newer one running. It also resets the NO_MATCH gate.
	 */
	public void destroy() {
		if (instance == this) {
			instance.sr.cancel();
			instance.sr.destroy();
			noMatchReportable = false;
			instance = null;
		}
	}

	public static STTUtil startListen(Context context, boolean showDlg,
			final Locale locale, STTListener sttListener) {
		if (instance != null) {
			STTUtil old = instance;
			// instance is cleared before the old popup is hidden, so the old dismiss listener sees
			// that its session is no longer current and skips destroy.
			instance = null;
			if (old.popup != null)
				old.popup.hideDialog();
			old.sr.cancel();
			old.sr.destroy();
		}

		instance = new STTUtil();
		// Captured as final so the delayed task and the dismiss listener below can tell whether a
		// newer session has replaced this one.
		final STTUtil session = instance;
		instance.sttListener = sttListener;

		instance.locale = locale;

		instance.sListener = new SpeechListener();
		instance.sr = SpeechRecognizer.createSpeechRecognizer(context);
		instance.sr.setRecognitionListener(instance.sListener);
		instance.showDlg = showDlg;
		instance.context = context;
		instance.intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		instance.intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Locale.toString gives a tag such as "ko_KR" for Locale.KOREA.
		instance.intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toString());
		// Up to 5 candidates are requested, but onResults forwards only the first.
		instance.intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		instance.intent.putExtra("calling_package", context.getPackageName());
		instance.intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT",
				"audio/AMR");
		instance.intent.putExtra("android.speech.extra.GET_AUDIO", true);
		instance.sr.startListening(instance.intent);

		if (instance.showDlg) {
			// A new session never has a popup yet, so this branch runs whenever showDlg is true.
			if (instance.popup == null) {
				instance.popup = new CustomPopup(instance.context);
				instance.popup
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (instance == session)
									instance.destroy();
							}
						});
				instance.popup.build(R.layout.popup_stt,
						null, null).show();

				// imgVoice is only set when the popup is shown; onRmsChanged returns early without
				// it.
				instance.imgVoice = (ImageView) instance.popup
						.getDialogView().findViewById(R.id.imgVoice);
			}
		}
		// noMatchReportable stays false for 2000 ms after start. ERROR_NO_MATCH reports in that window are
		// ignored.
		noMatchReportable = false;
		// new Handler() binds to the calling thread's Looper, so startListen has to run on a
		// thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (instance == session)
					noMatchReportable = true;
			}
		}, 2000);

		return instance;
	}

	// ///////////// Speech Listener ////////////////////////

	public static boolean noMatchReportable = false;

	/**
	 * Static, so events go to the current instance, not to the session that created this listener.
	 */
	public static class SpeechListener implements RecognitionListener {

		@Override
		public void onBeginningOfSpeech() {
			if (instance != null && instance.sttListener != null)
				instance.sttListener.onBeginningOfSpeech();
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			if (buffer.length > 0) {
				Log.w(TAG, "buff received!!");
			}
			if (instance != null && instance.sttListener != null)
				instance.sttListener.onBufferReceived(buffer);

		}

		@Override
		public void onEndOfSpeech() {
			if (instance != null && instance.sttListener != null)
				instance.sttListener.onEndOfSpeech();
		}

		@Override
		public void onError(int error) {
			// A no-match inside the guard window is dropped completely: it is not forwarded and
			// the popup is not changed.
			if (error == SpeechRecognizer.ERROR_NO_MATCH
					&& noMatchReportable == false) {
				return;
			}
			if (instance != null && instance.sttListener != null)
				instance.sttListener.onError(error);

			// With a popup showing, the title becomes a failure message, the subtitle is hidden
			// and the retry image is shown; after 1000 ms the popup is hidden and the session
			// ended.
			if (instance.popup != null) {
				((TextView) instance.popup
						.getDialogView()
						.findViewById(R.id.textTitle))
						.setText(
								"목적지 인식에 실패 하였습니다.");
				instance.popup
						.getDialogView()
						.findViewById(R.id.textSub)
						.setVisibility(View.INVISIBLE);
				instance.imgVoice.setImageResource(R.drawable.voice_retry);
				// Captured so the delayed task does nothing if a new session started within that
				// second.
				final STTUtil session = instance;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (instance == session && session.popup != null)
							session.popup.hideDialog();
						if (instance == session)
							session.destroy();
					}
				}, 1000);
			}
		}

		@Override
		public void onEvent(int eventType, Bundle params) {

		}

		@Override
		public void onPartialResults(Bundle partialResults) {

		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		// This function receives an array of Strings with the possible matches.
		@Override
		public void onResults(Bundle results) {
			if (instance != null && instance.sttListener != null) {
				ArrayList<String> data = results
						.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				instance.sttListener.onResult(data.get(0));
			}
			// Only the popup is cleared here; the recognizer stays with the session until destroy
			// or the next startListen.
			if (instance.popup != null) {
				instance.popup.hideDialog();
				instance.popup = null;
			}
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			// returns RMS dB values
			// RMSdB는 "Root mean square"로, dB 단위로 표시 합니다. 실제 음성도가 아닙니다.
			// 현재 음성 인식시의 음성 입력 세기를 나타냅니다.
			if (instance.imgVoice == null)
				return;
			// At or below 0 dB shows voice_01, at or above 10 shows voice_03, and anything
			// between, such as 4.5, shows voice_02.
			if (rmsdB <= 0)
				instance.imgVoice.setImageResource(R.drawable.voice_01);
			else if (rmsdB >= 10)
				instance.imgVoice.setImageResource(R.drawable.voice_03);
			else
				instance.imgVoice.setImageResource(R.drawable.voice_02);
		}
	}

	/**
	 * Starts a microphone recorder that only provides amplitude readings. Nothing is kept. It is
	 * created only once while held. A failed prepare is logged and the recorder is released.
	 */
	public void startRecorder() {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile("/dev/null");
			try {
				mRecorder.prepare();
			} catch (IOException e) {
				Log.e("[Monkey]", "IOException: " + Log.getStackTraceString(e));
				mRecorder.release();
				mRecorder = null;
				return;
			} catch (SecurityException e) {
				Log.e("[Monkey]", "SecurityException: " + Log.getStackTraceString(e));
				mRecorder.release();
				mRecorder = null;
				return;
			}

			// If start fails, the prepared recorder is kept; stopRecorder later catches the failed
			// stop and still releases it.
			try {
				mRecorder.start();
			} catch (SecurityException e) {
				Log.e("[Monkey]", "SecurityException: " + Log.getStackTraceString(e));
			}

		}
	}

	private static final double EMA_FILTER = 0.6;

	/**
	 * Static, so the smoothed value is shared by every instance and carries over when the recorder
	 * is restarted.
	 */
	private static float mEMA = 0.0f;

	/**
	 * Each reading becomes 0.6 × new amplitude + 0.4 × the previous value. From 0, two readings of
	 * 1000 give 600 and then 840. Returns 0 without a recorder and leaves the stored value
	 * untouched.
	 */
	private float getAmpEMA() {
		if (mRecorder != null) {
			// getMaxAmplitude reports the peak since the previous call, so each reading covers the
			// time since the last one.
			double amp = mRecorder.getMaxAmplitude();
			mEMA = (float) (EMA_FILTER * amp + (1.0 - EMA_FILTER)
					* mEMA);
			return mEMA;
		}
		return 0;
	}

	/**
	 * stop can throw, for example when the recorder never started. The exception is caught so
	 * release and the reset to null still run.
	 */
	public void stopRecorder() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				Log.e("[Monkey]", "RuntimeException: " + Log.getStackTraceString(e));
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

}
