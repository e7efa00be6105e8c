/*
 * Gson maps a vital-record reply onto these fields by their JSON names; only the date, the record
 * data and the timestamps have getters.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for one day's vital record together with its change logs.
 */
public class VitalResponse {
    @SerializedName("id")
    private int mId;
    @SerializedName("record_date")
    private String mRecordDate;
    /**
     * A nested object parsed into RecordData; it is null when the key is absent from the JSON.
     */
    @SerializedName("record_data")
    private RecordData mRecordData;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("record_logs")
    private ArrayList<RecordLog> mRecordLogs;

    public VitalResponse() {}

    public String getRecordDate() {
        return mRecordDate;
    }

    public RecordData getRecordData() {
        return mRecordData;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }
}
