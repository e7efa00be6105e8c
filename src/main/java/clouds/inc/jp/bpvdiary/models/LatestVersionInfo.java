package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

/**
 * Version, URL and message are raw strings. Any version comparison is left to the caller.
 */
public class LatestVersionInfo {
	@SerializedName("required_version")
	private String mRequiredVersion;
	@SerializedName("update_url")
	private String mUpdateUrl;
	@SerializedName("update_message")
	private String mUpdateMessage;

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

	/**
	 * Parameter names here do not follow the fields. Each setter writes only the field its own
	 * name gives.
	 */
	public void setRequiredVersion( String accessToken ) {
		this.mRequiredVersion = accessToken;
	}

	/**
	 * Update URL
	 */
	public String getUpdateUrl() {
		return mUpdateUrl;
	}

	public void setUpdateUrl(String client) {
		this.mUpdateUrl = client;
	}

	/**
	 * Update Message
	 */
	public String getUpdateMessage() {
		return mUpdateMessage;
	}

	public void setUpdateMessage(String expires) {
		this.mUpdateMessage = expires;
	}
}
