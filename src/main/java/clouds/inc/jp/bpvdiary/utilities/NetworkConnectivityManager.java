package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import clouds.inc.jp.bpvdiary.networks.DataSyncService;

/**
 * Connection checks, and the starts of the app's sync jobs.
 */
public class NetworkConnectivityManager {

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // issue 4 sync: syncDataToServer, syncDataFromServer
    public static void syncDataToServer(Context context) {
        Intent intent = new Intent(context, DataSyncService.class);
        intent.putExtra(DataSyncService.SERVICE_TYPE, DataSyncService.SYNC_TO_SERVER);
        context.startService(intent);
    }

    public static void syncDataFromServer(Context context, long millis) {
        Intent intent = new Intent(context, DataSyncService.class);
        intent.putExtra(DataSyncService.SERVICE_TYPE, DataSyncService.SYNC_FROM_SERVER);
        intent.putExtra(DataSyncService.INTENT_EXTRA_SEARCH_TIME_IDENTIFIER, millis);
        context.startService(intent);
    }

    // issue 7 medicine: syncMedicineDataToServer

    // issue 8 bluetooth: isBluetoothEnabled
}
