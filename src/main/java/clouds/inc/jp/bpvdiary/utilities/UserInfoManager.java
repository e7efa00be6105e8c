/*
 * Keeps the user's profile in a private SharedPreferences file named "user_info" and starts a
 * background sync of it. saveUserInfo writes each UserInfo field under the key constants below,
 * getLocalUserInfo reads them back into a new UserInfo with fallback values, and clearUserInfo
 * empties the file. A field must use the same key and type on both sides, because reading a value
 * stored as another type throws ClassCastException.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import clouds.inc.jp.bpvdiary.models.UserInfo;
import clouds.inc.jp.bpvdiary.networks.UserInfoSyncService;

public final class UserInfoManager {

    /**
     * Name of the preference file; save, read and clear must all use it to see the same data.
     */
    public static final String USER_INFO_PREFERENCE = "user_info";
    /**
     * Each key below pairs one put call in saveUserInfo with one get call in getLocalUserInfo;
     * renaming a key leaves values saved earlier unread, so reads fall back to their defaults.
     */
    public static final String ID_IDENTIFIER = "id";
    public static final String EMAIL_IDENTIFIER = "email";
    public static final String PHONE_NO_IDENTIFIER = "phone_no";
    public static final String FAMILY_NAME_IDENTIFIER = "family_name";
    public static final String GIVEN_NAME_IDENTIFIER = "given_name";
    public static final String SEX_IDENTIFIER = "sex";
    public static final String BIRTH_DAY_IDENTIFIER = "birth_day";
    public static final String HEIGHT_IDENTIFIER = "height";
    public static final String WEIGHT_IDENTIFIER = "weight";
    public static final String RECORDED_IDENTIFIER = "recorded";
    public static final String RECORDING_DAYS_IDENTIFIER = "recording_days";
    public static final String RECORDING_DAYS_PRIZE_IDENTIFIER = "recording_days_prize";
    public static final String REGISTRATION_STATUS_IDENTIFIER = "registration_status";
    public static final String CREATED_IDENTIFIER = "created";
    public static final String MODIFIED_IDENTIFIER = "modified";

    /**
     * Overwrites each stored field with the given object's value in one editor transaction.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        SharedPreferences prefUserInfo = context.getSharedPreferences(USER_INFO_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefUserInfo.edit();
        editor.putInt(ID_IDENTIFIER, userInfo.getId());
        editor.putString(EMAIL_IDENTIFIER, userInfo.getEmail());
        editor.putString(PHONE_NO_IDENTIFIER, userInfo.getPhoneNo());
        editor.putString(FAMILY_NAME_IDENTIFIER, userInfo.getFamilyName());
        editor.putString(GIVEN_NAME_IDENTIFIER, userInfo.getGivenName());
        editor.putInt(SEX_IDENTIFIER, userInfo.getSex());
        editor.putString(BIRTH_DAY_IDENTIFIER, userInfo.getBirthday());
        editor.putFloat(HEIGHT_IDENTIFIER, userInfo.getHeight());
        editor.putFloat(WEIGHT_IDENTIFIER, userInfo.getWeight());
        editor.putString(RECORDED_IDENTIFIER, userInfo.getRecorded());
        editor.putInt(RECORDING_DAYS_IDENTIFIER, userInfo.getRecordingDays());
        editor.putInt(RECORDING_DAYS_PRIZE_IDENTIFIER, userInfo.getRecordingDaysPrize());
        editor.putInt(REGISTRATION_STATUS_IDENTIFIER, userInfo.getRegistrationStatus());
        editor.putString(CREATED_IDENTIFIER, userInfo.getCreated());
        editor.putString(MODIFIED_IDENTIFIER, userInfo.getModified());
        // commit writes synchronously on the calling thread, so a getLocalUserInfo call after this
        // returns sees the new values.
        editor.commit();
    }

    /**
     * Always returns a new UserInfo and never null; a never-saved or cleared file gives id 0, sex
     * 1, height and weight 0 and empty strings.
     */
    public static UserInfo getLocalUserInfo(Context context) {
        SharedPreferences prefUserInfo = context.getSharedPreferences(USER_INFO_PREFERENCE, Context.MODE_PRIVATE);
        UserInfo info = new UserInfo();
        info.setId(prefUserInfo.getInt(ID_IDENTIFIER, 0));
        info.setEmail(prefUserInfo.getString(EMAIL_IDENTIFIER, ""));
        info.setPhoneNo(prefUserInfo.getString(PHONE_NO_IDENTIFIER, ""));
        info.setFamilyName(prefUserInfo.getString(FAMILY_NAME_IDENTIFIER, ""));
        info.setGivenName(prefUserInfo.getString(GIVEN_NAME_IDENTIFIER, ""));
        // Sex falls back to 1, unlike the other int fields, which fall back to 0.
        info.setSex(prefUserInfo.getInt(SEX_IDENTIFIER, 1));
        info.setBirthday(prefUserInfo.getString(BIRTH_DAY_IDENTIFIER, ""));
        info.setHeight(prefUserInfo.getFloat(HEIGHT_IDENTIFIER, 0));
        info.setWeight(prefUserInfo.getFloat(WEIGHT_IDENTIFIER, 0));
        info.setRecorded(prefUserInfo.getString(RECORDED_IDENTIFIER, ""));
        info.setRecordingDays(prefUserInfo.getInt(RECORDING_DAYS_IDENTIFIER, 0));
        info.setRecordingDaysPrize(prefUserInfo.getInt(RECORDING_DAYS_PRIZE_IDENTIFIER, 0));
        info.setRegistrationStatus(prefUserInfo.getInt(REGISTRATION_STATUS_IDENTIFIER, 0));
        info.setCreated(prefUserInfo.getString(CREATED_IDENTIFIER, ""));
        info.setModified(prefUserInfo.getString(MODIFIED_IDENTIFIER, ""));
        return info;
    }

    /**
     * Removes every key in the file, not only the ones listed above, so later reads return the
     * defaults.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences prefUserInfo = context.getSharedPreferences(USER_INFO_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefUserInfo.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Starts UserInfoSyncService. From API level O on, apps may not freely start background
     * services, so startForegroundService is used there, and the platform expects the service to
     * call startForeground soon after it starts.
     */
    public static void syncUserInfo(Context context) {
        Intent intent = new Intent(context, UserInfoSyncService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
