package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-account flags and settings kept in preferences: first-visit screens, the camera tutorial and
 * warning, and the camera's monitor type.
 */
public class GeneralManager {

    public static final String GENERAL_PREFERENCE = "general_info";
    public static final String TOP_FIRST_TIME_IDENTIFIER = "top_first_time";
    public static final String GRAPH_FIRST_TIME_IDENTIFIER = "graph_first_time";
    public static final String CAMERA_TUTORIAL_IDENTIFIER = "camera_tutorial";
    public static final String CAMERA_DIALOG_IDENTIFIER = "camera_dialog";
    public static final String CAMERA_OCR_SETTING_IDENTIFIER = "camera_ocr_setting";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(GENERAL_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Resets the per-account flags, so a new account sees the first-visit screens again.
     */
    public static void resetInfo(Context context) {
        preferences(context).edit().clear().commit();
    }

    public static boolean isTopFirstTime(Context context) {
        return preferences(context).getBoolean(TOP_FIRST_TIME_IDENTIFIER, true);
    }

    public static void flagTopFirstTime(Context context) {
        preferences(context).edit().putBoolean(TOP_FIRST_TIME_IDENTIFIER, false).commit();
    }

    public static boolean isGraphFirstTime(Context context) {
        return preferences(context).getBoolean(GRAPH_FIRST_TIME_IDENTIFIER, true);
    }

    public static void flagGraphFirstTime(Context context) {
        preferences(context).edit().putBoolean(GRAPH_FIRST_TIME_IDENTIFIER, false).commit();
    }

    /**
     * @return true while the camera tutorial is still to be shown
     */
    public static boolean isCameraTutorialShown(Context context) {
        return preferences(context).getBoolean(CAMERA_TUTORIAL_IDENTIFIER, true);
    }

    public static void flagCameraTutorial(Context context, boolean show) {
        preferences(context).edit().putBoolean(CAMERA_TUTORIAL_IDENTIFIER, show).commit();
    }

    /**
     * @return true while the camera warning is still to be shown
     */
    public static boolean isCameraDialogShown(Context context) {
        return preferences(context).getBoolean(CAMERA_DIALOG_IDENTIFIER, true);
    }

    public static void flagCameraDialog(Context context, boolean show) {
        preferences(context).edit().putBoolean(CAMERA_DIALOG_IDENTIFIER, show).commit();
    }

    /**
     * @return the id of the saved monitor type, or null when none is saved
     */
    public static String getCameraOcrSetting(Context context) {
        return preferences(context).getString(CAMERA_OCR_SETTING_IDENTIFIER, null);
    }

    public static void setCameraOcrSetting(Context context, String id) {
        preferences(context).edit().putString(CAMERA_OCR_SETTING_IDENTIFIER, id).commit();
    }
}
