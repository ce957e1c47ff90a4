/*
 * Shows a RotateBitmap through an image matrix built from two parts: baseMatrix fits the rotated
 * bitmap inside the view, centred and enlarged at most threefold, and suppMatrix holds the
 * translation layered on top. Each display change recomputes or edits one of them and then calls
 * applyMatrix, which pushes their product to the view. Fitting needs the view size, so a bitmap
 * set before the first layout is kept in a one-shot runnable that onLayout replays. Replaced
 * bitmaps go to the optional Recycler.
 */
package com.solronix.finewifiremocon.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * RotateBitmap 을 행렬로 맞춰 보여주는 ImageView. baseMatrix 는 화면 맞춤(최대 3배), suppMatrix 는 이동.
 */
public abstract class ImageViewTouchBase extends ImageView {
    public interface Recycler {
        void recycle(Bitmap b);
    }

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    protected RotateBitmap bitmapDisplayed = new RotateBitmap(null, 0);
    private Runnable onLayoutRunnable;
    private Recycler recycler;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required, otherwise the view ignores the matrix passed to
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(Recycler recycler) {
        this.recycler = recycler;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The pending job is cleared before it runs, so a replay that defers again can store a new
        // one; with no job, each layout refits baseMatrix and keeps suppMatrix.
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        } else if (bitmapDisplayed.getBitmap() != null) {
            getProperBaseMatrix(bitmapDisplayed, baseMatrix, true);
            applyMatrix();
        }
    }

    public void clear() {
        setDisplayed(new RotateBitmap(null, 0));
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageRotateBitmapResetBase(new RotateBitmap(bitmap, 0), resetSupp);
    }

    public void setImageRotateBitmapResetBase(final RotateBitmap bitmap, final boolean resetSupp) {
        // 아직 레이아웃 전이면 크기를 알 수 없으므로 onLayout 까지 미룬다.
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                public void run() {
                    setImageRotateBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }
        getProperBaseMatrix(bitmap, baseMatrix, true);
        setDisplayed(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        applyMatrix();
    }

    /**
     * The view switches to the new bitmap before the old one is recycled, so it never draws a
     * recycled bitmap; setting the same bitmap again skips recycling.
     */
    private void setDisplayed(RotateBitmap rb) {
        Bitmap old = bitmapDisplayed.getBitmap();
        super.setImageBitmap(rb.getBitmap());
        bitmapDisplayed = rb;
        if (old != null && old != rb.getBitmap() && recycler != null) {
            recycler.recycle(old);
        }
    }

    protected void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
    }

    public void center(boolean horizontal, boolean vertical) {
        Bitmap b = bitmapDisplayed.getBitmap();
        if (b == null) return;
        RectF rect = new RectF(0, 0, b.getWidth(), b.getHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /**
     * Example: content 200 wide in a 300 view starting at 10 gives (300-200)/2-10 = 40, so it
     * spans 50..250; wider content is only shifted to close an edge gap.
     */
    private static float centerDelta(float start, float end, int size) {
        if (end - start < size) return (size - (end - start)) / 2F - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix, boolean includeRotation) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        if (w == 0 || h == 0) return;
        // Example: a 100x50 bitmap in a 600x600 view gives min(6, 12) = 6, capped to 3, then
        // translation (150, 225) centres the 300x150 result; a missing bitmap has size 0 and
        // leaves the identity.
        float scale = Math.min(Math.min(getWidth() / w, getHeight() / h), 3F);
        if (includeRotation) {
            matrix.postConcat(bitmap.getRotateMatrix());
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - w * scale) / 2F, (getHeight() - h * scale) / 2F);
    }

    protected Matrix getImageViewMatrix() {
        // suppMatrix is applied after the base, so its moves are in view pixels.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        return m;
    }

    /** 회전된 이미지 좌표를 화면 좌표로 옮기는 행렬 (크롭 박스용). */
    public Matrix getUnrotatedMatrix() {
        Matrix m = new Matrix();
        // Scale and centring still use the rotated width and height; only the rotation step is
        // left out.
        getProperBaseMatrix(bitmapDisplayed, m, false);
        m.postConcat(suppMatrix);
        return m;
    }
}
