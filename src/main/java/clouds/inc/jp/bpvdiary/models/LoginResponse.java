/*
 * Holds a login reply: the account id, registration status, access token, expiry and timestamp
 * strings, a nested user object and a numeric expires_in. Gson maps each field from its key and
 * builds UserInfo from the "user" object. The getters and setters pass values through unchanged.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
	@SerializedName("id")
	private int mId;
	@SerializedName("registration_status")
	private int mRegistrationStatus;
	@SerializedName("access_token")
	private String mAccessToken;
	/**
	 * The expires string and the expires_in number come from separate keys, and nothing here keeps
	 * them consistent with each other.
	 */
	@SerializedName("expires")
	private String mExpires;
	@SerializedName("created")
	private String mCreated;
	@SerializedName("modified")
	private String mModified;
	/**
	 * Null when the reply has no "user" key.
	 */
	@SerializedName("user")
	private UserInfo mUserInfo;
	/**
	 * Held as a long. A missing key leaves it 0, which callers cannot tell apart from an explicit
	 * 0.
	 */
	@SerializedName("expires_in")
	private long mExpiresIn;

	/**
	 * The arguments are positional and several Strings sit in a row, so swapping expires, created
	 * and modified still compiles.
	 */
	public LoginResponse(int id, int registrationStatus, String accessToken, String expires, String created, String modified, UserInfo userInfo,long expiresIn) {
		this.mId = id;
		this.mRegistrationStatus = registrationStatus;
		this.mAccessToken = accessToken;
		this.mExpires = expires;
		this.mCreated = created;
		this.mModified = modified;
		this.mUserInfo = userInfo;
		this.mExpiresIn=expiresIn;
	}

	/**
	 * Lets Gson create the object before it fills the fields.
	 */
	public LoginResponse() {
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getRegistrationStatus() {
		return mRegistrationStatus;
	}

	public void setRegistrationStatus(int registrationStatus) {
		this.mRegistrationStatus = registrationStatus;
	}

	/**
	 * Access Token
	 * @return the Access Token
	 */
	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	/**
	 * Expires
	 * @return the Expires
	 */
	public String getExpires() {
		return mExpires;
	}

	public void setExpires(String expires) {
		this.mExpires = expires;
	}

	/**
	 * Created
	 * @return the Created
	 */
	public String getCreated() {
		return mCreated;
	}

	public void setCreated(String created) {
		this.mCreated = created;
	}

	/**
	 * Modified
	 * @return the Modified
	 */
	public String getModified() {
		return mModified;
	}

	public void setModified(String modified) {
		this.mModified = modified;
	}

	/**
	 * User
	 * @return the User
	 */
	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.mUserInfo = userInfo;
	}

	/**
	 * Expires In
	 * @return the Expires In
	 */
	public long getExpiresIn() {
		return mExpiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.mExpiresIn = expiresIn;
	}
}
