/*
 * Wraps the list of Medicine entries kept under the JSON key "medicines". It serves as the
 * "record_data" object inside MedicineResponse and MedicineRecordLog.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MedicineRecordData {
    @SerializedName("medicines")
    private ArrayList<Medicine> mMedicines;

    /**
     * Starting with an empty list means a JSON object without "medicines" still yields a list, not
     * null.
     */
    public MedicineRecordData() {
        mMedicines = new ArrayList<>();
    }

    public MedicineRecordData(ArrayList<Medicine> medicines) {
        mMedicines = medicines;
    }

    public ArrayList<Medicine> getMedicines() {
        return mMedicines;
    }

    public void setMedicines(ArrayList<Medicine> medicines) {
        mMedicines = medicines;
    }
}
