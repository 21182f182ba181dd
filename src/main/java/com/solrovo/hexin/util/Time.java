package com.solrovo.hexin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Time {

    /**
     * Milliseconds since the epoch, or 0 when the date does not match the pattern.
     */
    public static long getTimestamp(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 刚刚 / n分钟前 / n小时前 / n天前, and the date itself after 30 days.
     */
    public static String getStandardDate(long timestamp) {
        long minutes = (System.currentTimeMillis() - timestamp) / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 24 * 60) return minutes / 60 + "小时前";
        if (minutes < 30 * 24 * 60) return minutes / (24 * 60) + "天前";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timestamp));
    }

    /**
     * "2016-03-05 08:30:00" gives "03月05日 08:30".
     */
    public static String formatDate(String date) {
        long t = getTimestamp(date, "yyyy-MM-dd HH:mm:ss");
        return t == 0 ? date : new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(t));
    }
}
