/*
 * Runs the NumericParsingUtilities checks under Locale.GERMANY, whose decimal separator is a
 * comma, to show that parsing and formatting still use a point. The previous default locale is
 * restored in finally so later tests are not affected.
 */
package clouds.inc.jp.bpvdiary.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class NumericParsingUtilitiesTest {

    @Test
    public void formatsWithAPointWhateverTheLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(170.5f, NumericParsingUtilities.getFloatValue("170.5"), 0);
            assertEquals("", NumericParsingUtilities.getFloatStringRepresentationForHeight(0));
            assertEquals("170", NumericParsingUtilities.getFloatStringRepresentationForHeight(170f));
            // Heights get at most one decimal: 170.55f becomes "170.6", a whole 170f drops the
            // decimal, and 0 gives an empty string.
            assertEquals("170.6", NumericParsingUtilities.getFloatStringRepresentationForHeight(170.55f));
            assertEquals("", NumericParsingUtilities.getFloatStringRepresentationForWeight(0));
            // Weights get two decimals: 60.456f rounds to "60.46".
            assertEquals("60.46", NumericParsingUtilities.getFloatStringRepresentationForWeight(60.456f));
            assertEquals("170.0", NumericParsingUtilities.getFloatStringRepresentation1f(170f));
            assertEquals("60.50", NumericParsingUtilities.getFloatStringRepresentation2f(60.5f));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
