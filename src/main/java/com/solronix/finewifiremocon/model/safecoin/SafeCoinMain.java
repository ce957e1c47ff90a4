/*
 * Holds one driving summary decoded from JSON, covering scores, distance, speeds, rates, fuel and
 * diagnostics, and formats start and end timestamps for display. isSameData compares two summaries
 * field by field. getDateString and setDate share the same formatting: timestamps arrive as
 * yyyyMMddHHmmss strings and come out as yyyy/MM/dd HH:mm, with the end shortened to HH:mm when it
 * falls on the same day. setDate writes the text into a TextView instead of returning it.
 */
package com.solronix.finewifiremocon.model.safecoin;

import android.text.TextUtils;
import android.widget.TextView;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SafeCoinMain extends BaseJsonObject implements Serializable {
    private static final long serialVersionUID = 1L;
    public String StDrive;
    public String EdDrive;
    public int SafeScore;
    public int DangerScore;
    public int Mission;
    public int DriveScore;
    public long Distance;
    public long DriveMin;
    public int AvgSpeed;
    public int HighwayRate;
    public int ComplianceRate;
    public long QuickInc;
    public long QuickDec;
    public int OverSpeed;
    public int AvgFuel;
    public int FuelCost;
    public String Diagnostics;

    /**
     * Compares every field, using TextUtils.equals for the strings so that two nulls count as
     * equal; a null argument is never the same.
     */
    public boolean isSameData(SafeCoinMain data) {
        if (data == null)
            return false;
        return (TextUtils.equals(data.StDrive, this.StDrive) &&
                TextUtils.equals(data.EdDrive, this.EdDrive) &&
                data.SafeScore == SafeScore &&
                data.DangerScore == DangerScore &&
                data.Mission == Mission &&
                data.DriveScore == DriveScore &&
                data.Distance == Distance &&
                data.DriveMin == DriveMin &&
                data.AvgSpeed == AvgSpeed &&
                data.HighwayRate == HighwayRate &&
                data.ComplianceRate == ComplianceRate &&
                data.QuickInc == QuickInc &&
                data.QuickDec == QuickDec &&
                data.OverSpeed == OverSpeed &&
                data.AvgFuel == AvgFuel &&
                data.FuelCost == FuelCost &&
                TextUtils.equals(data.Diagnostics, this.Diagnostics));
    }

    public static String getDateString(String startDate, String endDate) {

        // A new SimpleDateFormat per call means no instance is shared between threads, which
        // matters because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

        Date date1 = null;
        Date date2 = null;

        String result = "";
        // Only the start is formatted when there is no end. Every other case, including both
        // inputs empty, goes to the else branch.
        if (TextUtils.isEmpty(endDate) && !TextUtils.isEmpty(startDate)) { //종료일 없으면
            try {
                date1 = sdfDate.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat sdfDst = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.KOREA);

            result = ""
                    + sdfDst.format(date1);
        } else{
            // result is first assigned only after both parses succeed, so a ParseException on
            // either timestamp returns an empty string. Two empty inputs also end here, because
            // parsing an empty start throws ParseException.
            try {
                date1 = sdfDate.parse(startDate);
                date2 = sdfDate.parse(endDate);

                SimpleDateFormat sdfDst = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.KOREA);

                result =
                        sdfDst.format(date1);

                SimpleDateFormat sdfSameDate = new SimpleDateFormat("HH:mm", Locale.KOREA);
                // The day test uses the Date getters, which read in the default time zone, the
                // same zone the formatters use. For example, a start at 09:30 and an end at 18:10
                // on the same day give "yyyy/MM/dd 09:30 ~ 18:10", while an end on the next day is
                // printed in full.
                if (date1.getYear() == date2.getYear() &&
                        date1.getMonth() == date2.getMonth() &&
                        date1.getDate() == date2.getDate()) {
                    result += " ~ " +
                            sdfSameDate.format(date2);
                } else {
                    result += " ~ " +
                            sdfDst.format(date2);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same formatting as getDateString, but the result is set on tv. When no text can be produced,
     * the view keeps whatever it showed before.
     */
    public static void setDate(TextView tv, String startDate, String endDate) {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

        Date date1 = null;
        Date date2 = null;

        if (TextUtils.isEmpty(endDate)) { //종료일 없으면
            // With both timestamps empty, nothing is written to tv.
            if (!TextUtils.isEmpty(startDate)) {
                try {
                    date1 = sdfDate.parse(startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdfDst = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.KOREA);

                tv.setText(""
                        + sdfDst.format(date1));
            }
        } else
            try {
                // If either parse fails, tv is not updated.
                date1 = sdfDate.parse(startDate);
                date2 = sdfDate.parse(endDate);

                SimpleDateFormat sdfDst = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.KOREA);

                String result = sdfDst.format(date1);

                SimpleDateFormat sdfSameDate = new SimpleDateFormat("HH:mm", Locale.KOREA);
                if (date1.getYear() == date2.getYear() &&
                        date1.getMonth() == date2.getMonth() &&
                        date1.getDate() == date2.getDate()) {

                    tv.setText(result + " ~ " +
                            sdfSameDate.format(date2));
                } else {
                    tv.setText(result + " ~ " +
                            sdfDst.format(date2));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
    }
}
