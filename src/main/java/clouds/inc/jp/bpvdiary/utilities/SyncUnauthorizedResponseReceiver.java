/*
 * Tells the app's screens that a background request was refused with 401. The medicine sync logs
 * out and then calls sendBroadcast, and every receiver registered for ACTION runs its callback.
 * register builds and registers in one call; keep the returned receiver and call unregister when
 * the screen goes away.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Local broadcast sent when the server refused the login token during a background job.
 */
public class SyncUnauthorizedResponseReceiver extends BroadcastReceiver {

    public static final String ACTION = "clouds.inc.jp.bpvdiary.SYNC_UNAUTHORIZED";

    public interface Callback {
        void onSyncUnauthorized();
    }

    /**
     * The registering context, reused by unregister.
     */
    private final Context mContext;
    private final Callback mCallback;

    private SyncUnauthorizedResponseReceiver(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    public static SyncUnauthorizedResponseReceiver register(Context context, Callback callback) {
        SyncUnauthorizedResponseReceiver receiver = new SyncUnauthorizedResponseReceiver(context, callback);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
        return receiver;
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
    }

    /**
     * LocalBroadcastManager delivers on the main thread after this returns; nothing is kept for a
     * receiver registered later.
     */
    public static void sendBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mCallback.onSyncUnauthorized();
    }
}
