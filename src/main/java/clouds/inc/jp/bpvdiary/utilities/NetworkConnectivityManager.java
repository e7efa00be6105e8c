package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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

    // issue 7 medicine: syncMedicineDataToServer

    // issue 8 bluetooth: isBluetoothEnabled
    public static boolean isBluetoothEnabled(Context context) {
        android.bluetooth.BluetoothManager manager = (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        android.bluetooth.BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
