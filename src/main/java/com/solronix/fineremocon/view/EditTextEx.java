/*
 * Extends EditText with two optional callbacks: one that can intercept keys before the input
 * method sees them, and one that is told of each text change. Each callback is held in a single
 * field, so registering again replaces the previous listener, and null turns it off.
 */
package com.solronix.fineremocon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextEx extends EditText 
{
	/**
	 * Key Listener
	 *
	 */
	public interface OnKeyPreImeListener
	{
		public boolean onKeyPreIme(int keyCode, KeyEvent event);
	}
	
	/**
	 * Text changed Listener
	 *
	 */
	public interface OnTextChangeListener
	{
		public void onTextChanged(CharSequence s, int start, int before, int count);
	}
	
	private OnKeyPreImeListener _keyPreImeListener = null;
	private OnTextChangeListener _textChangeListener = null;
	
	/**
	 * constructor
	 */
	public EditTextEx(Context context) {
		super(context);
	}

	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Key Listener register
	 */
	public void setOnKeyPreImeListener(OnKeyPreImeListener l)
	{
		_keyPreImeListener = l;
	}
	
	/**
	 * Text Changed Listener
	 */
	public void setOnTextChangeListener(OnTextChangeListener l)
	{
		_textChangeListener = l;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#onKeyPreIme(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// When a listener is set, its return value is returned as is and TextView's own handling
		// is skipped, so the listener alone decides whether the event is consumed.
		if (_keyPreImeListener != null) {
			return _keyPreImeListener.onKeyPreIme(keyCode, event);
		}
		
		return super.onKeyPreIme(keyCode, event);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// The listener is called before the superclass handles the change.
		if (_textChangeListener != null)
		{
			_textChangeListener.onTextChanged(text, start, lengthBefore, lengthAfter);
		}
		
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}
	
	
}
