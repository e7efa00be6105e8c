/*
 * Runs on the IntentService worker thread. If the saved token has not expired, it sends a GET with
 * the token to the user endpoint and saves the returned user info. On Android O and later,
 * onCreate posts a low-importance notification and calls startForeground. The reply arrives in an
 * anonymous listener. On an expired-token code it logs out and broadcasts; on success it hands the
 * body to SaveUserInfoAsyncTask, which parses and saves it off the main thread.
 */
package clouds.inc.jp.bpvdiary.networks;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.models.UserInfo;
import clouds.inc.jp.bpvdiary.utilities.HTTPUtilities;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.SyncUnauthorizedResponseReceiver;
import clouds.inc.jp.bpvdiary.utilities.UserInfoManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;

import okhttp3.Response;

/**
 * Fetches the user's info from the server and saves it. Started in the foreground from O on, so it
 * calls startForeground at once.
 */
public class UserInfoSyncService extends IntentService {

    /**
     * Channel id and notification id for the foreground notification; startForeground requires a
     * non-zero id.
     */
    private static final String CHANNEL_ID = "sync";
    private static final int NOTIFICATION_ID = 1;

    public UserInfoSyncService() {
        super(UserInfoSyncService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Recreating an existing channel with the same id doesn't add a second one, so this
            // can run on every onCreate.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With an expired token no request is made and the intent ends quietly.
        if (LoginInfoManager.isTokenExpired(this)) {
            return;
        }
        // The application context is captured for the callbacks, which run after onHandleIntent
        // has returned.
        final Context appContext = getApplicationContext();
        AndroidNetworking.get(HTTPUtilities.instace(this).USER + "?access_token=" + LoginInfoManager.getsToken())
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .setPriority(Priority.LOW)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        if (LoginInfoManager.checkResposeCodeForTokenExpired(response.code())) {
                            LoginInfoManager.logOut(appContext);
                            // After the login is cleared, SyncUnauthorizedResponseReceiver sends
                            // the unauthorized broadcast.
                            SyncUnauthorizedResponseReceiver.sendBroadcast(appContext);
                        } else if (response.isSuccessful()) {
                            // Other non-success codes are dropped without logging.
                            new SaveUserInfoAsyncTask(appContext).execute(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        BPVDiaryLogging.error("UserInfoSyncService " + error.getErrorDetail());
                    }
                });
        stopSelf();
    }

    /**
     * Reads the body and saves the user info off the main thread.
     */
    private static class SaveUserInfoAsyncTask extends AsyncTask<Response, Void, Void> {
        /**
         * Holds the application context passed in, so the static task keeps no reference to the
         * service.
         */
        private final Context mContext;

        SaveUserInfoAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Response... responses) {
            try {
                // Parsing and saving share one try; a read or JSON failure is logged and nothing
                // is saved.
                UserInfoManager.saveUserInfo(mContext, new Gson().fromJson(responses[0].body().string(), UserInfo.class));
            } catch (Exception e) {
                BPVDiaryLogging.error("UserInfoSyncService " + e);
            }
            return null;
        }
    }
}
