/*
 * Static helpers for the crop screens: closing quietly, reading EXIF rotation, resolving a media
 * Uri to a File, and running a job on a new thread behind a modal progress dialog.
 */
package com.solronix.finewifiremocon.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class CropUtil {

    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // 무시
        }
    }

    /** EXIF 방향을 0/90/180/270 도로 돌려준다. 파일이 없거나 읽지 못하면 0. */
    public static int getExifRotation(File imageFile) {
        if (imageFile == null) return 0;
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // Only the three plain rotations map to degrees. Mirrored or transposed orientations
            // and a missing tag give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** file:// 이면 그 파일, content:// 이면 MediaStore 의 _data 경로. 알 수 없으면 null. */
    public static File getFromMediaUri(ContentResolver resolver, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file Uri's path is used as it is, without checking that the file exists.
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (!TextUtils.isEmpty(path)) {
                        return new File(path);
                    }
                }
            } catch (IllegalArgumentException | SecurityException e) {
                return null;
            } finally {
                // Also runs after the returns above, so the cursor is closed on every path.
                closeSilently(cursor);
            }
        }
        return null;
    }

    /** 진행 대화상자를 띄우고 job 을 새 스레드에서 돌린 뒤, handler 로 대화상자를 닫는다. */
    public static void startBackgroundJob(Activity activity, String title, String message, final Runnable job, final Handler handler) {
        // Indeterminate, and the user cannot cancel it.
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Runs off the main thread, so the job must not touch views directly.
                    job.run();
                } finally {
                    // In finally, so the dialog is closed even if the job throws; the exception
                    // still escapes and ends the thread. The handler decides which thread does the
                    // dismissing.
                    handler.post(new Runnable() {
                        public void run() {
                            // Skips dismissing a dialog that is already closed.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
