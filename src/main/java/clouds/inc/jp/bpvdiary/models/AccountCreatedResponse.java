/*
 * Holds the fields of an account-creation reply, which Gson fills from the JSON keys named by each
 * @SerializedName, and exposes them through plain getters and setters with no checks. Keys absent
 * from the JSON leave the int fields at 0 and the String fields null.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class AccountCreatedResponse {
	@SerializedName("id")
	private int mId;
	@SerializedName("code")
	private String mCode;

	/**
	 * Kept as a raw int; no meaning is given to its values here.
	 */
	@SerializedName("registration_status")
	private int mRegistrationStatus;
	@SerializedName("email")
	private String mEmail;

	@SerializedName("phoneno")
	private String mPhoneNo;

	public AccountCreatedResponse( int id, String code, int registrationStatus, String email,String phoneno ) {
		this.mId = id;
		this.mCode = code;
		this.mRegistrationStatus = registrationStatus;
		this.mEmail = email;
		this.mPhoneNo = phoneno;
	}

	/**
	 * Lets Gson build an empty instance before it writes the fields.
	 */
	public AccountCreatedResponse() {
	}

	public int getId() {
		return mId;
	}

	public void setId( int id ) {
		this.mId = id;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode( String pCode ) {
		this.mCode = pCode;
	}

	public int getRegistrationStatus() {
		return mRegistrationStatus;
	}

	public void setRegistrationStatus( int registrationStatus ) {
		this.mRegistrationStatus = registrationStatus;
	}

	/**
	 * Email
	 */
	public String getEmail() {
		return mEmail;
	}

	public void setEmail( String pEmail ) {
		this.mEmail = pEmail;
	}

	/**
	 * Phone No
	 */
	public String getPhoneNo() {
		return mPhoneNo;
	}

	public void setPhoneNo( String pPhoneNo ) {
		this.mPhoneNo = pPhoneNo;
	}
}
