/*
 * Maps the user profile exchanged as JSON: contact details, names, a sex code, the birthday,
 * height and weight, recording counters, registration status and timestamps. Each field has a
 * getter and a setter. Two helpers read the integer sex code, where 0 is the default kept until a
 * value arrives.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    /**
     * ID for the user.
     */
    @SerializedName("id")
    private int mId;

    /**
     * Email address for the user.
     */
    @SerializedName("email")
    private String mEmail;

    /**
     * Phone number for the user.
     */
    @SerializedName("phoneno")
    private String mPhoneNo;

    /**
     * Family name for the user.
     */
    @SerializedName("name_family")
    private String mFamilyName;

    /**
     * Given name for the user.
     */
    @SerializedName("name_given")
    private String mGivenName;

    /**
     * Sex for the user.
     */
    @SerializedName("sex")
    private int mSex = 0;

    /**
     * Birthday for the user.
     */
    @SerializedName("birthday")
    private String mBirthday;

    /**
     * Height for the user.
     */
    @SerializedName("height")
    private float mHeight;

    /**
     * Weight for the user.
     */
    @SerializedName("weight")
    private float mWeight;

    /**
     * Stored as raw text; nothing here parses it or checks its format.
     */
    @SerializedName("recorded")
    private String mRecorded;

    /**
     * Recording days for the user.
     */
    @SerializedName("recording_days")
    private int mRecordingDays;

    /**
     * Recording days prize for the user.
     */
    @SerializedName("recording_days_prize")
    private int mRecordingDaysPrize;

    /**
     * registration status for the user.
     */
    @SerializedName("registration_status")
    private int mRegistrationStatus;

    /**
     * Created date for the user.
     */
    @SerializedName("created")
    private String mCreated;

    /**
     * Modified date for the user.
     */
    @SerializedName("modified")
    private String mModified;


    /**
     * Leaves mSex at its initializer 0, so a profile parsed without "sex" reports isGenderSet as
     * false. The counters and measurements default to 0 and the strings to null.
     */
    public UserInfo() {}

    /**
     * Sets every field from its argument, including sex, so passing 0 here also marks the gender
     * as not set.
     */
    public UserInfo(int id, String email, String phoneNo, String familyName, String givenName, int sex, String birthday,
                    float height, float weight, String recorded, int recordingDays, int recordingDaysPrize,
                    int registrationStatus, String created, String modified) {
        mId = id;
        mEmail = email;
        mPhoneNo = phoneNo;
        mFamilyName = familyName;
        mGivenName = givenName;
        mSex = sex;
        mBirthday = birthday;
        mHeight = height;
        mWeight = weight;
        mRecorded = recorded;
        mRecordingDays = recordingDays;
        mRecordingDaysPrize = recordingDaysPrize;
        mRegistrationStatus = registrationStatus;
        mCreated = created;
        mModified = modified;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPhoneNo() {
        return mPhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        mPhoneNo = phoneNo;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public void setFamilyName(String familyName) {
        mFamilyName = familyName;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public void setGivenName(String givenName) {
        mGivenName = givenName;
    }

    public int getSex() {
        return mSex;
    }

    /**
     * No range check is made: any int is stored, and isMale and isGenderSet read it as is.
     */
    public void setSex(int sex) {
        mSex = sex;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    /**
     * Returns 0.0f when the JSON had no "height" key, since the field is a primitive float.
     */
    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public float getWeight() {
        return mWeight;
    }

    public void setWeight(float weight) {
        mWeight = weight;
    }

    public String getRecorded() {
        return mRecorded;
    }

    public void setRecorded(String recorded) {
        mRecorded = recorded;
    }

    /**
     * Both recording counters are plain ints copied from the JSON; this class does not compute or
     * increment them.
     */
    public int getRecordingDays() {
        return mRecordingDays;
    }

    public void setRecordingDays(int recordingDays) {
        mRecordingDays = recordingDays;
    }

    public int getRecordingDaysPrize() {
        return mRecordingDaysPrize;
    }

    public void setRecordingDaysPrize(int recordingDaysPrize) {
        mRecordingDaysPrize = recordingDaysPrize;
    }

    /**
     * Returned as received; the class attaches no meaning to particular values.
     */
    public int getRegistrationStatus() {
        return mRegistrationStatus;
    }

    public void setRegistrationStatus(int registrationStatus) {
        mRegistrationStatus = registrationStatus;
    }

    public String getCreated() {
        return mCreated;
    }

    public void setCreated(String created) {
        mCreated = created;
    }

    public String getModified() {
        return mModified;
    }

    public void setModified(String modified) {
        mModified = modified;
    }

    /**
     * True only for code 1. For example, sex 2 gives false here even though isGenderSet is true,
     * and 0 also gives false.
     */
    public boolean isMale() {
        return mSex == 1;
    }

    /**
     * Treats any positive code as set: 1 and 2 both return true, while 0 (the default) and any
     * negative value return false.
     */
    public boolean isGenderSet() {
        return mSex > 0;
    }
}
