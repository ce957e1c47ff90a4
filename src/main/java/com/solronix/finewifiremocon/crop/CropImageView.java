/*
 * Shows an image through ImageViewTouchBase and overlays crop boxes on it. applyMatrix copies the
 * view's unrotated matrix into every box so the boxes track the image. onTouchEvent picks the box
 * under a touch on down and feeds it movement deltas until up or cancel. onDraw paints the boxes
 * after the image.
 */
package com.solronix.finewifiremocon.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * 크롭 박스(HighlightView)를 이미지 위에 그리고, 터치로 박스를 옮기거나 크기를 바꾼다.
 */
public class CropImageView extends ImageViewTouchBase {
    public Context context;
    public ArrayList<HighlightView> highlightViews = new ArrayList<>();
    private HighlightView motionHighlightView;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyMatrix() {
        super.applyMatrix();
        for (HighlightView hv : highlightViews) {
            // Each box keeps its own matrix, so it must be refreshed here whenever the image
            // matrix changes.
            hv.matrix.set(getUnrotatedMatrix());
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first box in list order that reports a hit takes the gesture.
                for (HighlightView hv : highlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        motionEdge = edge;
                        motionHighlightView = hv;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    motionHighlightView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionHighlightView = null;
                break;
        }
        // Updated on every event, including down, so the first move's delta is measured from the
        // touch-down point.
        lastX = event.getX();
        lastY = event.getY();
        // Always consumes the event, so later events of the gesture keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : highlightViews) {
            hv.draw(canvas);
        }
    }

    public void add(HighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }
}
