/*
 * Converts between dates and strings in fixed patterns: current or given times to text, text back
 * to Date, one text pattern sliced into another, a month or a day stepped, period strings built
 * and a birth date checked. All methods share the static SimpleDateFormat fields, so a setting
 * changed on one affects later calls. isValidBirthDay and getBirthDay call setLenient(false) on
 * formatyyyyMMdd and never restore it, so after either has run once, every later parse through
 * formatyyyyMMdd, in dateFromString, getMonthStr, getDayStr and getTimeMillsFromDateStr, rejects
 * out-of-range fields where it would otherwise roll them over.
 */
package jp.welvovan.welvovan_device_connect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers built on shared static SimpleDateFormat instances in the default locale and time
 * zone (formatyyyyMMddHHmmssTZ in UTC). On failure most methods rethrow RuntimeException.
 * getDate, getDateJap, getDisplayDate, dateFromString and dateFromCalStr return null, and
 * getTimeMillsFromDateStr returns 0.
 */
public class DateFormatUtils {
    /**
     * Only getIntDate uses this pattern; with no separators its eight digits parse straight to an
     * int, and any four-digit year keeps the value below Integer.MAX_VALUE.
     */
    public static SimpleDateFormat formatyyyyMMddInt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    public static SimpleDateFormat formatyyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static SimpleDateFormat formatyyyyMM = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    public static SimpleDateFormat formatHHmm = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static SimpleDateFormat formatyyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat formatyyyyMMddHHmmssDialog = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    /**
     * Z is a quoted literal, not a zone pattern, so the time is formatted in UTC, which the letter
     * Z marks.
     */
    public static SimpleDateFormat formatyyyyMMddHHmmssTZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    static {
        formatyyyyMMddHHmmssTZ.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    public static SimpleDateFormat formatyyyyMMddHHmm = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
    /**
     * The kanji are not ASCII letters, so SimpleDateFormat copies them literally and only MM and
     * dd are replaced.
     */
    public static SimpleDateFormat formatMMddJap = new SimpleDateFormat("MM" + "月" + "dd" + "日", Locale.getDefault());
    public static SimpleDateFormat formatyyyyMMddHHmmssSSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    public static String getDateTime() {
        try {
            return formatyyyyMMddHHmmss.format(new Date());
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }

    public static String getDateTimeMilliSec() {
        try {
            return formatyyyyMMddHHmmssSSS.format(new Date());
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }


    /**
     * 日時取得
     *
     * @return yyyyMMddHHmm
     */
    public static String getDateTimeyyyyMMddHHmm() {
        // The Date is created before the try so the error message can include it.
        Date d = new Date();
        try {
            return formatyyyyMMddHHmm.format(d);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date: " + d.toString());
        }
    }

    /**
     * 現在日の取得
     *
     * @return yyyy-MM-dd
     */
    public static String getToday() {
        try {
            return formatyyyyMMdd.format(new Date());
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }

    /**
     * 現在月の取得
     *
     * @return yyyy-MM
     */
    public static String getTodayyyyyMM() {
        try {
            return formatyyyyMM.format(new Date());
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }

    /**
     * HH:mm形式の現在時刻を取得
     *
     * @return HH:mm
     */
    public static String getNowHHmm() {
        try {
            return formatHHmm.format(new Date());
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }

    /**
     * 指定日時のHH:mm形式の時刻を取得
     *
     * @param dt 日時
     * @return HH:mm
     */
    public static String getNowHHmm(Date dt) {
        try {
            return formatHHmm.format(dt);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }

    /**
     * yyyy-MM形式の日付文字列からyy年MM月に変換
     *
     * @param dt yyyy-MM
     * @return yy年MM月
     */
    public static String getDayyyyyMM(String dt) {
        try {
            // Trace for yyyy-MM: replacing the dash gives yyyy年MM, appending 月 gives yyyy年MM月, and
            // substring(2, 8) keeps six characters from index 2, yy年MM月. Input shorter than seven
            // characters, or null, throws inside the try and is turned into the RuntimeException.
            return (dt.replace("-", "年") + "月").substring(2, 8);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }

    /**
     * Dialog用タイムスタンプ編集
     *
     * @return yyyy/MM/dd HH:mm:ss
     */
    public static String getTimestampDialog(Date dt) {
        try {
            return formatyyyyMMddHHmmssDialog.format(dt);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }

    /**
     * Dialog用タイムスタンプ文字列からDate型に変換
     *
     * @param dt yyyy/MM/dd HH:mm:ss
     */
    public static Date  getStringTimestampDialog(String dt) {
        try {
            return formatyyyyMMddHHmmssDialog.parse(dt);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }

    /**
     * 現在日時を取得.
     *
     * @return yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    public static String getDateTimeTZ() {
        try {
            return formatyyyyMMddHHmmssTZ.format(new Date());
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }

    }

    /**
     * 指定日時を取得.
     *
     * @param d 日付
     * @return yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    public static String getDateTimeTZ(Date d) {
        try {
            return formatyyyyMMddHHmmssTZ.format(d);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }


    /**
     * 各リスト画面用選択日文字列を取得する
     *
     * @param date 日付
     * @return String (yyyy-MM-dd形式)
     */
    public static String getChoiceDate(Date date) {

        String display = null;
        try {
            // Same output as getDate, but a failure throws where getDate returns null.
            display = formatyyyyMMdd.format(date);
        } catch (Exception e) {
            throw new RuntimeException("a bad date:");
        }
        return display;
    }

    /**
     * 日付文字列を取得する
     *
     * @param date 日付
     * @return String (yyyy-MM-dd形式)
     */
    public static String getDate(Date date) {

        String display = null;
        try {
            display = formatyyyyMMdd.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return display;
    }

    /**
     * 年月(yyyy-MM) を取得する
     *
     * @param date 日付
     * @return String (yyyy-MM形式)
     */
    public static String getMonth(Date date) {
        try {
            return formatyyyyMM.format(date);
        } catch (Exception ex) {
            throw new RuntimeException("a bad date:");
        }
    }


    /**
     * 日付文字列を取得（日本語）
     *
     * @param date 日付
     * @return String (MM月dd日形式)
     */
    public static String getDateJap(Date date) {

        String display = null;
        try {
            display = formatMMddJap.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return display;
    }

    /**
     * 表示用形式で日付文字列を取得する
     *
     * @param date 日付
     * @return String (yyyy-MM-dd HH:mm:ss形式)
     */
    public static String getDisplayDate(Date date) {

        String display = null;
        try {
            display = formatyyyyMMddHHmmss.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return display;
    }

    /**
     * 日付を数値で取得する
     *
     * @param date 日付
     * @return int (yyyyMMdd形式の数値）
     */
    public static int getIntDate(Date date) {

        String display = null;
        try {
            display = formatyyyyMMddInt.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If formatting failed, display is still null and Integer.parseInt(null) throws
        // NumberFormatException, so a failed format never yields a number.
        return Integer.parseInt(display);
    }

    /**
     * yyyy-MM-dd形式からMM月dd日へ変換
     *
     * @param day yyyy-MM-dd
     * @return MM月dd日
     */
    public static String getDayfromyyyyMMdd(String day) {
        // Trace for yyyy-MM-dd: each dash becomes 月, giving yyyy月MM月dd, and appending 日 gives
        // yyyy月MM月dd日; substring(5, 11) keeps indexes 5 to 10, MM月dd日. Nothing is caught here, so
        // input shorter than ten characters throws StringIndexOutOfBoundsException.
        return (day.replace("-", "月") + "日").substring(5, 11);
    }

    /**
     * リスト画面用日付表示(MM/dd)編集
     *
     * @param day yyyy-MM-dd
     * @return MM/dd
     */
    public static String getListDayMMdd(String day) {
        // replaceAll takes a regular expression, but a lone dash has no special meaning there;
        // yyyy/MM/dd then yields MM/dd from indexes 5 to 9, and input shorter than ten characters
        // throws.
        return day.replaceAll("-", "/").substring(5, 10);
    }


    /**
     * 現在日の取得
     *
     * @return yyyy-MM-dd
     */
    public static String getTodayStr() {
        // Same result as getToday, built from Calendar and without the RuntimeException wrapper.
        Calendar cal = Calendar.getInstance();
        return formatyyyyMMdd.format(cal.getTime());
    }

    /**
     * 文字列からDate型へ変換
     * @param dateStr yyyy-MM-dd
     * @return Date型
     */
    public static Date dateFromString(String dateStr) {

        Date date= null;

        try{
            date = formatyyyyMMdd.parse(dateStr);

        }catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return date;
    }

    /**
     * yyyy-MMからDate型へ変換
     * @param dateStr yyyy-MM
     * @return yyyy-MMの最初の日付
     */
    public static Date dateFromCalStr(String dateStr) {

        Date date= null;

        try{
            // Returns null on failure; getLastDayOfMonth relies on that to fall back to the
            // current month.
            date = formatyyyyMM.parse(dateStr);

        }catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return date;

    }

    /**
     * 次月、先月の月文字列を取得
     * @param grantDate yy年MM月
     * @param flag true=次月、false=先月
     * @return yyyy-MM
     */
    public static String getMonthStr(String grantDate, boolean flag){

        // Trace for yy年MM月: prefixing 20 gives 20yy年MM月, and the two replacements give 20yy-MM-01,
        // which formatyyyyMMdd can parse; two-digit years are therefore always read as 2000 to
        // 2099.
        grantDate = "20" + grantDate;
        grantDate = grantDate.replace("年","-");
        grantDate = grantDate.replace("月","-01");

        Date parseDate;
        try {
            parseDate = formatyyyyMMdd.parse(grantDate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parseDate);
            // Calendar.add carries into the year, so month 12 stepped forward gives month 01 of
            // the next year, and month 01 stepped back gives 12 of the previous year.
            if(flag) {
                calendar.add(Calendar.MONTH, 1);
            } else {
                calendar.add(Calendar.MONTH, -1);
            }

            Date requestDate = calendar.getTime();

            return formatyyyyMM.format(requestDate);

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * 次日、前日の日文字列取得
     * @param currentDate yyyy-MM-dd
     * @param flag true=次日、false=前日
     * @return yyyy-MM-dd
     */
    public static String getDayStr(String currentDate, boolean flag){

        Date parseDate;
        try {
            parseDate = formatyyyyMMdd.parse(currentDate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parseDate);
            if(flag) {
                // Adding to DAY_OF_MONTH carries into the month and year, so the last day of a
                // month plus one gives the first day of the next.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }

            Date requestDate = calendar.getTime();

            return formatyyyyMMdd.format(requestDate);

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * 日付文字列月の最終日を取得する
     * @param date yyyy-MM
     * @return 月の最終日
     */
    public static int getLastDayOfMonth(String date) {

        Calendar cal = Calendar.getInstance();
        Date tempDate = dateFromCalStr(date);
        // When dateFromCalStr returns null, cal keeps the current time, so an unparseable string
        // yields the length of the current month and raises no error.
        if (tempDate != null) {
            cal.setTime(tempDate);
        }
        // getActualMaximum gives the real length of that month, for example 29 for month 02 in a
        // leap year and 30 for month 04.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 期間用の日付文字列を取得する
     * ex. yyyy-MM-01/yyyy-MM-dd
     * @param date 日付文字列
     * @param lastDay 最終日
     * @return 期間文字列
     */
    public static String getPeriod(String date, int lastDay) {

        // %02d pads the day to two digits: lastDay 9 gives -09 and 30 gives -30; date is expected
        // as yyyy-MM so both halves form yyyy-MM-dd.
        return String.format("%s-01/%s-%02d", date, date, lastDay);
    }

    /**
     * 実行月の期間文字列を取得する
     * ex. yyyy-MM-01/yyyy-MM-lastDay
     * @return 期間文字列
     */
    public static String getThisMonthPeriod() {

        String date = DateFormatUtils.getTodayyyyyMM();

        return String.format("%s-01/%s-%02d",
                date, date, DateFormatUtils.getLastDayOfMonth(date));
    }

    /**
     * 日付文字列からyyyy-MMを取得する
     * @param date yyyy-MM-dd
     * @return yyyy-MM
     */
    public static String getMonthStr(String date) {

        // Keeps the first seven characters, yyyy-MM; shorter input throws
        // StringIndexOutOfBoundsException.
        return date.substring(0, 7);
    }

    /**
     * 生年月日の妥当性を判断する
     */
    public static boolean isValidBirthDay(String yearTmp, String monthTmp, String dayTmp) {

        Date birthDay = null;

        // Single-digit month and day are padded first so the string can be compared character for
        // character with the reformatted date.
        String birthDayTmp = yearTmp + "-" +
                getBirthNumber2(monthTmp) + "-" +
                getBirthNumber2(dayTmp);

        try {
            // On a first call formatyyyyMMdd may still be lenient, so month 13 rolls into January
            // of the next year and does not fail; the round trip below catches that case. Once
            // leniency is off, the parse itself throws and the catch returns false.
            birthDay = formatyyyyMMdd.parse(birthDayTmp);

            if (!isBirthDayBeforeToday(birthDay)) {
                return false;
            }

            formatyyyyMMdd.setLenient(false);
            // The formatted text differs from the input whenever the parse rolled a field over, so
            // equality holds only for a real calendar day.
            return birthDayTmp.equals(formatyyyyMMdd.format(birthDay));

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 月日の数値文字列を2桁にする
     */
    public static String getBirthNumber2(String dayStr) {

        // Only a one-character string is padded; empty or longer strings come back unchanged.
        if (dayStr.length() == 1) {
            dayStr = "0" + dayStr;
        }
        return dayStr;
    }

    /**
     * 月日を1桁にする
     */
    public static String getBirthNumber1(String dayStr) {

        // Strips the zero only from a two-character string starting with 0, so 05 becomes 5 and 00
        // becomes 0, while 10 and 005 stay as they are.
        if (dayStr.length() == 2 && dayStr.startsWith("0")) {
            dayStr = dayStr.substring(1, 2);
        }
        return dayStr;
    }

    /**
     * 生年月日が今日以前の日付かどうかを判断する
     */
    public static boolean isBirthDayBeforeToday(Date birthDay) {

        boolean isValid = false;
        Date today = new Date();
        Date baseDay;
        try {
            // Both bounds are inclusive through the compareTo checks, and today is the current
            // instant, so a birth date parsed as midnight today passes.
            baseDay = formatyyyyMMdd.parse("1000-01-01");
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        boolean isBirthDay = birthDay.before(today) || birthDay.compareTo(today) == 0;
        boolean isBaseDay = birthDay.after(baseDay) || birthDay.compareTo(baseDay) == 0;
        if (isBirthDay && isBaseDay) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * 生年月日文字列を取得す
     *
     * @param year  yyyy
     * @param month M
     * @param day   d
     * @return yyyy-MM-dd
     */
    public static String getBirthDay(String year, String month, String day) {

        Date birthDay;
        String birthDayTmp = year + "-" + month + "-" + day;
        try {
            // Leniency is turned off before parsing, so out-of-range fields throw; the count of
            // pattern letters is ignored when parsing numbers, so month 3 and day 7 are accepted
            // and come back padded as -03-07.
            formatyyyyMMdd.setLenient(false);
            birthDay = formatyyyyMMdd.parse(birthDayTmp);
            return formatyyyyMMdd.format(birthDay);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 日付文字列から時間を変更し、ミリ秒を取得する
     *
     * @param date yyyy-MM-dd
     * @return 引数のdateの時刻を0時0分0秒にしたミリ秒
     */
    public static long getTimeMillsFromDateStr(String date) {

        long timeMills = 0;

        try {
            Calendar cal = Calendar.getInstance();
            Date dateFromDate = formatyyyyMMdd.parse(date);
            cal.setTimeInMillis(dateFromDate.getTime());
            // Parsing yyyy-MM-dd already yields midnight in the default zone, so these sets keep
            // that time; MILLISECOND is not reset but is 0 from the parse. A failed parse leaves
            // timeMills at 0.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            timeMills = cal.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeMills;
    }
}
