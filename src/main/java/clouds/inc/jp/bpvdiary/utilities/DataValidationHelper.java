/*
 * Checks user-entered strings field by field and returns true only for accepted input; it also
 * shows an error dialog with an OK button. Most checks first test the string length or a regular
 * expression, then parse the number and compare it with a range, returning false when parsing
 * throws. The methods are independent and keep no state. Every method except isValidDate calls a
 * method on its argument outside any try, so a null argument throws a NullPointerException.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import java.util.Calendar;

/**
 * <p>概要：各画面の入力値検証を共通化するヘルパ
 *
 */
public final class DataValidationHelper {

    private static final String TAG = "DataValidationHelper";

    /**
     * Accepts 10 or 11 ASCII digits only: "09012345678" passes, while "090-1234-5678" and
     * "+819012345678" fail because of the hyphens and the plus sign.
     */
    public static boolean isValidPhoneNumber(final String phoneNumber) {
        if (phoneNumber.matches("^[0-9]{10,11}$")) {
            return true;
        }
        return false;
    }

    public static boolean isValidEmail(final String email) {
        final String regex = "[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@"
                + "(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9]{2,}(?:[a-z0-9-]*[a-z0-9]{2,})?";
        if (email.toLowerCase().matches(regex)) {
            return true;
        }
        return false;
    }

    /**
     * Requires at least 8 characters, each a letter, a digit or one of @#$%^&+=. There is no upper
     * limit and no required mix, so "aaaaaaaa" passes.
     */
    public static boolean isValidPassword(final String password) {
        if (password.matches("^[a-zA-Z0-9@#$%^&+=]{8,}$")) {
            return true;
        }
        return false;
    }

