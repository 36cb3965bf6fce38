/*
 * Date output formats for reports: each constant keeps a SimpleDateFormat pattern, and format
 * renders a Date in the named time zone, while TS gives epoch milliseconds instead. ISO_INSTANT
 * picks its pattern by Android version so the offset keeps a colon.
 */
package com.zenbefen.android.model.widget.other.reporting;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public enum Format {

    ISO_SIMPLE("yyyy-MM-dd HH:mm:ss"),
    ISO_INSTANT("yyyy-MM-dd'T'HH:mm:ssXXX"),
    ISO_INSTANT_Z("yyyy-MM-dd'T'HH:mm:ssz"),
    TS("Timestamp");

    private final String dateFormat;

    Format(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String format(Date d, String tzName) {
        if (this == TS) {
            return String.valueOf(d.getTime());
        }

        if (this == ISO_INSTANT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                // An unrecognized tzName falls back to GMT, per TimeZone.getTimeZone.
                sdf.setTimeZone(TimeZone.getTimeZone(tzName));
                return sdf.format(d);
            } else {
                // Older releases lack the X pattern letter, so ZZZZZ is swapped in for the offset.
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat.replace("XXX", "ZZZZZ"), Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone(tzName));
                String result = sdf.format(d);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Before JELLY_BEAN_MR2 the offset comes out without a colon, so one is
                    // inserted before the last two characters: +0300 becomes +03:00.
                    final int pos = result.length() - 2;
                    return result.substring(0, pos) + ":" + result.substring(pos);
                }

                return result;
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone(tzName));
        return sdf.format(d);
    }
}
