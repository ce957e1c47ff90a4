package com.solronix.fineremocon.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class FormatTextView extends TextView {
	
	// 기본 포맷
	private String format = getText().toString();

	public FormatTextView(Context context) {
		this(context, null);
	}

	public FormatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 지정된 포맷으로 문자열을 표시한다.
	 * @param arg 포맷에 바인딩할 데이타 
	 */
	public void setTextArg(Object... arg)
	{
		// 기본포맷이 없으면 다시 가져옴
		if (format.isEmpty()) format = getText().toString();
		
		// Locale.KOREA fixes number formatting regardless of the device locale.
		setText(String.format(Locale.KOREA, format, arg));
	}
	
	/**
	 * 지정된 포맷으로 문자열을 표시한다.
	 * @param arg 포맷에 바인딩할 데이타 
	 */
	public void format(String format, Object... arg)
	{
		setText(String.format(Locale.KOREA, format, arg));
	}
	
	/* (non-Javadoc)
	 * @see android.widget.TextView#setEllipsize(android.text.TextUtils.TruncateAt)
	 */
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		if (where != null)
		switch (where)
		{
			// A marquee only scrolls on a single-line view that is selected.
			case MARQUEE:
				setSingleLine(true);
				setSelected(true);
				break;
			default:
				break;
		}
		
		super.setEllipsize(where);
	}
}
