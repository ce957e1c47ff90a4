/*
 * Pairs a bitmap with a rotation in degrees reduced modulo 360, and reports width and height as
 * they look after rotating, swapped for odd multiples of 90. getRotateMatrix maps the raw bitmap
 * into that rotated box.
 */
package com.solronix.finewifiremocon.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 비트맵과 EXIF 회전값. 폭/높이는 회전을 반영한다.
 */
public class RotateBitmap {
    private Bitmap bitmap;
    private final int rotation;

    public RotateBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            // Centre to origin, rotate, then move to the rotated box's centre; a 400x300 bitmap at
            // 90 degrees is finally translated by (150, 200).
            matrix.preTranslate(-bitmap.getWidth() / 2F, -bitmap.getHeight() / 2F);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2F, getHeight() / 2F);
        }
        return matrix;
    }

    private boolean isOrientationChanged() {
        return (rotation / 90) % 2 != 0;
    }

    public int getWidth() {
        if (bitmap == null) return 0;
        return isOrientationChanged() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getHeight() {
        if (bitmap == null) return 0;
        return isOrientationChanged() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
