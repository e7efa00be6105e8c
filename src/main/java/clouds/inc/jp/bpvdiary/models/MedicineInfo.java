/*
 * Describes one medicine entry from a search reply with twelve fields, each read by Gson from the
 * JSON key on its annotation. Several field names differ from their keys, so the annotations, not
 * the field names, fix the wire format. The getters and setters only pass values through.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class MedicineInfo {
	/**
	 * The "id" key lands in mBrandNameId as a String, while recp_id below is an int.
	 */
	@SerializedName("id")
	private String mBrandNameId;
	@SerializedName("recp_id")
	private int mRecipientId;
	/**
	 * Mapped from ym_id. Renaming the field is harmless to the JSON, but changing the annotation
	 * changes the key.
	 */
	@SerializedName("ym_id")
	private String mHealthId;
	@SerializedName("pharm_name")
	private String mPharName;
	@SerializedName("pharm_read")
	private String mPharNameKana;
	@SerializedName("common_name")
	private String mCommonName;
	@SerializedName("medic_name")
	private String mMedicineName;
	@SerializedName("maker")
	private String mMaker;
	/**
	 * Both flags are primitive booleans, so a missing key leaves them false.
	 */
	@SerializedName("generic_flag")
	private boolean mGenericFlag;
	@SerializedName("generic_exist_flag")
	private boolean mHasGenericFlag;
	@SerializedName("generic_link_code")
	private String mGenericLinkCode;
	/**
	 * trans_measures is kept as an opaque String.
	 */
	@SerializedName("trans_measures")
	private String mTransitionalMeasures;

	/**
	 * The twelve arguments are positional and many adjacent ones are Strings. A swapped pair
	 * compiles silently, so keep the argument order in step with the fields.
	 */
	public MedicineInfo(String brandNameId, int recipientId, String healthId, String pharName, String pharNameKana, String commonName, String medicineName, String maker, boolean genericFlag, boolean hasGenericFlag, String genericLinkCode, String transitionalMeasures) {
		this.mBrandNameId = brandNameId;
		this.mRecipientId = recipientId;
		this.mHealthId = healthId;
		this.mPharName = pharName;
		this.mPharNameKana = pharNameKana;
		this.mCommonName = commonName;
		this.mMedicineName = medicineName;
		this.mMaker = maker;
		this.mGenericFlag = genericFlag;
		this.mHasGenericFlag = hasGenericFlag;
		this.mGenericLinkCode = genericLinkCode;
		this.mTransitionalMeasures = transitionalMeasures;
	}

	public String getBrandNameId() {

		return mBrandNameId;
	}

	public void setBrandNameId(String brandNameId) {
		this.mBrandNameId = brandNameId;
	}

	public int getRecipientId() {
		return mRecipientId;
	}

	public void setRecipientId(int recipientId) {
		this.mRecipientId = recipientId;
	}

	public String getHealthId() {
		return mHealthId;
	}

	public void setHealthId(String healthId) {
		this.mHealthId = healthId;
	}

	public String getPharName() {
		return mPharName;
	}

	public void setPharName(String pharName) {
		this.mPharName = pharName;
	}

	public String getPharNameKana() {
		return mPharNameKana;
	}

	public void setPharNameKana(String pharNameKana) {
		this.mPharNameKana = pharNameKana;
	}

	public String getCommonName() {
		return mCommonName;
	}

	public void setCommonName(String mCommonName) {
		this.mCommonName = mCommonName;
	}

	public String getMedicineName() {
		return mMedicineName;
	}

	public void setMedicineName(String mMedicineName) {
		this.mMedicineName = mMedicineName;
	}

	public String getMaker() {
		return mMaker;
	}

	public void setMaker(String maker) {
		this.mMaker = maker;
	}

	/**
	 * Reports generic_flag. Nothing here ties it to isHasGenericFlag, so the two flags can hold
	 * any combination.
	 */
	public boolean isGenericFlag() {
		return mGenericFlag;
	}

	public void setGenericFlag(boolean genericFlag) {
		this.mGenericFlag = genericFlag;
	}

	/**
	 * Returns mHasGenericFlag, which is read from generic_exist_flag; the doubled prefix in the
	 * method name comes from the field name.
	 */
	public boolean isHasGenericFlag() {
		return mHasGenericFlag;
	}

	public void setHasGenericFlag(boolean hasGenericFlag) {
		this.mHasGenericFlag = hasGenericFlag;
	}

	public String getGenericLinkCode() {
		return mGenericLinkCode;
	}

	public void setGenericLinkCode(String genericLinkCode) {
		this.mGenericLinkCode = genericLinkCode;
	}

	public String getTransitionalMeasures() {
		return mTransitionalMeasures;
	}

	public void setTransitionalMeasures(String transitionalMeasures) {
		this.mTransitionalMeasures = transitionalMeasures;
	}
}
