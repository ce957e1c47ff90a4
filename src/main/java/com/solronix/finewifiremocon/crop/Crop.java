/*
 * Builds one Intent that holds the source Uri as its data and the crop options as extras. Each
 * option method returns this, so calls can be chained.
 */
package com.solronix.finewifiremocon.crop;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 크롭 설정을 담은 Intent 를 만든다. PictureEditActivity 가 extras 를 읽는다.
 */
public class Crop {
    private final Intent cropIntent = new Intent();

    public Crop(Uri source) {
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop asSquare() {
        cropIntent.putExtra("aspect_x", 1);
        cropIntent.putExtra("aspect_y", 1);
        return this;
    }

    /**
     * Returns the same Intent on every call, with no target component set, so the caller must
     * supply where it goes.
     */
    public Intent startGetIntent() {
        return cropIntent;
    }
}
