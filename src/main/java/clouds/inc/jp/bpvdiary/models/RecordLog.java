/*
 * Maps one JSON log entry of a blood pressure record. It uses the same keys as VitalBody plus id,
 * created_at and updated_at.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class RecordLog {
    @SerializedName("id")
    private int mId;
    @SerializedName("device_sid")
    private String mDeviceSid;
    @SerializedName("record_date")
    private String mRecordDate;
    @SerializedName("recorded_at")
    private String mRecordedAt;
    @SerializedName("record_data")
    private RecordData mRecordData;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("updated_at")
    private String mUpdatedAt;
}
