/*
 * String helpers for timestamps written as "yyyy-MM-dd HH:mm:ss": drop the seconds or the time, or
 * format the current time that way.
 */
package com.solrovo.hexin.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * "2016-03-05 08:30:00" gives "2016-03-05 08:30".
     */
    public static String removeSecond(String dt) {
        return dt.length() > 16 ? dt.substring(0, 16) : dt;
    }

    /**
     * "2016-03-05 08:30:00" gives "2016-03-05".
     */
    public static String removeTime(String dt) {
        // A string with no space comes back whole.
        return dt.split(" ")[0];
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
