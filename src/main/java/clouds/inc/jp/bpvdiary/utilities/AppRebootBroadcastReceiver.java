/*
 * Receives a broadcast and re-registers the app's notifications through
 * NotificationInfoManager.setNotifications, which the class comment ties to device reboot.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

/**
 * <p>概要：通知を再設定するための BroadcastReceiver
 * 端末が再起動したタイミングで再度通知を設定する
 */
public class AppRebootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "AppRebootBroadcastReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        BPVDiaryLogging.debug("AppRebootBroadcastReceiver.onReceive context = " + context);
        // With a null context, the re-registration is skipped and the call is only logged.
        if (context != null) {
            NotificationInfoManager.setNotifications(context);
        }
    }
}
