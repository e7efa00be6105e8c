/*
 * Maps the JSON response for one day's medicine record. It holds the record id and date, the
 * current MedicineRecordData under "record_data", the creation and update stamps, and the
 * MedicineRecordLog entries under "record_logs". Gson fills the fields through the annotated keys,
 * and plain getters and setters expose them.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MedicineResponse {
    @SerializedName("id")
    private int mId;
    @SerializedName("record_date")
    private String mRecordDate;
    @SerializedName("record_data")
    private MedicineRecordData mMedicineRecordData;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("record_logs")
    private ArrayList<MedicineRecordLog> mMedicineRecordLogs;

    /**
     * Leaves every field unset, so after parsing a body that lacks "record_data" or "record_logs"
     * the matching getter returns null and callers must check for it.
     */
    public MedicineResponse() {}

    /**
     * Stores the given objects as they are, so later changes to the passed list or record data
     * show through this response.
     */
    public MedicineResponse(int id, String recordDate, MedicineRecordData medicineRecordData, String createdAt, String updatedAt, ArrayList<MedicineRecordLog> medicineRecordLogs) {
        mId = id;
        mRecordDate = recordDate;
        mMedicineRecordData = medicineRecordData;
        mCreatedAt = createdAt;
        mUpdatedAt = updatedAt;
        mMedicineRecordLogs = medicineRecordLogs;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getRecordDate() {
        return mRecordDate;
    }

    public void setRecordDate(String recordDate) {
        mRecordDate = recordDate;
    }

    public MedicineRecordData getMedicineRecordData() {
        return mMedicineRecordData;
    }

    public void setMedicineRecordData(MedicineRecordData medicineRecordData) {
        mMedicineRecordData = medicineRecordData;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    /**
     * Returns the field itself rather than a copy, so adding to the list changes this response.
     */
    public ArrayList<MedicineRecordLog> getMedicineRecordLogs() {
        return mMedicineRecordLogs;
    }

    public void setMedicineRecordLogs(ArrayList<MedicineRecordLog> medicineRecordLogs) {
        mMedicineRecordLogs = medicineRecordLogs;
    }
}
