/*
 * Carries the required version, an update URL and an update message, which Gson reads from
 * snake_case keys. It has an empty constructor for Gson and a full one for building an instance by
 * hand.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class LatestVersionInfo {
	/**
	 * The version is kept as a String, and this class never compares it against anything.
	 */
	@SerializedName("required_version")
	private String mRequiredVersion;
	@SerializedName("update_url")
	private String mUpdateUrl;
	@SerializedName("update_message")
	private String mUpdateMessage;

	/**
	 * The parameter order is required version, URL, then message. All three are Strings, so a swap
	 * still compiles.
	 */
	public LatestVersionInfo(String requireVersion, String updateUrl, String updateMessage) {
		this.mRequiredVersion = requireVersion;
		this.mUpdateUrl = updateUrl;
		this.mUpdateMessage = updateMessage;
	}

	public LatestVersionInfo() {
	}

	/**
	 * Required Version
	 */
	public String getRequiredVersion() {
		return mRequiredVersion;
	}

	public void setRequiredVersion( String requiredVersion ) {
		this.mRequiredVersion = requiredVersion;
	}

	/**
	 * Update URL
	 */
	public String getUpdateUrl() {
		return mUpdateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.mUpdateUrl = updateUrl;
	}

	/**
	 * Update Message
	 */
	public String getUpdateMessage() {
		return mUpdateMessage;
	}

	public void setUpdateMessage(String updateMessage) {
		this.mUpdateMessage = updateMessage;
	}
}
