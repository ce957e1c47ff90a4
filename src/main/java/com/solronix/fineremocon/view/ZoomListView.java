/*
 * Zooms the list's drawing between 1x and 3x with a pinch, and pans horizontally with one finger
 * while zoomed; vertical movement stays normal list scrolling. The scale callback, touch handling
 * and dispatchDraw all share mScale, mPosX and mPosY. Drawing applies translate then scale, and
 * each touch is mapped back through the inverse before the ListView sees it.
 */
package com.solronix.fineremocon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

/**
 * 두 손가락으로 확대(1~3배)하는 리스트. 확대 중에는 한 손가락으로 좌우를 옮기고, 위아래는 리스트 스크롤.
 */
public class ZoomListView extends ListView {
	private static final float MAX_SCALE = 3f;
	private ScaleGestureDetector mScaleDetector;
	private float mScale = 1f;
	private float mPosX, mPosY, mLastX;

	public ZoomListView(Context context) {
		this(context, null);
	}

	public ZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
				// 손가락 사이 지점이 제자리에 있도록 옮긴다
				mPosX = detector.getFocusX() - (detector.getFocusX() - mPosX) * scale / mScale;
				mPosY = detector.getFocusY() - (detector.getFocusY() - mPosY) * scale / mScale;
				mScale = scale;
				clampAndInvalidate();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && mScale > 1f) {
			mPosX += ev.getX() - mLastX;
			clampAndInvalidate();
		}
		mLastX = ev.getX();
		// 확대·이동된 화면 좌표를 리스트 내용 좌표로 되돌린다
		Matrix inverse = new Matrix();
		inverse.setTranslate(-mPosX, -mPosY);
		// Screen = pos + scale * content, so content = (screen - pos) / scale. That means
		// translate first, then scale.
		inverse.postScale(1f / mScale, 1f / mScale);
		MotionEvent mapped = MotionEvent.obtain(ev);
		mapped.transform(inverse);
		// While a pinch is in progress the list gets no events, so it does not scroll during
		// zooming.
		boolean handled = mScaleDetector.isInProgress() || super.onTouchEvent(mapped);
		mapped.recycle();
		return handled;
	}

	private void clampAndInvalidate() {
		// Keeps the content covering the view; a width of 400 at scale 2 allows mPosX from -400 to
		// 0.
		mPosX = Math.max(getWidth() * (1 - mScale), Math.min(mPosX, 0));
		mPosY = Math.max(getHeight() * (1 - mScale), Math.min(mPosY, 0));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(mPosX, mPosY);
		canvas.scale(mScale, mScale);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
