package com.solronix.finewifiremocon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.solronix.utils.STTListener;
import com.solronix.utils.STTUtil;

import java.util.ArrayList;
import java.util.Locale;

// Stands in for the Kakao speech SDK's voice screen: Android's SpeechRecognizer through STTUtil, so "api_key" is unused.
public class VoiceRecoActivity extends Activity implements STTListener {

	public static final String EXTRA_KEY_RESULT_ARRAY = "EXTRA_KEY_RESULT_ARRAY";

	private STTUtil mSttUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSttUtil = STTUtil.startListen(this, true, Locale.KOREAN, this);
		// 결과, 실패, 뒤로 가기 모두 팝업이 닫히면서 인식을 끝내고 화면을 닫는다.
		mSttUtil.popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mSttUtil.destroy();
				finish();
			}
		});
	}

	@Override
	public void onResult(String str) {
		ArrayList<String> results = new ArrayList<String>();
		results.add(str);
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_KEY_RESULT_ARRAY, results));
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onError(int error) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onBeginningOfSpeech() {
	}
}
