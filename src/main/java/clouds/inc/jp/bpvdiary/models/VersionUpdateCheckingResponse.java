/*
 * Maps the version-check response, holding one LatestVersionInfo for the "ios" key and one for the
 * "android" key.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class VersionUpdateCheckingResponse {
    @SerializedName("ios")
    private LatestVersionInfo mIOs;
    @SerializedName("android")
    private LatestVersionInfo mAndroid;

    /**
     * Pre-fills both entries so that getIOs and getAndroid return an object even when the response
     * lacks that platform's key.
     */
    public VersionUpdateCheckingResponse() {
        mIOs = new LatestVersionInfo();
        mAndroid = new LatestVersionInfo();
    }

    public VersionUpdateCheckingResponse(LatestVersionInfo iOs, LatestVersionInfo android) {
        mIOs = iOs;
        mAndroid = android;
    }

    public LatestVersionInfo getIOs() {
        return mIOs;
    }

    public void setIOs(LatestVersionInfo IOs) {
        mIOs = IOs;
    }

    public LatestVersionInfo getAndroid() {
        return mAndroid;
    }

    public void setAndroid(LatestVersionInfo android) {
        mAndroid = android;
    }
}
