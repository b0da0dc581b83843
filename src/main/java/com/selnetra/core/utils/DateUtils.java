/*
 * Formats, parses and compares date strings in the "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" layouts.
 * It also converts wall-clock times between the device's default time zone and Asia/Shanghai. Each
 * method builds its own SimpleDateFormat with an English locale, so no formatter is shared between
 * calls or threads. Parse failures are logged and reported differently by each method, as null,
 * "", -1, 1 or a thrown Exception.
 */
package com.selnetra.core.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    // Get today's date.
    public static String getNowDateTimeStr() {
        Date date = Calendar.getInstance().getTime();
        // The device default time zone applies here and in every formatter below that does not set
        // one.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format.format(date);
    }

    // Get specified date.
    public static String getDateStr(Calendar calendar) {
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return format.format(date);
    }

    // Get specified date. (2014-11-25 04:06:35)
    public static Date getDateTime(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date dt = null;
        try {
            // Text that does not match the pattern is logged and the method returns null.
            dt = format.parse(date);
        } catch (ParseException e) {
            Log.d("ParseException", e.getMessage());
        }
        return dt;
    }

    public static Date getDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date dt = null;
        try {
            dt = format.parse(date);
        } catch (ParseException e) {
            Log.d("ParseException", e.getMessage());
        }
        return dt;
    }

    // Date that lies the given number of days before the input date.
    public static String getDateWithOffset(String date, int offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        Date initDate = null;
        try {
            initDate = format.parse(date);
        } catch (ParseException e) {
            Log.d("ParseException", e.getMessage());
        }

        if (initDate == null) {
            // Unparsable input returns null.
            return null;
        }

        calendar.setTime(initDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // A positive offset moves back and a negative one moves forward. The day may fall outside
        // the month, and the lenient Calendar rolls it over. Day 2 minus an offset of 3 becomes
        // day -1, the second-to-last day of the previous month.
        day -= offset;

        // The fresh instance keeps the current time of day, which the date-only format drops.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        return format.format(calendar.getTime());
    }

    public static int compareDate(String date1, String date2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = format.parse(date1);
            dt2 = format.parse(date2);
        } catch (ParseException e) {
            Log.d("ParseException", e.getMessage());
        }

        // If either string fails to parse, the result is 1, the same value as date1 being later.
        // When date1 fails, date2 is never parsed.
        if (dt1 == null || dt2 == null) {
            return 1;
        }

        calendar1.setTime(dt1);
        calendar2.setTime(dt2);
        // Returns a negative, zero or positive value as date1 is before, equal to or after date2.
        return calendar1.compareTo(calendar2);
    }

    //To get now time.
    public static String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        return format.format(calendar.getTime());
    }

    // The time now with time zone info.
    public static String getTimeWithTimeZone() {
        SimpleDateFormat format = new SimpleDateFormat("ZZZZZ yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        return format.format(calendar.getTime());
    }

    // To get server time.
    public static String getServerTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Asia/Shanghai is UTC+8 with no daylight saving, so this is the current instant shown at
        // that offset.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Calendar calendar = Calendar.getInstance();
        return format.format(calendar.getTime());
    }

    // To get now time.
    public static String getNowTimeStr() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        return format.format(calendar.getTime());
    }

    // 获取input日期
    public static String getNowTimeStr(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        return format.format(date);
    }

    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return format.format(date);
    }

    // Get specified date. (2014-11-25 04:06:35)
    public static Calendar getCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The pattern with single letters also accepts a month, day, hour, minute or second
            // written with one digit.
            Date dt = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.ENGLISH).parse(date);
            if (dt == null) return null;
            calendar.setTime(dt);
        } catch (ParseException e) {
            Log.d("ParseException", e.getMessage());
            calendar = null;
        }
        return calendar;
    }

    // Calander object date compare
    public static int compareDate(Calendar date1, Calendar date2) {
        return date1.compareTo(date2);
    }

    // String date compare
    public static int compareDateTimeString(String dateStr1, String dateStr2) throws Exception {
        Calendar calendar1 = getCalendar(dateStr1);
        Calendar calendar2 = getCalendar(dateStr2);
        // Throws a plain Exception with no message when either string fails to parse.
        if (calendar1 == null || calendar2 == null)
            throw new Exception();

        return compareDate(calendar1, calendar2);
    }

    // Get time length.
    public static long getTimeDiffInSecond(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        Date startDate, endDate;
        try {
            startDate = format.parse(start);
            endDate = format.parse(end);
        } catch (ParseException e) {
            Log.e("DateUtils", e.getMessage());
            return -1;
        }

        if (startDate == null || endDate == null) {
            Log.e("DateUtils", "Null Date object.");
            return -1;
        } else {
            startCalendar.setTime(startDate);
            endCalendar.setTime(endDate);

            // Convert to second
            int startSeconds = (int) (startCalendar.getTime().getTime() / 1000);
            int endSeconds = (int) (endCalendar.getTime().getTime() / 1000);

            return Math.abs((long) (endSeconds - startSeconds));
        }
    }

    /**
     * @param start start date.
     * @param end   end date.
     * @return day diff.
     */
    public static int getDayDiff(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Parsing in UTC makes every day exactly 24 hours long, so the division below yields whole
        // days with no daylight-saving drift.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar startCalendar = Calendar.getInstance();

        Date startDate, endDate;
        try {
            startDate = format.parse(start);
            endDate = format.parse(end);
        } catch (ParseException e) {
            Log.e("DateUtils", e.getMessage());
            return -1;
        }

        if (startDate == null || endDate == null) {
            Log.e("DateUtils", "Null Date object.");
            return -1;
        } else {
            startCalendar.setTime(startDate);
            long startTimeInMillis = startCalendar.getTimeInMillis();
            startCalendar.setTime(endDate);
            long endTimeInMillis = startCalendar.getTimeInMillis();

            int days = Integer.parseInt(String.valueOf(Math.abs(
                    (endTimeInMillis - startTimeInMillis) / (24 * 60 * 60 * 1000))));
            // The count includes both ends: the same date gives 0 + 1 = 1, and consecutive dates
            // give 2. The order of start and end does not matter.
            return ++days;
        }
    }

    /**
     * For device server time zone , compare function.
     *
     * @param time the server time input
     * @return the necessary time for function or display.
     */
    public static String getTimeFromServerTime(String time, boolean has_time_zone) {
        // When the time is null or empty input. And there is no need to convert.
        if (time == null || time.isEmpty()) {
            return "";
        }

        SimpleDateFormat format;
        Calendar calendar = Calendar.getInstance();
        try {
            // The input is read as Asia/Shanghai wall-clock time and written back in the device's
            // default zone. On a device set to UTC, 08:00:00 becomes 00:00:00 of the same day.
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            Date dt = format.parse(time);
            if (dt == null) return "";
            calendar.setTime(dt);
        } catch (ParseException e) {
            Log.e("getTimeFromServerTime", e.getMessage());
            return "";
        }

        // With has_time_zone set, the output begins with the device zone in the ZZZZ form.
        format = has_time_zone ? new SimpleDateFormat("ZZZZ yyyy-MM-dd HH:mm:ss", Locale.ENGLISH) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        return format.format(calendar.getTime());
    }

    /**
     * For device server time zone , compare function.
     *
     * @param time the server time input
     * @return the necessary time for function or display.
     */
    public static String getTimeFromServerTime(String time) {
        return getTimeFromServerTime(time, false);
    }

    /**
     * FOr device server time zone , api function.
     *
     * @param time is the normal time input.
     * @return the server time params.
     */
    public static String getServerTimeFromTime(String time) {
        // When the time is null or empty input. And there is no need to convert.
        if (time == null || time.isEmpty()) {
            return "";
        }

        SimpleDateFormat format;
        Calendar calendar = Calendar.getInstance();
        try {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // This is the reverse of getTimeFromServerTime: the input is parsed in the device zone
            // and written in Asia/Shanghai. On a UTC device, 00:00:00 becomes 08:00:00.
            Date dt = format.parse(time);
            if (dt == null) return "";
            calendar.setTime(dt);
        } catch (ParseException e) {
            Log.e("getServerTimeFromTime", e.getMessage());
            return "";
        }

        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

        return format.format(calendar.getTime());
    }
}
