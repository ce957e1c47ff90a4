/*
 * Draws its image turned by the negative of the last angle given to setDegree, around the view
 * center. It redraws only when the normalized angle changes.
 */
package com.solronix.fineremocon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 기기 방향만큼 이미지를 반대로 돌려 그려서 사용자에게 똑바로 보이게 한다.
 */
public class RotateImageView extends ImageView {
	private int mDegree;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegree(int degree) {
		// 0 ~ 359 로 맞춘다 (540 -> 180)
		degree = ((degree % 360) + 360) % 360;
		if (degree == mDegree) return;
		mDegree = degree;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// A negative angle turns the image counterclockwise; setDegree(90) draws it a quarter turn
		// counterclockwise.
		canvas.rotate(-mDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
