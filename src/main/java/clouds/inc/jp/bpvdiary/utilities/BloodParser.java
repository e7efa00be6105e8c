package clouds.inc.jp.bpvdiary.utilities;

/**
 * <p>概要：血圧情報の文字列配列を解析するオブジェクト
 *
 */
public final class BloodParser {

	/**
	 * Values are read by position: 0 contraction, 1 expansion, 2 pulse. Missing positions stay
	 * null and extra entries are ignored; null or empty input gives all three as null.
	 */
	public static BloodResult parse(final String[] fcvValues) {
        final BloodResult bloodResult = new BloodResult();
        if (fcvValues == null || fcvValues.length == 0) {
            return bloodResult;
        } else {
            if (fcvValues.length > 0) {
                bloodResult.setContraction(fcvValues[0]);
            }
            if (fcvValues.length > 1) {
                bloodResult.setExpansion(fcvValues[1]);
            }
            if (fcvValues.length > 2) {
                bloodResult.setPulse(fcvValues[2]);
            }
            return bloodResult;
        }
	}

}
