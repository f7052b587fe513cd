/*
 * Formats a start and end pair in Japan time, showing the date only for the start; an end past
 * midnight shows only its time.
 */
package com.gmail.nagamatu.radiko;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// 放送日時 (日本時間) 例: 12/11 05:00-06:30
public class TimeFormatter {
    public static String formatRange(long start, long end) {
        // The formatters are created per call, so concurrent callers never share a
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat from = new SimpleDateFormat("MM/dd HH:mm");
        SimpleDateFormat to = new SimpleDateFormat("HH:mm");
        from.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        to.setTimeZone(from.getTimeZone());
        return from.format(new Date(start)) + "-" + to.format(new Date(end));
    }
}
