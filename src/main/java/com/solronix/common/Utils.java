/*
 * Static helpers used across the app: the server user key built from the device MAC, the last
 * known location, saving, loading and combining bitmaps, and formatting distances, durations,
 * amounts and yyyyMMdd drive dates. The date helpers all read digits through datePart, which
 * returns 0 when a part is missing or out of range.
 */
package com.solronix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.solronix.calendar.provider.DataInstance;
import com.solronix.finewifiremocon.BitmapLoader;
import com.solronix.finewifiremocon.Environment;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.network.NetworkException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static class LocationItem {
        public double nLatitude;
        public double nLongitude;
    }

    /**
     * 서버에서 사용자 키로 쓰는 내비 MAC(콜론 없는 12자리). 서버가 알려준 값이 우선이고, 없으면 내비가 보내준 값.
     */
    public static String getMACAddress(Context context) throws NetworkException {
        if (FineRemoconApp.USE_TEST_MAC) return FineRemoconApp.TEST_MAC;
        String mac = new Environment(context).getDefaultDeviceMacaddress();
        if (TextUtils.isEmpty(mac)) mac = DataInstance.createInstance(context).getMacAddress_Prep();
        if (TextUtils.isEmpty(mac))
            throw new NetworkException(NetworkException.FineError.ERROR_GET_MAC_ADDRESS, NetworkException.FineError.ERROR_GET_MAC_ADDRESS.message);
        // Colons are removed and letters made upper case: "aa:bb:cc:dd:ee:ff" becomes
        // AABBCCDDEEFF.
        return mac.replace(":", "").toUpperCase(Locale.US);
    }

    /** 마지막으로 알려진 위치, 없거나 권한이 없으면 null */
    public static LocationItem getCurrentLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the newest timestamp wins.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) return null;
        LocationItem item = new LocationItem();
        item.nLatitude = best.getLatitude();
        item.nLongitude = best.getLongitude();
        return item;
    }

    public static void galleryAddPic(Context context, String path) {
        // Scanning adds the file to the media store so gallery apps can list it.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void BitmapToFile(Bitmap bitmap, File file) {
        // PNG is lossless, so the quality value has no effect.
        compress(bitmap, file, Bitmap.CompressFormat.PNG, 100);
    }

    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        compress(bitmap, file, Bitmap.CompressFormat.JPEG, 90);
    }

    private static void compress(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        try (OutputStream out = new FileOutputStream(file)) {
            // On an IOException the error is only logged; the caller is not told.
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** assets 에서 복사한 기본 부팅 이미지(이름과 크기가 같음)인지 */
    public static boolean isDefaultBootImage(String fileName, long fileSize) {
        try (InputStream in = FineRemoconApp.getApp().getAssets().open(fileName)) {
            // Skipping one byte past fileSize tells the sizes apart: with fileSize 100, a 100-byte
            // asset skips 100 and matches, while a 101-byte asset skips 101 and does not. Only the
            // size is compared, not the contents, and a missing asset gives false.
            return IOUtils.skip(in, fileSize + 1) == fileSize;
        } catch (IOException e) {
            return false;
        }
    }

    public static Bitmap decodeSampleBitmapFromFile(String path) {
        try {
            return BitmapLoader.loadBitmap(FileUtils.readFileToByteArray(new File(path)), 1024, 600);
        } catch (IOException e) {
            // A read failure returns null instead of throwing.
            return null;
        }
    }

    public static Bitmap decodeSampleBitmapFromResource(int resId) {
        try (InputStream in = FineRemoconApp.getApp().getResources().openRawResource(resId)) {
            return BitmapLoader.loadBitmap(IOUtils.toByteArray(in), 1024, 600);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * width x height 좌표계에서 base 를 전체에, image 를 여백(left, top, right, bottom) 안쪽에 그려 outWidth x outHeight 로 만든다.
     */
    public static Bitmap combineImage(Bitmap base, Bitmap image, int width, int height, int left, int top, int right, int bottom, int outWidth, int outHeight) {
        if (base == null || image == null) return null;
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Scaling lets all rectangles use width x height units. With width 1024 and outWidth 512
        // the scale is 0.5, so a left margin of 100 lands at 50 px.
        canvas.scale((float) outWidth / width, (float) outHeight / height);
        canvas.drawBitmap(base, null, new Rect(0, 0, width, height), null);
        // right and bottom are margins, so the image's right edge is width - right.
        canvas.drawBitmap(image, null, new Rect(left, top, width - right, height - bottom), null);
        return out;
    }

    public static String formatWon(long value) {
        // Adds grouping separators: 1234567 becomes 1,234,567.
        return String.format(Locale.KOREA, "%,d", value);
    }

    public static float meter2Kilometers(long meter) {
        return meter / 1000f;
    }

    /** 12500 -> "12.5" */
    public static String meterToKilometers(long meter) {
        // Rounds to one decimal place with grouping: 1234500 m becomes 1,234.5.
        return String.format(Locale.KOREA, "%,.1f", meter / 1000f);
    }

    /** 숫자 4자리까지: 7.523, 12.50, 123.4, 1234 */
    public static String meterToKilometers4(long meter) {
        float km = meter / 1000f;
        // The decimal places shrink as the value grows, so about four digits show: 7523 m gives
        // 7.523 and 123400 m gives 123.4.
        int digits = km < 10 ? 3 : km < 100 ? 2 : km < 1000 ? 1 : 0;
        return String.format(Locale.KOREA, "%." + digits + "f", km);
    }

    /** 80 -> "1시간 20분" */
    public static String minutesToString(long minutes) {
        // Below 60 only minutes show: 45 gives 45분, and exactly 60 gives 1시간 0분.
        return minutes >= 60 ? (minutes / 60) + "시간 " + (minutes % 60) + "분" : minutes + "분";
    }

    /** 80 -> "1:20" */
    public static String minutesToColonString(long minutes) {
        return String.format(Locale.KOREA, "%d:%02d", minutes / 60, minutes % 60);
    }

    /** drivedate(yyyyMMdd 또는 yyyyMM)의 월 1~12, 읽을 수 없으면 0 */
    public static int getMonth(String drivedate) {
        return datePart(drivedate, 4, 6, 12);
    }

    /** drivedate(yyyyMMdd)의 일 1~31, 읽을 수 없으면 0 */
    public static int getDay(String drivedate) {
        return datePart(drivedate, 6, 8, 31);
    }

    /** drivedate(yyyyMMdd)의 요일 0(일)~6(토), 읽을 수 없으면 -1 */
    public static int getWeek(String drivedate) {
        int day = getDay(drivedate);
        if (day == 0 || getMonth(drivedate) == 0) return -1;
        Calendar cal = Calendar.getInstance();
        // clear() resets every field, so no part of the current time carries into the lookup.
        cal.clear();
        // Calendar months start at 0, hence the -1.
        cal.set(datePart(drivedate, 0, 4, 9999), getMonth(drivedate) - 1, day);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so 1 is subtracted to give 0 to 6.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static int getLastDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int datePart(String date, int start, int end, int max) {
        // Non-digits are removed first, so a dashed yyyy-MM-dd value reads the same as yyyyMMdd.
        String digits = date == null ? "" : date.replaceAll("[^0-9]", "");
        int v = digits.length() < end ? 0 : Integer.parseInt(digits.substring(start, end));
        // Values above max become 0, so month 13 reads as unreadable.
        return v <= max ? v : 0;
    }
}
