/*
 * Date helpers for day-level comparison, lenient parsing, adding days and formatting in the user's
 * locale; each method stands alone.
 */
package com.mx.calnovan;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    /**
     * Pattern in SimpleDateFormat syntax, usable as the format argument of parseDate.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * compare two date
     * 
     * @return 0 means the same,1 means t1 bigger than t2,-1 means small than t2
     */
    public static final int compareDay(Date t1, Date t2) {
        // Both instants are split into year, month and day-of-month in the default time zone and
        // compared field by field, so the time of day is ignored: 23:00 and 01:00 on the same day
        // give 0.
        long mt1 = t1.getTime();
        long mt2 = t2.getTime();
        int mdt1[] = new int[3];
        int mdt2[] = new int[3];
        Time tt = new Time();
        tt.set(mt1);
        mdt1[0] = tt.year;
        mdt1[1] = tt.month;
        mdt1[2] = tt.monthDay;
        tt.set(mt2);
        mdt2[0] = tt.year;
        mdt2[1] = tt.month;
        mdt2[2] = tt.monthDay;
        for (int i = 0; i < 3; i++) {
            if (mdt1[i] < mdt2[i])
                return -1;
            else if (mdt1[i] > mdt2[i])
                return 1;
        }
        return 0;
    }

    public static Date parseDate(String strDate, String format) {
        // The current time is the fallback, so a null string or a parse failure returns now
        // instead of null.
        Date date = new Date();
        try {
            if (strDate != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                date = dateFormat.parse(strDate);
            }
        } catch (Exception e) {
            // do nothing
        }

        return date;
    }

    /**
     * Calendar carries the shift across month and year ends, and a negative count moves backward.
     */
    public static Date addDays(Date date, int i) {
        Calendar calendar = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        calendar.setTimeInMillis(time.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, i);
        return calendar.getTime();
    }

    /** The date of a time in milliseconds, in the user's date format. */
    public static String formatDate(android.content.Context context, long millis) {
        return android.text.format.DateFormat.getDateFormat(context).format(new Date(millis));
    }
}
