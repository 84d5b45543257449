/*
 * Formats a date for display with the device's date and time formats.
 */
package com.wellaren.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.TimeZone;

public final class DateFormatter {
    private DateFormatter() {
    }

    /** The date and time in the user's formats and the given time zone. */
    public static String formatDate(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        // Both formats get the same zone, so the date and time parts agree, for example near
        // midnight.
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
}
