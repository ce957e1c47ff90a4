/*
 * Draws one stroked arc inside a square centered in the padded view area, starting at mStartAngel
 * and covering a percentage of mSweepAngel. The constructor reads the color, stroke width, start,
 * sweep and an initial percentage from XML attributes. setValue animates mCurrentSweep over one
 * second, and onDraw reads that field on each frame, so getCurrentAngle reports where the arc ends
 * at that moment.
 */
package com.solronix.fineremocon.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solronix.finewifiremocon.R;

/**
 * 원형 게이지. mStartAngel 에서 시작해 값(0~100%)만큼 sweepAngel 의 호를 그린다.
 */
public class CustomGauge extends View {

	public interface AnimFinishListener {
		public void onAnimationFinished();
	}

	/**
	 * Read only in onDraw and getCurrentAngle, so a change shows after the next redraw.
	 */
	public float mStartAngel;
	private float mSweepAngel;
	/**
	 * Degrees currently drawn; for example, sweep 360 and value 25 give 90.
	 */
	private float mCurrentSweep;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public CustomGauge(Context context) {
		this(context, null);
	}

	public CustomGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGauge);
		mPaint.setColor(a.getColor(R.styleable.CustomGauge_gaugeStrokeColor, Color.GRAY));
		mPaint.setStrokeWidth(a.getDimension(R.styleable.CustomGauge_gaugeStrokeWidth, 10 * getResources().getDisplayMetrics().density));
		mStartAngel = a.getFloat(R.styleable.CustomGauge_startAngel, 270);
		mSweepAngel = a.getFloat(R.styleable.CustomGauge_sweepAngel, 360);
		mCurrentSweep = mSweepAngel * a.getInt(R.styleable.CustomGauge_gaugeValue, 0) / 100;
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
	}

	/** 호가 끝나는 각도 */
	public float getCurrentAngle() {
		return mStartAngel + mCurrentSweep;
	}

	/** 0 에서 value(%) 까지 호를 늘리고 끝나면 listener 를 부른다 */
	public void setValue(int value, final AnimFinishListener listener) {
		// Always starts from 0, not from the current arc, so each call refills from empty. The
		// value is not clamped.
		ValueAnimator animator = ValueAnimator.ofFloat(0, mSweepAngel * value / 100);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mCurrentSweep = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null)
					listener.onAnimationFinished();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insets by half the stroke so the outer half of the stroke stays inside the view.
		float half = mPaint.getStrokeWidth() / 2;
		mRect.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		// 가운데 정사각형
		float d = (mRect.width() - mRect.height()) / 2;
		// Example: a 200x100 box gives d = 50 and shrinks horizontally to 100x100. A taller box
		// gives d < 0 and shrinks vertically instead.
		if (d > 0) mRect.inset(d, 0);
		else mRect.inset(0, -d);
		canvas.drawArc(mRect, mStartAngel, mCurrentSweep, false, mPaint);
	}
}
