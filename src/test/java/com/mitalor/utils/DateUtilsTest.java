/*
 * Checks that DateUtils turns server timestamps into elapsed-time text or whole days, and falls
 * back when the text will not parse.
 */
package com.mitalor.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String isoAgo(long millis) {
        // The pattern keeps whole seconds only, so the formatted time can look up to 999 ms later
        // than the real one; the extra second or minute added by each caller keeps the elapsed
        // time at or above the whole unit expected.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
                .format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void readsTheServersTimesAsElapsedTime() {
        assertEquals("5 minutes ago", DateUtils.getReadableDate(context, isoAgo(5 * 60_000 + 1000)));
        assertEquals("3 days ago", DateUtils.getReadableDateByDays(context, isoAgo(3 * 86_400_000L + 60_000)));
        assertEquals(10, DateUtils.getDaysBetweensignInAndToday(isoAgo(10 * 86_400_000L + 60_000)));
    }

    @Test
    public void showsATimeItCannotReadAsItCame() {
        assertEquals("soon", DateUtils.getReadableDate(context, "soon"));
        // Text that cannot be parsed comes back unchanged, or as 0 days.
        assertEquals(0, DateUtils.getDaysBetweensignInAndToday("never"));
    }
}
