/*
 * Static helpers that turn the current time, Date and Calendar values and date strings into one
 * another, using the patterns yyyy-MM-dd, yyyyMMdd, yyyy-MM-dd HH:mm:ss and yyyyMMddHHmmss. Every
 * method builds its own SimpleDateFormat with Locale.ENGLISH, so no formatter is shared between
 * calls or threads, and digits stay ASCII whatever the device language. Apart from that, the
 * methods keep no state and can be called in any order. Most parse and format in the device's
 * default time zone; daysBetween uses UTC, and getServerTime, getTimeFromServerTime and
 * getServerTimeFromTime use Asia/Shanghai. A failed parse is handled differently by each method:
 * it may return null, return -1, return "", throw, or log and carry on.
 */
package com.selnetra.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class DateUtils {

    /**
     * 获取当前日期字符串, e.g. 2019-08-01
     *
     * @return
     */
    public static String getNowStr() {
        Date date = Calendar.getInstance().getTime();
        // Only the date part is kept, so 2019-08-01 13:01:36 becomes 2019-08-01.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return formatDate.format(date);
    }

    /**
     * 根据给定的日历来返回一个时间, e.g. 2019-08-01
     *
     * @param calendar
     * @return
     */
    public static String getDate(Calendar calendar) {
        Date date = calendar.getTime();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return formatDate.format(date);
    }

    /**
     * 将日期时间字符串转成日期对象
     *
     * @param time 日期时间字符串,格式为：yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static Date getDate(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = null;
        try {
            // The string must hold both the date and the time, so a bare 2019-08-01 fails to parse
            // and the method returns null without logging anything.
            date = df.parse(time);
        } catch (ParseException ex) {
        }
        return date;
    }

    /**
     * 某个日期前几天
     *
     * @param date
     * @return
     */
    public static String getBeforeDate(String date, int num) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
            int year = calendar.get(Calendar.YEAR);
            // Despite its name, dayOfMonth holds the zero-based month that is copied into c below.
            int dayOfMonth = calendar.get(Calendar.MONTH);
            // num is subtracted from the day of month, so the result may be zero or negative; a
            // positive num moves the date back and a negative one moves it forward.
            int day = calendar.get(Calendar.DATE) - num;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, dayOfMonth);
            // The default lenient Calendar rolls an out-of-range day into the neighbouring month,
            // so 2019-08-01 with num 3 sets day -2 and formats as 2019-07-29. The time of day left
            // in c from getInstance is dropped by the date-only pattern.
            c.set(Calendar.DATE, day);
            return format.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 比较两个日期的大小
     * 如果date1小于date2返回-1，等于返回0，date1大于date2则返回1
     */
    public static int compareDate(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(format.parse(date1));
            c2.setTime(format.parse(date2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c1.compareTo(c2);
    }

    /**
     * Compares the same way as compareDate(String, String), but for compact dates such as
     * 20190801.
     */
    public static int compareDateNoSep(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(format.parse(date1));
            c2.setTime(format.parse(date2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c1.compareTo(c2);
    }

    /**
     * 某个日期前几天
     *
     * @param date
     * @return
     */
    public static String getBeforeDateNoSep(String date, int num) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
            int year = calendar.get(Calendar.YEAR);
            int dayOfMonth = calendar.get(Calendar.MONTH);
            // Same arithmetic as getBeforeDate, so 20190301 with num 1 gives 20190228, or 20190229
            // in a leap year.
            int day = calendar.get(Calendar.DATE) - num;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, dayOfMonth);
            c.set(Calendar.DATE, day);
            return format.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得两个日期相减的时间差
     *
     * @param date1
     * @param date2
     * @return
     * @throws ParseException
     */
    public static int daysBetween(String date1, String date2) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Parsing both dates as UTC midnight means a daylight-saving change never shortens or
        // lengthens a day, so the millisecond difference divides evenly by one day.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(date1));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(date2));
        long time2 = cal.getTimeInMillis();
        // The quotient truncates toward zero, and the +1 below makes the count include both ends:
        // 2019-08-01 to 2019-08-03 gives 2 + 1 = 3, the same date gives 1, and date2 before date1
        // gives 0 or less.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days)) + 1;
    }

    /**
     * 根据当前日期返回字符串形式的时间,格式为：yyyy-MM-dd HH:mm:ss
     *
     * @return
     */

    public static String getTime() {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return formatDate.format(Calendar.getInstance().getTime());
    }

    /**
     * 根据当前日期返回字符串形式的时间,并且带上本机的时区信息
     * @return
     */
    public static String getTimeWithTimeZone() {
        // The zone offset of the device is printed in front of the date and time.
        SimpleDateFormat formatDate = new SimpleDateFormat("ZZZZZ yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return formatDate.format(Calendar.getInstance().getTime());
    }

    /**
     * 获取服务器时间, 假设服务器使用上海的时区. e.g. 2019-08-10 13:01:36
     *
     * @return
     */
    public static String getServerTime() {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The current instant is rendered as wall-clock time in Asia/Shanghai, whatever the
        // device's own zone is.
        formatDate.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return formatDate.format(Calendar.getInstance().getTime());
    }

    /**
     * 获取当前的时间
     *
     * @return
     */
    public static String getNowTimeStr() {
        // Second-precision timestamp with no separators, for example 20190810130136.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        Date date = Calendar.getInstance().getTime();
        return formatDate.format(date);
    }

    /**
     * 获取相应时间的时间
     *
     * @param date
     * @return
     */
    public static String getNowTimeStr(Date date) {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        return formatDate.format(date);
    }

    /**
     * 获取当前的日期,格式为：yyyyMMdd
     *
     * @return
     */
    public static String getNowDateStr() {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Date date = Calendar.getInstance().getTime();
        return formatDate.format(date);
    }

    /**
     * 将日历对象转为日期时间字符串,日期时间字符串的格式为：yyyy-MM-dd HH:mm:ss
     *
     * @param date
     * @return
     */
    public static String getTime(Date date) {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return formatDate.format(date);
    }

    /**
     * 将日历对象转为日期字符串,日期字符串的格式为：yyyyMMdd
     *
     * @param date
     * @return
     */
    public static String getDate(Date date) {
        // Unlike getDate(Calendar), this overload produces the compact yyyyMMdd form.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return formatDate.format(date);
    }

    /**
     * 将指定的时间转化为当前的日期, 时间格式为 : yyyyMMddHHmmss
     *
     * @param str
     * @return
     */
    public static String transToNowTimeStr(String str) {
        // Only the layout changes: 2019-08-10 13:01:36 becomes 20190810130136. Parsing and
        // formatting use the same zone, so the time is not shifted. On a parse error the method
        // returns null.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date parseStr = null;
        try {
            parseStr = formatDate.parse(str);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            return format.format(parseStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从日历时间字符串中抽取日期部分, 格式：yyyy-MM-dd.
     *
     * @param strDate
     * @return 日期字符串
     */
    public static String transToDateStr(String strDate) {
        // Reverses transToNowTimeStr and then drops the time, so 20190810130136 becomes
        // 2019-08-10. Returns null when the input is not 14 digits in that layout.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        Date parseStr;
        try {
            parseStr = formatDate.parse(strDate);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            return format.format(parseStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析日期时间字符串并返回对应的日历对象.
     *
     * @param strDate 日期时间字符串,格式应为"yyyy-MM-dd HH:mm:ss", 例如：
     *                2019-08-11 12:57:12
     * @return 日历对象
     */
    public static Calendar getCalendar(String strDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Single-letter fields accept both padded and unpadded numbers, so 2019-8-1 9:5:3 and
            // 2019-08-01 09:05:03 parse to the same time.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.ENGLISH);
            calendar.setTime(formatter.parse(strDate));
        } catch (ParseException e) {
            Log.e("class: " + DateUtils.class.getSimpleName(), e.getMessage());
            // compareDateTimeString relies on this null to detect malformed input.
            return null;
        }
        return calendar;
    }

    /**
     * 比较两个日历对象
     *
     * @param dateObj1 日历对象1
     * @param dateObj2 日历对象2
     * @return int 0: ==, -1: dateObj1 < dateObj2, 1: dateObj1> dateObj2
     */
    public static int compareDate(Calendar dateObj1, Calendar dateObj2) {
        return dateObj1.compareTo(dateObj2);
    }

    /**
     * 比较两个日期时间字符串，日期时间字符串的格式形如：2019-07-26 01:00:00.
     *
     * @param dateTime1 日期时间字符串1
     * @param dateTime2 日期时间字符串2
     * @return int 0: ==, -1: dateObj1 < dateObj2, 1: dateObj1> dateObj2
     * @throws Exception 如果传递的时间字符串格式不正确，需要抛出异常
     */
    public static int compareDateTimeString(String dateTime1, String dateTime2)
            throws Exception {
        Calendar dateObj1 = DateUtils.getCalendar(dateTime1);
        Calendar dateObj2 = DateUtils.getCalendar(dateTime2);
        // Either string failing getCalendar's parse becomes a checked exception instead of a
        // comparison result.
        if (dateObj1 == null || dateObj2 == null) {
            throw new Exception();
        }
        return compareDate(dateObj1, dateObj2);
    }

    /**
     * 计算两个日期时间字符串之间相隔的秒数
     *
     * @param time1 日期时间字符串1 e.g. 2019-08-01 13:03:00
     * @param time2 日期时间字符串2
     * @return 相隔的秒数, 如果传入的参数错误，那么返回-1.
     */
    public static long getTimeDiffInSecond(String time1, String time2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        Date date1, date2;
        try {
            date1 = simpleDateFormat.parse(time1);
            date2 = simpleDateFormat.parse(time2);
        } catch (ParseException e) {
            Log.e("DateUtils", e.toString());
            return (-1L);
        }
        if (date1 == null || date2 == null) {
            Log.e("DateUtils", "Null Date object.");
            return (-1L);
        }
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        // Milliseconds are truncated to whole epoch seconds before the subtraction.
        int ts1 = (int) (calendar1.getTime().getTime() / 1000);
        int ts2 = (int) (calendar2.getTime().getTime() / 1000);
        // Taking the absolute value makes argument order irrelevant: 13:03:00 and 13:04:30 give 90
        // either way. A return of -1 can only mean a parse failure, because real differences are
        // never negative.
        return Math.abs((long) (ts2 - ts1));
    }

    /**
     * 将服务器时区(上海)的时间字符串转换为本机时区的时间字符串，格式均为yyyy-MM-dd HH:mm:ss
     *
     * @param serverTime 服务器时区的时间字符串
     * @return 本机时区的时间字符串, 参数为空或格式错误时返回空字符串
     */
    public static String getTimeFromServerTime(String serverTime) {
        // An empty result covers null, empty and unparseable input alike, so callers can test for
        // one value.
        if (serverTime == null || serverTime.isEmpty()) {
            return "";
        }

        Date date;
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // The input is read as Shanghai wall-clock time and turned into an absolute instant.
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            date = sdf.parse(serverTime);

            if (date == null) {
                return "";
            }
            calendar.setTime(date);
        } catch (ParseException e) {
            Log.e("getTimeFromServerTime", e.getMessage());
            return "";
        }

        // With no zone set, the formatter uses the device default. On a UTC device, for example,
        // 2019-08-10 13:00:00 becomes 2019-08-10 05:00:00, since Shanghai is eight hours ahead.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return formatter.format(calendar.getTime());
    }

    /**
     * 将本机时区的时间字符串转换为服务器时区(上海)的时间字符串，格式均为yyyy-MM-dd HH:mm:ss
     *
     * @param time 本机时区的时间字符串
     * @return 服务器时区的时间字符串, 参数为空或格式错误时返回空字符串
     */
    public static String getServerTimeFromTime(String time) {
        if (time == null || time.isEmpty()) {
            return "";
        }

        Date date;
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // This mirrors getTimeFromServerTime: the string is parsed in the device zone here and
            // only the output formatter uses Shanghai.
            date = sdf.parse(time);

            if (date == null) {
                return "";
            }
            calendar.setTime(date);
        } catch (ParseException e) {
            Log.e("getServerTimeFromTime", e.getMessage());
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // On a UTC device, 2019-08-10 05:00:00 becomes 2019-08-10 13:00:00, so passing a string
        // through both conversions returns the original.
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return formatter.format(calendar.getTime());
    }
}
