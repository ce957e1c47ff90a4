/*
 * Relative layout that draws white guide lines across itself in onDraw, vertical lines first and
 * then horizontal ones.
 */
package com.solronix.finewifiremocon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FocusView extends RelativeLayout
{
	/**
	 * Draws white vertical and horizontal guide lines.
	 * @param c, canvas.
	 */
	@Override
	public void onDraw(Canvas c)
	{
		Paint p = new Paint();
		p.setColor(Color.WHITE);

		int width = this.getWidth();
		int height = this.getHeight();
		
		// Integer division happens before the float conversion, so a 100-pixel width gives a first
		// line at 33, not 33.3.
		float w1 = width / 3;
		
		for (int i = 0; i < 3; i++)
		{
			c.drawLine(w1, 0, w1, height, p);
			w1 += w1;
		}

		float h1 = height / 3;
		for (int i = 0; i < 3; i++)
		{
			c.drawLine(0, h1, width, h1, p);
			h1 += h1;
		}
	}

	public FocusView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FocusView(Context context)
	{
		super(context);
	}
}
