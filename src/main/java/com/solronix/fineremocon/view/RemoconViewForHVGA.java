/*
 * Subclass of RemoconView that adds nothing; both constructors pass straight to the parent, so it
 * behaves identically.
 */
package com.solronix.fineremocon.view;

import android.content.Context;
import android.util.AttributeSet;

public class RemoconViewForHVGA extends RemoconView
{
    public RemoconViewForHVGA(Context context)
    {
        super(context);
    }
    
    public RemoconViewForHVGA(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    }
}
