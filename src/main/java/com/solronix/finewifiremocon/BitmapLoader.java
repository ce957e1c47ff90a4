package com.solronix.finewifiremocon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {
    public static Bitmap loadBitmap(byte[] bytes, int desiredWidth, int desiredHeight) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Read only the image bounds first
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        int sampleSize = 1;
        // Halves both sides until width is at most desiredWidth or height drops below
        // desiredHeight. Example: 1600x1200 with 400x300 goes to 800x600, then 400x300, giving
        // sampleSize 4.
        while (options.outWidth > desiredWidth &&
                options.outHeight >= desiredHeight) {
            options.outWidth /= 2;
            options.outHeight /= 2;
            sampleSize *= 2;
        }
        // The bounds pass only filled outWidth/outHeight. This second pass decodes the pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        return bitmap;
    }
}
