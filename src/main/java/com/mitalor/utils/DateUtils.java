package com.mitalor.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Turns the server's ISO 8601 times (e.g. "2019-01-05T14:03:07+05:30") into text for the screens.
 * A time that cannot be read is shown as it came.
 */
public class DateUtils {

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private DateUtils() {
    }

    private static Date parse(String isoDate) {
        try {
            return new SimpleDateFormat(ISO_FORMAT, Locale.US).parse(isoDate);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Elapsed time to the minute: "0 minutes ago", "5 minutes ago", "3 hours ago", then dates.
     */
    public static String getReadableDate(Context context, String isoDate) {
        return getRelative(isoDate, android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Elapsed time in whole days: "Today", "Yesterday", "3 days ago", then dates.
     */
    public static String getReadableDateByDays(Context context, String isoDate) {
        return getRelative(isoDate, android.text.format.DateUtils.DAY_IN_MILLIS);
    }

    private static String getRelative(String isoDate, long resolution) {
        Date date = parse(isoDate);
        if (date == null) {
            return isoDate;
        }
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), resolution).toString();
    }

    /**
     * Whole days from the sign-in date until now; 0 when the date cannot be read.
     */
    public static long getDaysBetweensignInAndToday(String signInDate) {
        Date date = parse(signInDate);
        if (date == null) {
            return 0;
        }
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date.getTime());
    }
}
