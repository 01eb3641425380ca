package com.zalvovan.uiview.eventcalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The event calendar's UTC time stamps, yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (the form its logs read).
 */
public class EventCalendarUtils {

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Now, as a UTC time stamp. */
    public static String getDateAndTimeUTC() {
        return utcFormat().format(new Date(com.zalvovan.util.Utils.getCurrentTimeMillis()));
    }

    /** The time of a UTC time stamp in milliseconds; 0 for one that does not parse. */
    public static long getMillis(String dateTime) {
        try {
            return utcFormat().parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
