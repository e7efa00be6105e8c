/*
 * Maps a string array to a BloodResult by position: element 0 becomes the contraction, element 1
 * the expansion and element 2 the pulse. Extra elements are ignored, and missing ones stay null.
 */
package clouds.inc.jp.bpvdiary.utilities;

/**
 * <p>概要：血圧情報の文字列配列を解析するオブジェクト
 *
 */
public final class BloodParser {

	public static BloodResult parse(final String[] values) {
        final BloodResult bloodResult = new BloodResult();
        // Example: {"120","80"} sets the contraction and expansion and leaves the pulse null.
        if (values == null || values.length == 0) {
            return bloodResult;
        } else {
            if (values.length > 0) {
                bloodResult.setContraction(values[0]);
            }
            if (values.length > 1) {
                bloodResult.setExpansion(values[1]);
            }
            if (values.length > 2) {
                bloodResult.setPulse(values[2]);
            }
            return bloodResult;
        }
	}

}
