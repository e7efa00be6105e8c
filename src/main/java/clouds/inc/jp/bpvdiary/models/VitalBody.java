/*
 * Carries one blood pressure entry as JSON: the record date, the RecordData readings, the device
 * sid and the recorded_at time. These are the same keys that RecordLog reads back alongside its id
 * and timestamps.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class VitalBody {
    @SerializedName("record_date")
    private String mRecordDate;
    @SerializedName("record_data")
    private RecordData mRecordData;
    @SerializedName("device_sid")
    private String mDeviceSid;
    @SerializedName("recorded_at")
    private String mRecordedAt;

    /**
     * Leaves every field null, unlike RecordData, so getRecordData returns null until
     * setRecordData is called or Gson reads "record_data".
     */
    public VitalBody() {}

    /**
     * @return The recordDate
     */
    public String getRecordDate() {
        return mRecordDate;
    }

    /**
     * @param recordDate The record_date
     */
    public void setRecordDate(String recordDate) {
        this.mRecordDate = recordDate;
    }

    /**
     * @return The recordData
     */
    public RecordData getRecordData() {
        return mRecordData;
    }

    /**
     * @param recordData The record_data
     */
    public void setRecordData(RecordData recordData) {
        this.mRecordData = recordData;
    }

    public String getDeviceSid() {
        return mDeviceSid;
    }

    public void setDeviceSid(String deviceSid) {
        mDeviceSid = deviceSid;
    }

    public String getRecordedAt() {
        return mRecordedAt;
    }

    public void setRecordedAt(String recordedAt) {
        mRecordedAt = recordedAt;
    }
}
