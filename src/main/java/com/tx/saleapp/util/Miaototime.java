/*
 * Formats a count of seconds as hours, minutes and seconds, leaving out leading units that are
 * zero; the String overload parses its text first, so non-numeric text throws
 * NumberFormatException.
 */
package com.tx.saleapp.util;

/**
 * Seconds as text: 45 gives "45秒", 80 gives "1分20秒", 3725 gives "1小时2分5秒".
 */
public class Miaototime {

    public static String gettime(String second) {
        return gettime(Integer.parseInt(second));
    }

    public static String gettime(int second) {
        int hour = second / 3600;
        // Takes the minutes within the current hour: 3725 % 3600 = 125, and 125 / 60 = 2.
        int minute = second % 3600 / 60;
        int sec = second % 60;
        if (hour > 0) {
            return hour + "小时" + minute + "分" + sec + "秒";
        }
        if (minute > 0) {
            return minute + "分" + sec + "秒";
        }
        return sec + "秒";
    }
}
