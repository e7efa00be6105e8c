package clouds.inc.jp.bpvdiary.utilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Numbers to and from the text of the input fields and the server's form fields. '.' is the
 * decimal separator whatever the device's locale.
 */
public class NumericParsingUtilities {

    /**
     * @return the value of the text, or 0 when it is no number
     */
    public static float getFloatValue(final String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "" for 0, else at most one decimal: 170.0 gives "170", 170.55 gives "170.6".
     */
    public static String getFloatStringRepresentationForHeight(final float height) {
        return height == 0 ? "" : format("0.#", height);
    }

    /**
     * "" for 0, else at most two decimals: 60.0 gives "60", 60.456 gives "60.46".
     */
    public static String getFloatStringRepresentationForWeight(final float weight) {
        return weight == 0 ? "" : format("0.##", weight);
    }

    public static String getIntStringRepresentation(final int value) {
        return String.valueOf(value);
    }

    /**
     * Always one decimal: 170 gives "170.0".
     */
    public static String getFloatStringRepresentation1f(final float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Always two decimals: 60 gives "60.00".
     */
    public static String getFloatStringRepresentation2f(final float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String format(final String pattern, final float value) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
