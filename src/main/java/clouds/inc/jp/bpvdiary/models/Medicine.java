/*
 * Pairs a medicine code with its name, bound by Gson to medicine_code and medicine_name. It has an
 * empty constructor and one that sets both fields.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class Medicine {
	@SerializedName("medicine_code")
	private String mMedicineCode;
	@SerializedName("medicine_name")
	private String mMedicineName;

	public Medicine() {
	}

	public Medicine( String medicineCode, String medicineName ) {
		this.mMedicineCode = medicineCode;
		this.mMedicineName = medicineName;
	}

	public String getMedicineCode() {
		return mMedicineCode;
	}

	/**
	 * Stores the code as given, with no check for null or format.
	 */
	public void setMedicineCode( String medicineID ) {
		this.mMedicineCode = medicineID;
	}

	public String getMedicineName() {
		return mMedicineName;
	}

	public void setMedicineName( String mMedicineName ) {
		this.mMedicineName = mMedicineName;
	}
}
