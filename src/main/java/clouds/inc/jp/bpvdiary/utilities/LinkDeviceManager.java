package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;

/**
 * The blood-pressure monitor chosen to sync with: one row of R.array.supported_devices, kept in
 * preferences.
 */
public class LinkDeviceManager {

    public static final String LINK_DEVICE_PREFERENCE = "link_device";
    public static final String SELECTED_DEVICE_IDENTIFIER = "selected_device";

    /**
     * "" when no monitor was chosen yet.
     */
    public static String getSelectedDevice(Context context) {
        return context.getSharedPreferences(LINK_DEVICE_PREFERENCE, Context.MODE_PRIVATE)
                .getString(SELECTED_DEVICE_IDENTIFIER, "");
    }

    public static void setSelectedDevice(Context context, String deviceName) {
        context.getSharedPreferences(LINK_DEVICE_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString(SELECTED_DEVICE_IDENTIFIER, deviceName)
                .commit();
    }
}
