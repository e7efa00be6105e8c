/*
 * Carries an in-process signal that an upload to the server has ended, from sendBroadcast to each
 * receiver registered for ACTION, which then calls its callback. register creates and registers a
 * receiver in one step, and the returned object must later be unregistered to stop the callbacks.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Local broadcast sent when a push of blood pressure records to the server has ended.
 */
public class SyncToServerFinishReceiver extends BroadcastReceiver {

    public static final String ACTION = "clouds.inc.jp.bpvdiary.SYNC_TO_SERVER_FINISH";

    public interface Callback {
        void onSyncToServerFinish();
    }

    /**
     * Kept so that unregister needs no context argument.
     */
    private final Context mContext;
    private final Callback mCallback;

    private SyncToServerFinishReceiver(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    public static SyncToServerFinishReceiver register(Context context, Callback callback) {
        SyncToServerFinishReceiver receiver = new SyncToServerFinishReceiver(context, callback);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
        return receiver;
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
    }

    /**
     * Delivery is asynchronous on the main thread; a broadcast sent while no receiver is
     * registered is lost.
     */
    public static void sendBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mCallback.onSyncToServerFinish();
    }
}
