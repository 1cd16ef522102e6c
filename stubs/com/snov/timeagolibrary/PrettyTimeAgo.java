// Stand-in for the PrettyTimeAgo library (not served): "how long ago" text from the difference between a time and now.
package com.snov.timeagolibrary;

/**
 * Turns an instant (epoch milliseconds) into text such as "just now", "5 minutes ago",
 * "yesterday" or "3 weeks ago", from its distance to the device clock now. An instant in the
 * future reads "just now".
 */
public class PrettyTimeAgo {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    private PrettyTimeAgo() {
    }

    public static String getTimeAgo(long timeMillis) {
        long ago = System.currentTimeMillis() - timeMillis;
        if (ago < MINUTE) {
            return "just now";
        } else if (ago < HOUR) {
            return count(ago / MINUTE, "minute");
        } else if (ago < DAY) {
            return count(ago / HOUR, "hour");
        } else if (ago < 2 * DAY) {
            return "yesterday";
        } else if (ago < WEEK) {
            return count(ago / DAY, "day");
        } else if (ago < MONTH) {
            return count(ago / WEEK, "week");
        } else if (ago < YEAR) {
            return count(ago / MONTH, "month");
        }
        return count(ago / YEAR, "year");
    }

    private static String count(long amount, String unit) {
        return amount == 1 ? "1 " + unit + " ago" : amount + " " + unit + "s ago";
    }
}
