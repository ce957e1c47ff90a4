/*
 * Subclass of RemoconView adding no behaviour; each constructor just delegates to the parent
 * constructor.
 */
package com.solronix.fineremocon.view;

import android.content.Context;
import android.util.AttributeSet;

public class RemoconViewForWXGA extends RemoconView {
	public RemoconViewForWXGA(Context context) {
		super(context);
	}

	public RemoconViewForWXGA(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
