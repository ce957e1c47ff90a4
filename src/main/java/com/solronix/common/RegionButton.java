/*
 * Adds haptic feedback to a standard button: a vibration pattern, read from a layout attribute or
 * set in code, is played each time a touch goes down on it. Every constructor funnels into
 * initialize, which fetches the vibrator service and parses the comma-separated attribute into the
 * pattern array that onTouchEvent later reads.
 */
package com.solronix.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.solronix.finewifiremocon.R;

/**
 * 버튼 터치 시 진동 표현
 */
public class RegionButton extends Button {

    /**
     * Null means no vibration; one element is a single duration in milliseconds, and more are
     * handed to the vibrator as a pattern.
     */
    private long[] _vibrationPattern = null;
    private Vibrator _vibrator;

    public RegionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    public RegionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public RegionButton(Context context) {
        super(context);
        initialize(context, null);
    }

    /**
     * Any exception, such as a NumberFormatException from a value like "30,x", is swallowed here,
     * so the button still works but has no pattern.
     */
    public void initialize(Context context, AttributeSet attrs) {
        try {
            _vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RegionButton);
                try {
                    String patternString = a.getString(0);

                    setVibrationPattern(patternString);
                } finally {
                    a.recycle();
                }
            }
        } catch (Exception e) {}
    }

    private void setVibrationPattern(String vibrationString) {
        // Null or empty text leaves any earlier pattern untouched; "40" becomes {40} and
        // "0,30,20,30" becomes {0,30,20,30}.
        if (vibrationString != null && vibrationString.length() > 0) {
            String [] numbers = vibrationString.split(",");
            long[] pattern = new long[numbers.length];

            for (int i=0; i<pattern.length; i++) {
                pattern[i] = Long.parseLong(numbers[i]);
            }
            _vibrationPattern = pattern;
        }
    }

    public void setVibrationPattern(long[] pattern) {
        _vibrationPattern = pattern;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Vibration fires only on the initial press, not on moves or release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (_vibrationPattern != null) {
                if (_vibrationPattern.length == 1) {
                    _vibrator.vibrate(_vibrationPattern[0]);
                } else if (_vibrationPattern.length > 1) {
                    // play the pattern once, without repeating
                    _vibrator.vibrate(_vibrationPattern, -1);
                }
            }
        }

        // True is returned for every event, so this view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
