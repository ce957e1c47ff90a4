/*
 * Subclass of RemoconView with no behaviour of its own; both constructors simply delegate to the
 * parent.
 */
package com.solronix.fineremocon.view;

import android.content.Context;
import android.util.AttributeSet;

public class RemoconViewForWVGA extends RemoconView
{
    public RemoconViewForWVGA(Context context)
    {
        super(context);
    }
    
    public RemoconViewForWVGA(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    }
}
