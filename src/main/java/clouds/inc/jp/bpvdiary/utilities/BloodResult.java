/*
 * Holds contraction, expansion and pulse as strings, each null until set. The setters are
 * package-private, so only code in this package, such as BloodParser, can fill it; the getters are
 * public.
 */
package clouds.inc.jp.bpvdiary.utilities;

/***
 * <p>概略：血圧情報を管理します
 *
 */
public final class BloodResult {

    private String mContraction;
    private String mExpansion;
    private String mPulse;

    void setContraction(final String value) {
        mContraction = value;
    }

    void setExpansion(final String value) {
        mExpansion = value;
    }

    void setPulse(final String value) {
        mPulse = value;
    }

    public String getContraction() {
        return mContraction;
    }

    public String getExpansion() {
        return mExpansion;
    }

    public String getPulse() {
        return mPulse;
    }
}
