/*
 * Answers whether a network and Bluetooth are usable, and starts the app's sync work. The two
 * blood pressure syncs only hand a job type, and for downloads a time, to DataSyncService in an
 * intent. The medicine sync runs here: it checks the connection and token, reads every medicine
 * row, and posts them as one JSON record for today with the token in the query string. On a 401 it
 * logs out and sends the SyncUnauthorizedResponseReceiver broadcast.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import clouds.inc.jp.bpvdiary.db.contracts.MedicineContract;
import clouds.inc.jp.bpvdiary.models.Medicine;
import clouds.inc.jp.bpvdiary.models.MedicineBody;
import clouds.inc.jp.bpvdiary.models.MedicineRecordData;
import clouds.inc.jp.bpvdiary.models.MedicineResponse;
import clouds.inc.jp.bpvdiary.networks.DataSyncService;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Connection checks, and the starts of the app's sync jobs.
 */
public class NetworkConnectivityManager {

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can give null; no service and no active network both read as not
        // connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void syncDataToServer(Context context) {
        Intent intent = new Intent(context, DataSyncService.class);
        intent.putExtra(DataSyncService.SERVICE_TYPE, DataSyncService.SYNC_TO_SERVER);
        context.startService(intent);
    }

    public static void syncDataFromServer(Context context, long millis) {
        Intent intent = new Intent(context, DataSyncService.class);
        intent.putExtra(DataSyncService.SERVICE_TYPE, DataSyncService.SYNC_FROM_SERVER);
        // The time, in milliseconds, travels to the service as
        // INTENT_EXTRA_SEARCH_TIME_IDENTIFIER.
        intent.putExtra(DataSyncService.INTENT_EXTRA_SEARCH_TIME_IDENTIFIER, millis);
        context.startService(intent);
    }

    /**
     * Posts the user's whole medicine list as today's record. Rows carry no sync flag, so every
     * row is read and sent each time.
     */
    public static void syncMedicineDataToServer(final Context context) {
        // isTokenExpired also loads the token into LoginInfoManager, which the request URL reads
        // below; offline or logged out, nothing is sent or kept for later.
        if (!isConnectedToInternet(context) || LoginInfoManager.isTokenExpired(context)) {
            return;
        }
        ArrayList<Medicine> medicines = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come ordered by COLUMN_ID; all columns are fetched but only the medicine id and
            // name are kept.
            cursor = context.getContentResolver().query(MedicineContract.CONTENT_URI, null, null, null, MedicineContract.COLUMN_ID);
            // A null cursor or a table with no rows leaves the list empty, and an empty record is
            // still posted.
            while (cursor != null && cursor.moveToNext()) {
                medicines.add(new Medicine(cursor.getString(cursor.getColumnIndexOrThrow(MedicineContract.COLUMN_MEDICINE_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MedicineContract.COLUMN_MEDICINE_NAME))));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        MedicineBody medicineBody = new MedicineBody();
        // The record date is the device's current time in the patient vital date format, so two
        // sends on the same day carry the same date.
        medicineBody.setRecordDate(TimeStampProcessing.convertTimeStampToString(
                TimeStampProcessing.STAMP_FORMAT.PATIENT_VITAL_RECORDED_DATE_FORMAT, System.currentTimeMillis()));
        medicineBody.setMedicineRecordData(new MedicineRecordData(medicines));
        JSONObject jsonObject;
        try {
            // Gson writes the body and JSONObject reparses it because addJSONObjectBody takes a
            // JSONObject; a parse failure ends the sync with nothing sent.
            jsonObject = new JSONObject(new Gson().toJson(medicineBody));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        AndroidNetworking.post(HTTPUtilities.instace(context).MEDICINE_RECORD + "?access_token=" + LoginInfoManager.getsToken())
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .addJSONObjectBody(jsonObject)
                .setPriority(Priority.LOW)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(final Response response) {
                        // A 401 means the server refused the token: local data is wiped through
                        // logOut before the broadcast, so listeners find the app already logged
                        // out.
                        if (LoginInfoManager.checkResposeCodeForTokenExpired(response.code())) {
                            LoginInfoManager.logOut(context);
                            SyncUnauthorizedResponseReceiver.sendBroadcast(context);
                            return;
                        }
                        // The reply is read off the main thread and only logged.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The body can be consumed only once; it is read before
                                    // isSuccessful is checked so error replies are logged too.
                                    String body = response.body().string();
                                    if (response.isSuccessful()) {
                                        MedicineResponse medicineResponse = new Gson().fromJson(body, MedicineResponse.class);
                                        BPVDiaryLogging.debug("syncMedicineDataToServer record_date = " + medicineResponse.getRecordDate());
                                    } else {
                                        BPVDiaryLogging.debug("syncMedicineDataToServer error = " + body);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network failures are only logged; nothing retries, and the next call
                        // reads and sends all rows again.
                        BPVDiaryLogging.debug("syncMedicineDataToServer.onError errorDetail = " + error.getErrorDetail());
                    }
                });
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // No Bluetooth service or no adapter counts as disabled.
        return adapter != null && adapter.isEnabled();
    }
}
