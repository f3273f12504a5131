/*
 * Formats dates, times and durations as strings in the default time zone, many of them in Chinese.
 * The relative formatters share getDayOffset, which compares a date with local midnights from
 * dayStartMillis and returns a code. Each formatter maps that code to a pattern or to the fixed
 * yesterday label.
 */
package com.evdalix.ekinglink.base;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {

    public static String getCurrentDateTime() {
        return formatNow("yyyy-MM-dd HH:mm:ss");
    }

    public static String formatNow(String format) {
        // Null or empty falls back to the full date-time pattern.
        if(TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(DateUtils.now());
    }

    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    public static String formatTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    public static String formatDuration(long totalSecs) {
        int seconds = (int) totalSecs;
        // Hours are not capped at 24. Example: 3725 gives 1 hour, (3725 % 3600) / 60 = 2 minutes
        // and 5 seconds, so "01:02:05"; 100 hours or more print three digits.
        int hour = seconds / (60 * 60);
        int minute = (int) (totalSecs % (60 * 60)) / 60;
        int second = seconds % (60);
        return (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute) + ":"
                + (second < 10 ? ("0" + second) : second);
    }

    public static String formatMinutesSeconds(long totalSecs) {
        // Hours are dropped: 3725 gives "02:05".
        int minute = (int) (totalSecs % (60 * 60)) / 60;
        int second = (int) totalSecs % (60);
        return (minute < 10 ? ("0" + minute) : minute) + ":"
                + (second < 10 ? ("0" + second) : second);
    }

    public static String formatMillis(long millis, SimpleDateFormat dateFormat) {
        return formatDate(new Date(millis), dateFormat);
    }

    public static String formatDate(Date date, SimpleDateFormat dateFormat) {
        // Sets the zone on the caller's formatter, so the change persists on that object.
        if (!TimeZone.getDefault().equals(dateFormat.getTimeZone()))
            dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date);
    }

    private static SimpleDateFormat timeFormat = new SimpleDateFormat(" HH:mm");

    public static String formatRelativeTime(long millis) {
        return formatRelativeDate(new Date(millis));
    }

    public static String formatRelativeDate(Date date) {
        int dayOffset = DateUtils.getDayOffset(date);
        SimpleDateFormat dateFormat;

        // Code 2 shows only the time, code 1 the month and day, and code 0 or any other value the
        // full date.
        switch (dayOffset) {
            case 0:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 1:
                dateFormat = new SimpleDateFormat("MM-dd");
                break;
            case 2: // today
                dateFormat = new SimpleDateFormat("HH:mm");
                break;
            case 4: // yesterday
                dateFormat = DateUtils.timeFormat;
                break;
            default:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                break;
        }
        if (!TimeZone.getDefault().equals(dateFormat.getTimeZone())) {
            dateFormat.setTimeZone(TimeZone.getDefault());
        }
        // Code 4 returns the fixed label meaning yesterday instead of formatting the date.
        if (4 == dayOffset) {
            return "昨天";
        } else {
            return dateFormat.format(date);
        }
    }

    public static String formatDateOnly(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (!TimeZone.getDefault().equals(sdf.getTimeZone()))
            sdf.setTimeZone(TimeZone.getDefault());
        String date = sdf.format(new Date(millis));
        return date;
    }

    public static String formatChineseRelativeTime(long millis) {
        return formatChineseRelativeDate(new Date(millis));
    }

    public static String formatChineseRelativeDate(Date date) {
        int dayOffset = DateUtils.getDayOffset(date);
        SimpleDateFormat dateFormat;

        switch (dayOffset) {
            case 0:
                dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                break;
            case 1:
                dateFormat = new SimpleDateFormat("MM月dd日");
                break;
            case 2: // today
                // The pattern contains no ASCII letters, so SimpleDateFormat outputs it as literal
                // text.
                dateFormat = new SimpleDateFormat("今天");
                break;
            case 4: // yesterday
                dateFormat = new SimpleDateFormat("MM月dd日");
                break;
            default:
                dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                break;
        }
        if (!TimeZone.getDefault().equals(dateFormat.getTimeZone())) {
            dateFormat.setTimeZone(TimeZone.getDefault());
        }
        if (4 == dayOffset) {
            return "昨天";
        } else {
            return dateFormat.format(date);
        }
    }

    // 返回 2 表示今天，4 表示昨天，1 表示今年更早的日期，0 表示其他年份、明天以后或为空
    public static int getDayOffset(Date date) {
        if (date == null) return 0;

        Date dateNow = new Date();
        // getYear counts years since 1900, and only the difference matters here. A date in another
        // year gives 0 even if it was yesterday, as with Dec 31 viewed on Jan 1.
        int difYear = date.getYear() - dateNow.getYear();
        if (difYear != 0) {
            return 0;
        }

        // Checked from the earliest boundary up: before yesterday's midnight means earlier this
        // year, before today's midnight means yesterday, and before tomorrow's midnight means
        // today. Later dates fall through to 0.
        if (date.getTime() < dayStartMillis(-1)) {
            return 1;
        } else if (date.getTime() < dayStartMillis(0)) {
            return 4;
        } else if (date.getTime() < dayStartMillis(1)) {
            return 2;
        }
        return 0;
    }

    private static long dayStartMillis(int dayOffset) {
        // Formatting to day precision and parsing back drops the time of day, giving local
        // midnight of today plus dayOffset days. A parse failure returns 0.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

        GregorianCalendar ca = new GregorianCalendar();
        ca.setTime(new Date());
        ca.add(Calendar.DAY_OF_MONTH, dayOffset);
        Date date = ca.getTime();
        String dateTime = dateFormat.format(date);

        Date start = null;
        long startTimeM = 0;
        try {
            start = dateFormat.parse(dateTime);
            startTimeM = start.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startTimeM;
    }

    public static String lastSplitPart(String str, String separator) {
        String lastPart = null;
        try {
            // TextUtils.split treats separator as a regex, so "." must be escaped. Example: "a/b/c"
            // split on "/" gives "c". Null or empty input ends up in the catch block and returns
            // null.
            String[] parts = TextUtils.split(str, separator);
            int index = parts.length - 1;
            if (index < 0) {
                index = 0;
            }
            lastPart = parts[index];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastPart;
    }

    /**
     * seconds -> xx小时xx分xx秒
     */
    public static String formatDurationChinese(long times) {

        // Example: 3725 gives mins 62 and seconds 5, then hours 1 and mins 2, so "1小时2分5秒"; 125
        // gives "2分5秒" and 59 gives "59秒". With zero hours the hour part is left out.
        long mins = times / 60;

        if (mins > 0) {
            long seconds = times % 60;
            times /= 60;
            long hours = times / 60;
            if (hours > 0) {
                mins = times % 60;
                return hours + "小时" + mins + "分" + seconds + "秒";
            }
            return times + "分" + seconds + "秒";
        } else {
            return times + "秒";
        }
    }

    public static String formatDateWithYear(long millis) {
        return formatDateAdaptive(new Date(millis));
    }

    public static String formatDateAdaptive(Date date) {
        SimpleDateFormat sdf = null;
        int dayOffset = DateUtils.getDayOffset(date);
        // Any nonzero code means the date falls in the current year up to today, so the year is
        // omitted; other years and future dates include it.
        if (dayOffset != 0) {
            sdf = new SimpleDateFormat("MM月dd日");
        } else {
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        }
        if (!TimeZone.getDefault().equals(sdf.getTimeZone())) {
            sdf.setTimeZone(TimeZone.getDefault());
        }
        return sdf.format(date);
    }
}
