/*
 * Wraps one medicine record for JSON: a record date, a nested MedicineRecordData under
 * record_data, a device sid and a recorded-at string. Gson handles the nested object through its
 * own fields.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class MedicineBody {
	/**
	 * record_date and recorded_at are separate keys held as plain strings, and nothing here
	 * derives one from the other.
	 */
	@SerializedName("record_date")
	private String mRecordDate;
	@SerializedName("record_data")
	private MedicineRecordData mMedicineRecordData;
	/**
	 * Uses the same device_sid key as BloodPressure.
	 */
	@SerializedName("device_sid")
	private String mDeviceSid;
	@SerializedName("recorded_at")
	private String mRecordedAt;

	public MedicineBody() {}

	/**
	 * This constructor is positional, and three of its four arguments are Strings, so their order
	 * must match the field order shown here.
	 */
	public MedicineBody( String recordDate, MedicineRecordData medicineRecordData, String deviceSid, String recordedAt ) {
		this.mRecordDate = recordDate;
		this.mMedicineRecordData = medicineRecordData;
		this.mDeviceSid = deviceSid;
		this.mRecordedAt = recordedAt;
	}

	/**
	 * Record Date
	 * @return the Record Date
	 */
	public String getRecordDate() {
		return mRecordDate;
	}

	public void setRecordDate( String recordDate ) {
		this.mRecordDate = recordDate;
	}

	/**
	 * Medicine Record Data
	 * @return the Medicine Record Data
	 */
	public MedicineRecordData getMedicineRecordData() {
		return mMedicineRecordData;
	}

	public void setMedicineRecordData( MedicineRecordData mMedicineRecordData ) {
		this.mMedicineRecordData = mMedicineRecordData;
	}

	/**
	 * Device SID
	 * @return the Device SID
	 */
	public String getDeviceSid() {
		return mDeviceSid;
	}

	public void setDeviceSid( String deviceSID ) {
		this.mDeviceSid = deviceSID;
	}

	/**
	 * Recorded At
	 * @return the Recorded At
	 */
	public String getRecordedAt() {
		return mRecordedAt;
	}

	public void setRecordedAt( String recordedAt ) {
		this.mRecordedAt = recordedAt;
	}
}
