/*
 * Converts between epoch milliseconds, Date values and strings in several fixed patterns, and
 * computes dates offset by whole days from now. Each method builds a new formatter per call using
 * the default time zone, so no formatter state is shared between calls.
 */
package galmeto.imzhimai.com.zhimai.utils;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String systemToString(long systemTime){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(systemTime));
    }

    public static Date systemToDate (long systemTime){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Wraps the millisecond value directly; no formatting is applied.
        return new Date(systemTime);
    }

    public static Date stringToDate(String stringDate) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        // A string that does not match the pattern is logged and yields null.
        try {
            date = df.parse(stringDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date longToDate(String date) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Parsing with a ParsePosition returns null on failure instead of throwing, and it stops
        // after the minutes, so trailing text such as seconds is ignored.
        return simpleDateFormat.parse(date, pos);
    }

    public static Date sevebDaysAgo() {

        Calendar mCalendar=Calendar.getInstance();
        // Moves back seven calendar days from now, keeping the current time of day.
        mCalendar.add(Calendar.DATE, -7);
        return mCalendar.getTime();
    }

    public static String dateToString(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String dateToString2(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(date);
    }

    public static String dateToString3(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public static String dateToString6(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    public static String dateToString4(Date date) {

        // The year has two digits, so the century is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        return sdf.format(date);
    }

    public static Date getbDaysAgo(int day) {
        Calendar mCalendar=Calendar.getInstance();
        // The offset is added as given, so a negative count yields a past date and a positive one
        // a future date.
        mCalendar.add(Calendar.DATE, day);
        return mCalendar.getTime();
    }
    public static String dateToString5(Date date) {

        // hh is the 12-hour clock with no AM/PM marker, so one in the morning and one in the
        // afternoon both print as 01.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 hh:mm:ss");
        return sdf.format(date);
    }

    public static String dateToString7(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
        return sdf.format(date);
    }
}
