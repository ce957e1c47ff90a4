/*
 * Keeps a crop rectangle in image coordinates and a matrix that maps it to view pixels. draw dims
 * the view around the mapped box and outlines it. getHit classifies a touch as edge bits or MOVE.
 * handleMotion converts pixel drags back to image units to move or resize the box, keeping it
 * inside imageRect. setup must run before any of these, since it creates the matrix and
 * rectangles.
 */
package com.solronix.finewifiremocon.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * 크롭 박스. cropRect 는 이미지 좌표이고 matrix 로 화면에 그린다. 밖은 어둡게, 터치로 이동/크기 조절.
 */
public class HighlightView {
    /**
     * Edge values are bit flags that can be OR-ed together; MOVE uses a separate bit.
     */
    static final int GROW_NONE = 0;
    static final int GROW_LEFT_EDGE = 1;
    static final int GROW_RIGHT_EDGE = 2;
    static final int GROW_TOP_EDGE = 4;
    static final int GROW_BOTTOM_EDGE = 8;
    static final int MOVE = 32;
    /**
     * In image units, and applied to both width and height.
     */
    private static final float MIN_SIZE = 25F;

    /**
     * Package-visible so the view can overwrite it when the image matrix changes.
     */
    Matrix matrix;
    private RectF cropRect;
    private RectF imageRect;
    private final View viewContext;
    private final Paint outsidePaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final float density;
    private boolean maintainAspectRatio;
    private float aspectRatio;
    private boolean isFocused;

    public HighlightView(View context) {
        viewContext = context;
        density = context.getResources().getDisplayMetrics().density;
        outsidePaint.setColor(0x7F000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2F * density);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(0xFF33B5E5);
        handlePaint.setColor(0xFF33B5E5);
        handlePaint.setAntiAlias(true);
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        matrix = new Matrix(m);
        this.cropRect = cropRect;
        this.imageRect = new RectF(imageRect);
        this.maintainAspectRatio = maintainAspectRatio;
        // Fixed at setup from the initial box, so later resizes keep these proportions.
        aspectRatio = cropRect.width() / cropRect.height();
    }

    void draw(Canvas canvas) {
        Rect r = computeLayout();
        int w = viewContext.getWidth();
        int h = viewContext.getHeight();
        // Four bands dim everything outside the box. Full-width strips go above and below, and
        // side strips only span from top to bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, w, r.top, outsidePaint);
        canvas.drawRect(0, r.bottom, w, h, outsidePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, outsidePaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, outsidePaint);
        canvas.drawRect(r, outlinePaint);
        if (isFocused) {
            float radius = 8F * density;
            canvas.drawCircle(r.left, r.exactCenterY(), radius, handlePaint);
            canvas.drawCircle(r.right, r.exactCenterY(), radius, handlePaint);
            canvas.drawCircle(r.exactCenterX(), r.top, radius, handlePaint);
            canvas.drawCircle(r.exactCenterX(), r.bottom, radius, handlePaint);
        }
    }

    /** 화면 좌표 (x, y) 가 닿은 변(GROW_*)의 조합, 안쪽이면 MOVE. */
    int getHit(float x, float y) {
        Rect r = computeLayout();
        // Touch tolerance of 20 dp on each side of an edge.
        float slop = 20F * density;
        boolean inY = y >= r.top - slop && y < r.bottom + slop;
        boolean inX = x >= r.left - slop && x < r.right + slop;
        int hit = GROW_NONE;
        // Near a corner two bits are set; for example, left plus top gives 5.
        if (inY && Math.abs(r.left - x) < slop) hit |= GROW_LEFT_EDGE;
        if (inY && Math.abs(r.right - x) < slop) hit |= GROW_RIGHT_EDGE;
        if (inX && Math.abs(r.top - y) < slop) hit |= GROW_TOP_EDGE;
        if (inX && Math.abs(r.bottom - y) < slop) hit |= GROW_BOTTOM_EDGE;
        // Returns MOVE only when no edge is near and the point is inside the box.
        if (hit == GROW_NONE && r.contains((int) x, (int) y)) hit = MOVE;
        return hit;
    }

    /** 화면상의 이동량 (dx, dy) 를 이미지 좌표로 바꿔 이동하거나 키운다. */
    void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        if (r.width() == 0 || r.height() == 0) return;
        // Example: a box 200 units wide shown 400 px wide turns a 10 px drag into 5 units.
        dx *= cropRect.width() / r.width();
        dy *= cropRect.height() / r.height();
        if (edge == MOVE) {
            cropRect.offset(dx, dy);
        } else {
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) dx = 0;
            if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) dy = 0;
            // Left and top edges negate the delta. Dragging the left edge 10 units left gives
            // growBy(10, 0), which widens the box by 10 on each side.
            growBy((edge & GROW_LEFT_EDGE) != 0 ? -dx : dx, (edge & GROW_TOP_EDGE) != 0 ? -dy : dy);
        }
        // Shifts the box back inside the image without resizing it. It first moves right or down
        // if past the left or top, then left or up if past the right or bottom.
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        viewContext.invalidate();
    }

    // 중심을 두고 양쪽으로 키운다. 이미지보다 커지지 않고, MIN_SIZE 보다 작아지지 않는다.
    private void growBy(float dx, float dy) {
        if (maintainAspectRatio) {
            // With a locked ratio, one axis drives the other; ratio 2 and dx 10 give dy 5.
            if (dx != 0) dy = dx / aspectRatio;
            else dx = dy * aspectRatio;
        }
        if (dx > 0 && cropRect.width() + 2 * dx > imageRect.width()) {
            // Example: with image width 300 and box width 280, dx 20 would reach 320, so dx
            // becomes 10.
            dx = (imageRect.width() - cropRect.width()) / 2F;
            if (maintainAspectRatio) dy = dx / aspectRatio;
        }
        if (dy > 0 && cropRect.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - cropRect.height()) / 2F;
            if (maintainAspectRatio) dx = dy * aspectRatio;
        }
        RectF r = new RectF(cropRect);
        r.inset(-dx, -dy);
        // A result below the minimum is discarded, and the box stays as it was.
        if (r.width() >= MIN_SIZE && r.height() >= MIN_SIZE) {
            cropRect.set(r);
        }
    }

    private Rect computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    public Rect getScaledCropRect(float scale) {
        // Casts truncate: left 10.7 at scale 2 becomes 21.
        return new Rect((int) (cropRect.left * scale), (int) (cropRect.top * scale),
                (int) (cropRect.right * scale), (int) (cropRect.bottom * scale));
    }

    public void setFocus(boolean f) {
        isFocused = f;
    }
}
