/*
 * Input field that forwards the back key to a BackPressedListener through the pre-IME key hook of
 * EditTextEx.
 */
package com.solronix.fineremocon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * 키보드가 떠 있어도 뒤로 키를 listener 로 알리는 입력창.
 */
public class Send2NaviEditText extends EditTextEx {

	public interface BackPressedListener {
		public void onBackPressed();
	}

	public Send2NaviEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBackPressedListener(final BackPressedListener l) {
		setOnKeyPreImeListener(new OnKeyPreImeListener() {
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				// Reacts only to key-up, so one press gives one callback.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
					l.onBackPressed();
				// Returning false leaves the key unconsumed, so it continues on to other handlers.
				return false;
			}
		});
	}
}
