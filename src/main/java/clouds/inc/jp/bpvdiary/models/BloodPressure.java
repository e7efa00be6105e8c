/*
 * Carries one blood pressure reading mapped to JSON keys by Gson, with a check that the class and
 * index fields hold allowed codes. The three numeric fields are boxed Integers, so an unset value
 * stays null. Their getters turn null into -1 and their setters drop negative input. When values
 * arrive through the setters, -1 from a getter therefore means the value was never set.
 */
package clouds.inc.jp.bpvdiary.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BloodPressure {
	@SerializedName("blood_pressure_class")
	private String mBloodPressureClass;
	/**
	 * User index number 1 or 2
	 */
	@SerializedName("blood_pressure_index")
	private int mBloodPressureIndex;
	@SerializedName("blood_pressure_time")
	private String mBloodPressureTime;

	@SerializedName("blood_pressure_diastolic")
	private Integer mBloodPressureDiastolic;

	@SerializedName("blood_pressure_systolic")
	private Integer mBloodPressureSystolic;

	@SerializedName("pulse")
	private Integer mPulse;

	@SerializedName("device_sid")
	private String mDeviceSid;

	@SerializedName("recorded_at")
	private String mRecordedAt;

	/**
	 * If required parameters are all filled with valid data, return true.
	 *
	 * @return true / false
	 */
	public boolean areValidParametersAllEntered() {
		// TextUtils.equals accepts null, so an unset class fails here like any code other than "1"
		// or "2", such as "3".
		if ( !TextUtils.equals( mBloodPressureClass, "1" ) && !TextUtils.equals( mBloodPressureClass, "2" )) {
			return false;
		}

		// An index that was never set stays 0 and fails this check. The numeric readings and the
		// time are not examined at all.
		if ( mBloodPressureIndex != 1 && mBloodPressureIndex != 2 ) {
			return false;
		}

		return true;
	}

	public String getBloodPressureClass() {
		return mBloodPressureClass;
	}

	public void setBloodPressureClass( String class_cd ) {
		this.mBloodPressureClass = class_cd;
	}

	public int getBloodPressureIndex() {
		return mBloodPressureIndex;
	}

	public void setBloodPressureIndex( int index_cd ) {
		this.mBloodPressureIndex = index_cd;
	}

	public String getBloodPressureTime() {
		return mBloodPressureTime;
	}

	public void setBloodPressureTime( String time ) {
		this.mBloodPressureTime = time;
	}

	public int getBloodPressureDiastolic() {
		if ( mBloodPressureDiastolic != null ) {
			return mBloodPressureDiastolic;
		}
		// Stands for an absent value, so the getter never returns null.
		return -1;
	}

	/**
	 * Set diastolic value.
	 * A negative value is not registered to the object.
	 * @param diastolic
	 */
	public void setBloodPressureDiastolic( int diastolic ) {
		// A rejected value leaves any earlier one in place: setBloodPressureDiastolic(80) followed
		// by setBloodPressureDiastolic(-1) keeps 80.
		if ((diastolic < 0)) {
			return;
		}
		this.mBloodPressureDiastolic = diastolic;
	}

	public int getBloodPressureSystolic() {
		if ( mBloodPressureSystolic != null ) {
			return mBloodPressureSystolic;
		}
		return -1;
	}

	/**
	 * Set systolic value.
	 * A negative value is not registered to the object.
	 * @param systolic
	 */
	public void setBloodPressureSystolic( int systolic ) {
		if ((systolic < 0)) {
			return;
		}
		this.mBloodPressureSystolic = systolic;
	}

	public int getPulse() {
		if ( mPulse != null ) {
			return mPulse;
		}
		return -1;
	}

	/**
	 * Follows the same rule as the other numeric setters, so setPulse(-5) is ignored.
	 */
	public void setPulse( int pulse ) {
		if ((pulse < 0)) {
			return;
		}
		this.mPulse = pulse;
	}

	public String getDeviceSid() {
		return mDeviceSid;
	}

	public void setDeviceSid( String mDeviceSid ) {
		this.mDeviceSid = mDeviceSid;
	}

	public String getRecordedAt() {
		return mRecordedAt;
	}

	public void setRecordedAt( String mRecordedAt ) {
		this.mRecordedAt = mRecordedAt;
	}
}
