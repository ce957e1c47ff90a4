package com.solronix.finewifiremocon.crop;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class CropView {

    /** 이미지 파일의 MediaStore content:// Uri. */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0)));
            }
        } finally {
            CropUtil.closeSilently(cursor);
        }
        // API 29 부터 _data 로 등록할 수 없으므로 색인되지 않은 파일(.nomedia 폴더)은 file:// 로 넘긴다.
        return Uri.fromFile(imageFile);
    }
}
