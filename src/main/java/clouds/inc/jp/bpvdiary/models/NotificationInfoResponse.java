/*
 * Maps a notification setting received as JSON: its id, an integer notify type, the notify time as
 * text, an on/off flag, and the created and modified stamps. The id is kept boxed so that a
 * missing "id" can be told apart inside the object, while getId still hands callers a plain int.
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class NotificationInfoResponse {
    @SerializedName("id")
    private Integer mId;
    @SerializedName("notify_type")
    private int mNotifyType;
    @SerializedName("notify_time")
    private String mNotifyTime;
    @SerializedName("is_notify")
    private boolean mIsNotify;
    @SerializedName("created")
    private String mCreated;
    @SerializedName("modified")
    private String mModified;

    /**
     * Leaves mId null and the flag false until Gson or the setters fill them.
     */
    public NotificationInfoResponse() {}

    public NotificationInfoResponse(int id, int notifyType, String notifyTime, boolean isNotify, String created, String modified) {
        mId = id;
        mNotifyType = notifyType;
        mNotifyTime = notifyTime;
        mIsNotify = isNotify;
        mCreated = created;
        mModified = modified;
    }

    /**
     * Returns 0 in place of a missing id; for example, a JSON object with no "id" key leaves mId
     * null, and this returns 0.
     */
    public int getId() {
        return mId != null ? mId : 0;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getNotifyType() {
        return mNotifyType;
    }

    public void setNotifyType(int notifyType) {
        mNotifyType = notifyType;
    }

    public String getNotifyTime() {
        return mNotifyTime;
    }

    public void setNotifyTime(String notifyTime) {
        mNotifyTime = notifyTime;
    }

    public boolean isNotify() {
        return mIsNotify;
    }

    public void setNotify(boolean notify) {
        mIsNotify = notify;
    }

    public String getCreated() {
        return mCreated;
    }

    public void setCreated(String created) {
        mCreated = created;
    }

    public String getModified() {
        return mModified;
    }

    public void setModified(String modified) {
        mModified = modified;
    }
}