    /**
     * Requires exactly four characters that parse to 1000–9999. "0999" has four characters but
     * parses to 999 and fails, and "abcd" fails in parseInt.
     */
    public static boolean isValidYear(final String year) {
        // 1000から9999の4桁数値
        int yearInt;
        if (year.length() != 4) {
            return false;
        } else {
            try {
                yearInt = Integer.parseInt(year);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (yearInt > 9999 || yearInt < 1000) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Accepts one or two characters that parse to 1–12, so "7" and "07" pass; "" fails in parseInt
     * and "-1" fails the range.
     */
    public static boolean isValidMonth(final String month) {
        // 01-12の2桁数値
        // 1-9 のような0埋めなしの入力も許容する
        if (month.length() > 2) {
            return false;
        } else {
            int monthInt;
            try {
                monthInt = Integer.parseInt(month);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (monthInt > 12 || monthInt < 1) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Same shape as isValidMonth with the range 1–31. The day is not checked against the month
     * here; isValidDate does that.
     */
    public static boolean isValidDay(final String day) {
        // 01-31の2桁数値
        // 1-9 のような0埋めなしの入力も許容する
        if (day.length() > 2) {
            return false;
        } else {
            int dayInt;
            try {
                dayInt = Integer.parseInt(day);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (dayInt > 31 || dayInt < 1) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static boolean isValidDate(final String year, final String month, final String day) {
        try {
            final int yearFromEdit = Integer.parseInt(year);
            // Calendar months are zero-based, so an entered "3" becomes 2, March.
            final int monthFromEdit = Integer.parseInt(month) - 1;
            final int dayFromEdit = Integer.parseInt(day);
            final Calendar calendar = Calendar.getInstance();
            // calendar.set(year, month, day) changes only those three fields, so the other fields
            // keep whatever resetCalendarToMinDay left.
            TimeStampProcessing.resetCalendarToMinDay(calendar);
            calendar.set(yearFromEdit, monthFromEdit, dayFromEdit);
            // With leniency off, getTime recomputes and throws IllegalArgumentException for a day
            // that does not exist, such as February 30, instead of rolling it into March; the
            // catch below turns that into false.
            calendar.setLenient(false);
            // Dates after the current moment are rejected as future dates.
            if (calendar.getTime() != null && calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                BPVDiaryLogging.debug("DataValidationHelper.isValidDate valid date");
                return true;
            } else {
                BPVDiaryLogging.debug("DataValidationHelper.isValidDate future date");
                return false;
            }
        } catch (Exception e) {
            // 数値でない入力や存在しない日付はここに来る
            BPVDiaryLogging.debug("DataValidationHelper.isValidDate simply invalid date");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Allows at most 5 characters and one decimal digit, with a value in (0, 999.9]. Example:
     * "170.5" has its dot at index 3, so 5 - 3 - 1 = 1 decimal and it passes; "99.55" gives 2
     * decimals and fails; "1000" parses above 999.9 and fails.
     */
    public static boolean isValidHeight(final String height) {
        // 999.9以下の身長の数値
        final int points = height.indexOf('.');
        if (height.length() > 5) {
            return false;
        } else {
            if (points > 0 && height.length() - points - 1 > 1) {
                // 小数点下2位以下は認めない
                return false;
            }
            float heightFromEdit;
            try {
                heightFromEdit = Float.parseFloat(height);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (heightFromEdit <= 0) {
                return false;
            } else if (heightFromEdit > 999.9f) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Same scheme with at most 6 characters and two decimals, value in (0, 999.99]. Example:
     * "65.125" has its dot at index 2, so 6 - 2 - 1 = 3 decimals and it fails; "65.12" passes; "0"
     * fails the positive check.
     */
    public static boolean isValidWeight(final String weight) {
        // 999.99以下の体重の数字
        final int points = weight.indexOf('.');
        if (weight.length() > 6) {
            return false;
        } else {
            if (points > 0 && weight.length() - points - 1 > 2) {
                // 小数点下3位以下は認めない
                return false;
            }
            float weightFromEdit;
            try {
                weightFromEdit = Float.parseFloat(weight);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (weightFromEdit <= 0) {
                return false;
            } else if (weightFromEdit > 999.99f) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Accepts one or two characters that parse to 2–11: "02" and "2" pass, while "1" and "12"
     * fail.
     */
    public static boolean isValidMorningHour(final String morning) {
        // 02-11の2桁数値
        if (morning.length() > 2) {
            return false;
        } else {
            int morningInt;
            try {
                morningInt = Integer.parseInt(morning);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (morningInt > 11 || morningInt < 2) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Accepts one or two characters that parse to 12–25, so "24" and "25" pass. The range starts
     * where isValidMorningHour's 2–11 ends.
     */
    public static boolean isValidEveningHour(final String evening) {
        // 12-25の2桁数値
        if (evening.length() > 2) {
            return false;
        } else {
            int eveningInt;
            try {
                eveningInt = Integer.parseInt(evening);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (eveningInt > 25 || eveningInt < 12) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The regex admits only one or two digits, and || stops at the first true test, so parseInt
     * never sees non-digits. "7", "07" and "23" pass; "24" fails.
     */
    public static boolean isValidHour(final String hour) {
        // 00-23の2桁時間
        if (!hour.matches("^[0-9]{1,2}$") || Integer.parseInt(hour) >= 24) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the same regex gate as isValidHour with a limit of 60, so "59" passes and "60" fails.
     */
    public static boolean isValidMinute(final String minute) {
        // 00-59の2桁時間
        if (!minute.matches("^[0-9]{1,2}$") || Integer.parseInt(minute) >= 60) {
            return false;
        } else {
            int minutesFromEdit;
            try {
                minutesFromEdit = Integer.parseInt(minute);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (minutesFromEdit > 59 || minutesFromEdit < 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Requires two or three characters that parse to 10–999: "80" and "120" pass, "9" fails the
     * length test and "-9" fails the range.
     */
    public static boolean isValidContraction(final String contraction) {
        // 10-999の2桁または3桁数値
        int contractionDigits;
        if (contraction.length() != 2 && contraction.length() != 3) {
            return false;
        } else {
            try {
                contractionDigits = Integer.parseInt(contraction);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (contractionDigits > 999 || contractionDigits < 10) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Same rule as isValidContraction: two or three characters with a value of 10–999.
     */
    public static boolean isValidExpansion(final String expansion) {
        // 10-999の2桁または3桁数値
        int expansionDigits;
        if (expansion.length() != 2 && expansion.length() != 3) {
            return false;
        } else {
            try {
                expansionDigits = Integer.parseInt(expansion);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (expansionDigits > 999 || expansionDigits < 10) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Same two-or-three-character, 10–999 rule, applied to the pulse.
     */
    public static boolean isValidPulse(final String pulse) {
        // 10-999の2桁または3桁数値
        int pulseDigits;
        if (pulse.length() != 2 && pulse.length() != 3) {
            return false;
        } else {
            try {
                pulseDigits = Integer.parseInt(pulse);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (pulseDigits > 999 || pulseDigits < 10) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Counts String.length(), that is UTF-16 units, so characters outside the Basic Multilingual
     * Plane count as two toward the 400 limit.
     */
    public static boolean isValidMemo(final String string) {
        // 400文字以内
        if (string.length() > 400) {
            return false;
        } else {
            return true;
        }
    }

    /* 血圧登録データの状態 */
    public enum BLOODPRESSURE_REGISTRATION_DATA_STATUS {
        NO_DATA,
        INVALID_DATA,
        VALID_DATA,
    }

    /**
     * Logs every frame of the current thread's stack, then shows a dialog with the message and an
     * OK button that only dismisses it. The message comes first and the context second, the
     * reverse of BPVDialog.showOkDialog. The context must be non-null because it builds the dialog
     * and supplies the button text.
     */
    public static void showErrorDialog(final String errorMessage, final Context context) {
        BPVDiaryLogging.debug("showErrorDialog");
        for (StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            BPVDiaryLogging.debug(stackTraceElement + "");
        }
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(errorMessage);
        alertDialogBuilder.setPositiveButton(context.getString(R.string.data_validation_dialog_button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                        _dialog.dismiss();
                    }
                });
        // AlertDialog.Builder.show creates and shows the dialog in one call. The dialog stays
        // cancelable by default, and unlike BPVDialog no close callback is offered.
        alertDialogBuilder.show();
    }
}
