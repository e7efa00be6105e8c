/*
 * Holds the blood pressure part of a record, the "record_data" object of VitalBody and RecordLog:
 * a list of BloodPressure readings and one free-text comment.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecordData {
    /**
     * Initialized inline so that a new object, or one parsed from JSON without "blood_pressures",
     * holds an empty list rather than null.
     */
    @SerializedName("blood_pressures")
    private ArrayList<BloodPressure> mBloodPressures = new ArrayList<>();

    @SerializedName("blood_pressure_comment")
    private String mBloodPressureComment;

    /**
     * @return The bloodPressures
     */
    public ArrayList<BloodPressure> getBloodPressures() {
        return mBloodPressures;
    }

    /**
     * @param bloodPressures The blood_pressures
     */
    public void setBloodPressures(ArrayList<BloodPressure> bloodPressures) {
        this.mBloodPressures = bloodPressures;
    }

    /**
     * @return The bloodPressureComment
     */
    public String getBloodPressureComment() {
        return mBloodPressureComment;
    }

    /**
     * @param bloodPressureComment The blood_pressure_comment
     */
    public void setBloodPressureComment(String bloodPressureComment) {
        this.mBloodPressureComment = bloodPressureComment;
    }
}
