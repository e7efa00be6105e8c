/*
 * Pins the boundaries of DataValidationHelper's string checks: just-valid and just-invalid values
 * for hours, evening hours, minutes, the two pressures, pulse and memo length, plus empty,
 * negative and non-digit input.
 */
package clouds.inc.jp.bpvdiary.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The input rules that the register form's checks rest on.
 */
public class BloodPressureValidationTest {

    @Test
    public void hoursMinutesReadingsAndMemoKeepTheirRanges() {
        assertTrue(DataValidationHelper.isValidHour("23"));
        // Ordinary hours stop at 23.
        assertFalse(DataValidationHelper.isValidHour("24"));
        // evening rows: what addNewData writes for 00:00-01:59 (24, 25) passes
        assertTrue(DataValidationHelper.isValidEveningHour("12"));
        // Evening rows accept 12 through 25, so 11 and 26 fail.
        assertTrue(DataValidationHelper.isValidEveningHour("25"));
        assertFalse(DataValidationHelper.isValidEveningHour("26"));
        assertFalse(DataValidationHelper.isValidEveningHour("11"));
        assertTrue(DataValidationHelper.isValidMinute("59"));
        assertFalse(DataValidationHelper.isValidMinute("60"));
        assertTrue(DataValidationHelper.isValidContraction("10"));
        // Contraction accepts 10 but not the four-digit 1000; expansion accepts 999 but rejects 9,
        // so it has a lower bound above one digit.
        assertFalse(DataValidationHelper.isValidContraction("1000"));
        assertTrue(DataValidationHelper.isValidExpansion("999"));
        assertFalse(DataValidationHelper.isValidExpansion("9"));
        assertFalse(DataValidationHelper.isValidPulse("6a"));
        // new char[400] is 400 NUL characters, so only the length limit is tested here, not the
        // content.
        assertTrue(DataValidationHelper.isValidMemo(new String(new char[400])));
        assertFalse(DataValidationHelper.isValidMemo(new String(new char[401])));
    }

    @Test
    public void emptyNegativeOrNonDigitHoursAndMinutesFail() {
        // These must return false rather than throw, so parsing failures are handled inside the
        // checks.
        assertFalse(DataValidationHelper.isValidHour(""));
        assertFalse(DataValidationHelper.isValidHour("-1"));
        assertFalse(DataValidationHelper.isValidHour("a"));
        assertFalse(DataValidationHelper.isValidMinute(""));
        assertFalse(DataValidationHelper.isValidMinute("a"));
    }
}
