package clouds.inc.jp.bpvdiary.utilities;

import android.text.TextUtils;

import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class will process time stamp
 */
public class TimeStampProcessing {
    public static final String TAG = "TimeStampProcessing";

    public static final String FULL_TIME_STAMP_FORMAT = "yyyy/MM/dd HH:mm";
    public static final String TOKEN_EXPIRATION_TIME_STAMP = "yyyy-MM-dd HH:mm:ss";
    public static final String YEAR_MONTH_DATE_STAMP_FORMAT = "yyyy/MM/dd";
    public static final String YEAR_MONTH_STAMP_FORMAT = "yyyy年MM月";
    public static final String MONTH_DAY_STAMP_FORMAT = "MM月dd日";
    public static final String YEAR_STAMP_FORMAT = "yyyy年";
    public static final String TIME_STAMP_FORMAT = "HH:mm";
    public static final String HOUR_STAMP_FORMAT = "HH";
    public static final String MINUTE_STAMP_FORMAT = "mm";
    public static final String WESTERN_MONTH_DAY_STAMP_FORMAT= "MM/dd";
    public static final String DAY_OF_WEEK_STAMP_FORMAT = "E";
    public static final String DAY_OF_MONTH_STAMP_FORMAT = "dd";
    public static final String PATIENT_VITAL_RECORDED_DATE_STAMP_FORMAT = "yyyy-MM-dd";
    public static final String PATIENT_VITAL_FULL_TIME_STAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String PATIENT_VITAL_REPORT_TIME_FORMAT = "yyyy_MM";
    public static enum STAMP_FORMAT {
        FULL_TIME_STAMP_FORMAT, YEAR_MONTH_DATE_STAMP_FORMAT,
        YEAR_MONTH_STAMP_FORMAT, MONTH_DAY_STAMP_FORMAT,
        YEAR_STAMP_FORMAT, TIME_STAMP_FORMAT,
        HOUR_STAMP_FORMAT, MINUTE_STAMP_FORMAT,
        WESTERN_MONTH_DAY_STAMP_FORMAT,
        DAY_OF_WEEK_STAMP_FORMAT,
        DAY_OF_MONTH_STAMP_FORMAT,
        PATIENT_VITAL_RECORDED_DATE_FORMAT,
        PATIENT_VITAL_FULL_TIME_STAMP_FORMAT,
        PATIENT_VITAL_REPORT_TIME_FORMAT
    }

    public static enum DAY_INTERVAL {
        AM_CURRENT_DAY, PM_CURRENT_DAY, PM_PREVIOUS_DAY
    }

