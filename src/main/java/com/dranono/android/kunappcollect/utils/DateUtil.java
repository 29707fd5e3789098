package com.dranono.android.kunappcollect.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers: the app's formats, Unix-second clock, parsing and the texts shown for
 * dates, relative times and durations. Server times are Unix seconds; device times milliseconds.
 */
public class DateUtil {

    public static final String FORMAT_YMD = "yyyy-MM-dd";
    public static final String FORMAT_YMDHM = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_HM = "HH:mm";
    public static final String FORMAT_HMS = "HH:mm:ss";
    public static final String FORMAT_MDHM = "MM-dd HH:mm";
    public static final String FORMAT_YMDHM_CN = "yyyy年MM月dd日 HH:mm";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** Current time in Unix seconds (the unit of addTime columns and of the server). */
    public static long getUnixCurrentTimeMillis() {
        return System.currentTimeMillis() / 1000;
    }

    public static long getMillis(Date date) {
        return date.getTime();
    }

    public static String getTime(Date date, String format) {
        return date2Str(date, format);
    }

    public static String date2Str(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /** Null when the text does not match the format. */
    public static Date str2Date(String str, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(str);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** The parsed date, or now when the text does not match the format. */
    public static Calendar str2Calendar(String str, String format) {
        Calendar calendar = Calendar.getInstance();
        Date date = str2Date(str, format);
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" (or shorter) text, or a number of milliseconds; null otherwise. */
    public static Date StringToDate(String str) {
        if (str != null && str.matches("\\d+")) {
            return new Date(Long.parseLong(str));
        }
        for (String format : new String[]{FORMAT_YMDHMS, FORMAT_YMDHM, FORMAT_YMD}) {
            Date date = str2Date(str, format);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /** Milliseconds of a GPX/ISO-8601 time such as 2019-05-01T08:30:00Z (UTC unless an offset is given); 0 if unreadable. */
    public static long dateToTimestamp(String str) {
        if (str == null) {
            return 0;
        }
        String s = str.trim().replaceAll("\\.\\d+", "").replace("Z", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        String[] formats = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", FORMAT_YMDHMS};
        for (String format : formats) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return sdf.parse(s).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }

    /** Milliseconds of a local time in the given format; 0 if unreadable. */
    public static long dateToTimestamp(String str, String format) {
        Date date = str2Date(str, format);
        return date == null ? 0 : date.getTime();
    }

    public static String GetcueDate(long millis, String format) {
        return date2Str(new Date(millis), format);
    }

    public static String getcueDateF(long millis) {
        return GetcueDate(millis, FORMAT_YMDHM);
    }

    public static String getcueDateY(long millis) {
        return GetcueDate(millis, "yyyy");
    }

    public static String getcueDateYM(long millis) {
        return GetcueDate(millis, "yyyyMM");
    }

    public static String getcueDateMD(long millis) {
        return GetcueDate(millis, "MMdd");
    }

    public static String getcueDateYMD(long millis) {
        return GetcueDate(millis, "yyyyMMdd");
    }

    public static String getMinute(long millis) {
        return GetcueDate(millis, FORMAT_YMDHM);
    }

    /** The add time of a stored item (Unix seconds, or milliseconds) as date and minute. */
    public static String getMillon(long time) {
        return GetcueDate(toMillis(time), FORMAT_YMDHM);
    }

    /** Values below 10^11 are Unix seconds (before the year 5138), larger ones milliseconds. */
    private static long toMillis(long time) {
        return time < 100000000000L ? time * 1000 : time;
    }

    public static String getTimeAgo(long time) {
        return getTimeAgo(time, FORMAT_YMD, FORMAT_HM);
    }

    /** 刚刚 / N分钟前 / N小时前 / 昨天 time / date time; time in Unix seconds or milliseconds. */
    public static String getTimeAgo(long time, String dateFormat, String timeFormat) {
        long millis = toMillis(time);
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (millis >= today.getTimeInMillis()) {
            return diff / HOUR + "小时前";
        }
        if (millis >= today.getTimeInMillis() - DAY) {
            return "昨天 " + GetcueDate(millis, timeFormat);
        }
        return GetcueDate(millis, dateFormat + " " + timeFormat);
    }

    /** A duration in seconds as text, e.g. 3725 gives "1小时2分5秒". */
    public static String formatSecond(double seconds) {
        long total = Math.round(seconds);
        long h = total / 3600;
        long m = total % 3600 / 60;
        long s = total % 60;
        if (h > 0) {
            return h + "小时" + m + "分" + s + "秒";
        }
        if (m > 0) {
            return m + "分" + s + "秒";
        }
        return s + "秒";
    }

    /** A media duration in seconds as mm:ss, or H:mm:ss from one hour on. */
    public static String formatSeconds(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A duration in seconds as HH:mm:ss. */
    public static String secToTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