    /**
     * Convert time stamp in milli second format to date 
     * @param type type of date string
     * @param timeStamp time stamp format         
     * @return date in string format
     */
    public static String convertTimeStampToString(final STAMP_FORMAT type, final long timeStamp) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. The
        // Japanese locale makes "E" give Japanese weekday names, and the device's default time
        // zone applies, except for PATIENT_VITAL_FULL_TIME_STAMP_FORMAT, whose 'Z' marks UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.JAPANESE);
        switch(type) {
            case YEAR_MONTH_DATE_STAMP_FORMAT:
                dateFormat.applyPattern(YEAR_MONTH_DATE_STAMP_FORMAT);
                break;
            case YEAR_MONTH_STAMP_FORMAT:
                dateFormat.applyPattern(YEAR_MONTH_STAMP_FORMAT);
                break;
            case MONTH_DAY_STAMP_FORMAT:
                dateFormat.applyPattern(MONTH_DAY_STAMP_FORMAT);
                break;
            case YEAR_STAMP_FORMAT:
                dateFormat.applyPattern(YEAR_STAMP_FORMAT);
                break;
            case TIME_STAMP_FORMAT:
                dateFormat.applyPattern(TIME_STAMP_FORMAT);
                break;
            case HOUR_STAMP_FORMAT:
                dateFormat.applyPattern(HOUR_STAMP_FORMAT);
                break;
            case MINUTE_STAMP_FORMAT:
                dateFormat.applyPattern(MINUTE_STAMP_FORMAT);
                break;
            case WESTERN_MONTH_DAY_STAMP_FORMAT:
                dateFormat.applyPattern(WESTERN_MONTH_DAY_STAMP_FORMAT);
                break;
            case DAY_OF_WEEK_STAMP_FORMAT:
                dateFormat.applyPattern(DAY_OF_WEEK_STAMP_FORMAT);
                break;
            case DAY_OF_MONTH_STAMP_FORMAT:
                dateFormat.applyPattern(DAY_OF_MONTH_STAMP_FORMAT);
                break;
            // This enum constant's name differs from the pattern constant it maps to; the case
            // label is what links them.
            case PATIENT_VITAL_RECORDED_DATE_FORMAT:
                dateFormat.applyPattern(PATIENT_VITAL_RECORDED_DATE_STAMP_FORMAT);
                break;
            case PATIENT_VITAL_FULL_TIME_STAMP_FORMAT:
                dateFormat.applyPattern(PATIENT_VITAL_FULL_TIME_STAMP_FORMAT);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                break;
            case PATIENT_VITAL_REPORT_TIME_FORMAT:
                dateFormat.applyPattern(PATIENT_VITAL_REPORT_TIME_FORMAT);
                break;
            // FULL_TIME_STAMP_FORMAT and any unlisted enum value both give "yyyy/MM/dd HH:mm".
            case FULL_TIME_STAMP_FORMAT:
            default:
                dateFormat.applyPattern(FULL_TIME_STAMP_FORMAT);
        }
        // With a device set to Japan time, a timestamp of 0 gives "1970/01/01 09:00".
        return dateFormat.format(new Date(timeStamp));
    }

    /**
     * This function will convert server date to UNIX timestamp (in second)
     * @param dateStr
     * @return time in second
     */
    public static long convertServerDateToTime(final String dateStr) {
        // The 'Z' in this pattern is a quoted literal, so no offset is read from the string.
        SimpleDateFormat dateFormat = new SimpleDateFormat(PATIENT_VITAL_FULL_TIME_STAMP_FORMAT);
        // This sets UTC explicitly. Without it, the parsed time would shift by the device's
        // offset.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // A string that does not match, or a null string, throws here. The exception is caught
            // and the method returns 0.
            long milliSecond = dateFormat.parse(dateStr).getTime();
            // Integer division drops the milliseconds: "1970-01-01T00:00:10.500Z" gives 10500 ms,
            // which becomes 10.
            return milliSecond / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Convert token expiration time token
     * @param dateStr date string
     * @return token expiration time in milli second unit
     */
    public static long convertTokenExpirationTimeForSaving(final String dateStr) {
        // No time zone is set, so the string is read in the device's default zone. Unlike
        // convertServerDateToTime, the result stays in milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat(TOKEN_EXPIRATION_TIME_STAMP);
        try {
            long milliSecond =  dateFormat.parse(dateStr).getTime();
            return milliSecond;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * convert millisecond to unix time
     * @param millisec
     * @return UNIX timestamp in second
     */
    public static long convertToUnixTime(final long millisec) {
        // The result truncates toward zero, so 1999 gives 1.
        return millisec / 1000;
    }

     /**
     * convert unix time to millisecond
     * @param unixTime
     * @return time in millisecond
     */
    public static long convertToNormalTime(final long unixTime) {
        // 1500 gives 1500000. Inputs above Long.MAX_VALUE / 1000 overflow.
        return unixTime * 1000;
    }

    /**
     * Convert string to integer
     * @param str String to convert integer
     * @return integer with string convert
     */
    public static int convertStringToInt(final String str) {
        int res;
        try {
            res = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // Null, empty or non-numeric input gives -1, which is the same result as parsing "-1".
            res = -1;
        }
        return res;
    }

    /**
     * Convert day format for interval screen
     * @param dateInMilliSec         
     * @return date string; early-morning times are shown on the previous day with hour + 24
     */
    public static String convertIntervalDayFormat(final long dateInMilliSec) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateInMilliSec);
        // Times before 2 AM count as part of the previous diary day.
        DAY_INTERVAL interval = getDayInterval(dateInMilliSec);
        if (interval == DAY_INTERVAL.PM_PREVIOUS_DAY) {
            // The date is moved back before any field is read. A time of 01:30 on the 1st of a
            // month becomes the last day of the previous month.
            cal.add(Calendar.DATE, -1);
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        if (interval == DAY_INTERVAL.PM_PREVIOUS_DAY) {
            // Hours run from 2 to 23 for normal times and from 24 to 25 for early-morning times;
            // for example, 01:30 is shown as 25:30.
            hour += 24; 
        }

        return String.format("%04d/%02d/%02d %02d:%02d", year, month, day, hour, min);
    }

    /**
     * check day interval
     * @param timeStamp time stamp
     * @return AM_CURRENT_DAY from 2 AM to noon, PM_PREVIOUS_DAY before 2 AM, otherwise PM_CURRENT_DAY
     */
    public static DAY_INTERVAL getDayInterval(final long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        int amPm = cal.get(Calendar.AM_PM);
        // Calendar.HOUR runs from 0 to 11, with midnight as 0. Within AM, only 0 and 1 give
        // PM_PREVIOUS_DAY.
        int hour = cal.get(Calendar.HOUR);
        if (amPm == Calendar.AM) {
            return (hour < 12 && hour >= 2) ? DAY_INTERVAL.AM_CURRENT_DAY : DAY_INTERVAL.PM_PREVIOUS_DAY;
        } else {
            return DAY_INTERVAL.PM_CURRENT_DAY;
        }
    }

    /**
     * Reset hour, minute, seconds,... of date to min time in a day
     * @param cal 
     */
    public static void resetCalendarToMinDay(final Calendar cal) {
        // This changes the caller's calendar in place and leaves the date fields as they are.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Reset hour, minute, seconds,... of date to max time in a day
     * @param cal
     */
    public static void resetCalendarToMaxDay(final Calendar cal) {
        // This sets 23:59:59.999, the last millisecond of the same day. Paired with
        // resetCalendarToMinDay, it gives an inclusive one-day range.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Convert hour in diary to 24 hours representation
     * @param timeStamp time stamp format
     * @return time string in 24 hours representation
     */
    public static String getEveningHourRepresentation(final long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        int hour;
        int amPm = cal.get(Calendar.AM_PM);
        if(amPm == Calendar.AM) {
            int hour1 = cal.get(Calendar.HOUR);            
            // This uses the same 2 AM cutoff as getDayInterval: 00:xx gives "24" and 01:xx gives
            // "25". The minutes are not included.
            if(hour1 < 2) {
                hour = hour1;
                hour += 24;
            } else {
                hour = cal.get(Calendar.HOUR_OF_DAY);
            }
        } else {
            hour = cal.get(Calendar.HOUR_OF_DAY);
        }
        try {
            return String.format("%d", hour);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Build a "HH:mm" time string, zero-padding single digits
     * @param hour hour in string format
     * @param minute minute in string format
     * @return time string, or empty string on error
     */
    public static String getSaveTimeString(final String hour, final String minute) {
        try {
            StringBuilder builder = new StringBuilder();

            //hour
            if (hour.length() == 1) {
                builder.append("0" + hour);
            } else {
                builder.append(hour);
            }

            builder.append(":");

            //minute
            if (TextUtils.isEmpty(minute)) {
                builder.append("00");
            } else if (minute.length() == 1) {
                builder.append("0" + minute);
            } else {
                builder.append(minute);
            }

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getHour(final String time) {
        BPVDiaryLogging.debug(TAG+".getMinute getHour = "+time);
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            // "9:05" gives "9", and a string with no colon is returned whole. For ":::", split
            // returns an empty array, the index throws, and the result is "".
            return time.split(":")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * get minute information from time
     * @param time time in minute, second
     * @return minute string
     */
    public static String getMinute(final String time) {
        BPVDiaryLogging.debug(TAG+".getMinute time = "+time);
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            // "09:05:30" gives "05". "9" or "9:" has no second element (trailing empties are
            // dropped), so the result is "".
            return time.split(":")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Current time in milliseconds folded into a non-negative int
     * @return Timestamp in int presentation in absolute value
     */
    public static int currentTimeMillis() {
        // The result lies between 0 and Integer.MAX_VALUE - 1 and wraps roughly every 24.8 days.
        // Values can only be ordered when they were taken close together.
        return Math.abs((int) (System.currentTimeMillis() % Integer.MAX_VALUE));
    }
}
