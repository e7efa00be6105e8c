/*
 * Shows the splash layout while two separate tasks run: measuring a layout view once the window
 * gains focus, and asking the server for the minimum required app version. Once both have reported
 * completion, it opens MainActivity and closes itself. Each task reports through notifyEventEnd,
 * which ORs its own bit into a shared mask, so the two can finish in either order. With no
 * connection, an OK dialog repeats the version check each time it is closed. When the installed
 * version is older than the required one, a non-cancelable update dialog appears and the version
 * bit is never set, so the splash does not move on.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.fragments.dialogs.AppUpdateDialogFragment;
import clouds.inc.jp.bpvdiary.models.VersionUpdateCheckingResponse;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.BPVDialog;
import clouds.inc.jp.bpvdiary.utilities.BPVPreference;
import clouds.inc.jp.bpvdiary.utilities.HTTPUtilities;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;
import clouds.inc.jp.bpvdiary.utilities.VersionControlManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;

import okhttp3.Response;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Each event ID is a distinct bit, so both can be combined in one mask; FLAG_ALL_EVENT_DONE is
     * the mask with both bits set.
     */
    private static final byte EVENT_ID_CALC_VIEW_SIZE = 1;
    private static final byte EVENT_ID_VERSION_CHECK = 2;
    private static final byte FLAG_ALL_EVENT_DONE = 3;  //1 | 2

    /**
     * Holds the bits of finished events and equals 3 only after both have reported; for example,
     * focus first gives 0|1 = 1, then the version check gives 1|2 = 3.
     */
    private int mCurrentDoneEventFlag = 0x00;
    /**
     * A back press does not end the splash early; it only stops MainActivity from being started
     * once both events finish.
     */
    private boolean mIsBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        AnalyticsHelper.sendScreen("splash");

        checkAppVersion();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the splash here; the flag is read later in
        // notifyAllEventFinished.
        mIsBackPressed = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus is ignored; only a focus gain records the view size, and by then the view
        // has been laid out and has measured width and height.
        if (!hasFocus) {
            return;
        }

        View v = findViewById(R.id.screen_size_calculate_view);
        BPVPreference.initViewSize(this, v.getWidth(), v.getHeight());
        notifyEventEnd(EVENT_ID_CALC_VIEW_SIZE);
    }

    private void checkAppVersion() {
        // With no connection, the dialog's close callback calls this method again, so the check
        // repeats until a connection is found; the request is made only while connected.
        if (!NetworkConnectivityManager.isConnectedToInternet(this)) {
            BPVDialog.showOkDialog(this, getString(R.string.top_screen_no_internet_popup), false, new BPVDialog.Listener() {
                @Override
                public void onClose() {
                    checkAppVersion();
                }
            });
        } else {
            getLatestVersionInfo();
        }
    }

    private void getLatestVersionInfo() {
        // The user:password pair is Base64-encoded without line breaks, as an HTTP Basic
        // Authorization header value requires.
        String encode = "YOUR_BASIC_AUTH_USER:YOUR_BASIC_AUTH_PASSWORD";
        encode = Base64.encodeToString(encode.getBytes(), Base64.NO_WRAP);

        AndroidNetworking.get(HTTPUtilities.instace(this).LATEST_VERSION)
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic " + encode)
                .addHeaders("charset", "utf-8")
                .setPriority(Priority.LOW)
                .doNotCacheResponse()
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        // dataResponse is assigned only from a successful body, and isNeedUpdate
                        // becomes true only after that body has been read, so the update branch
                        // below never works with a null.
                        VersionUpdateCheckingResponse dataResponse = null;
                        boolean isNeedUpdate = false;

                        BPVDiaryLogging.debug("== Version Check ==");
                        BPVDiaryLogging.debug(" onResponse response = " + response.code() + " , success = " + response.isSuccessful());

                        try {
                            if (response.isSuccessful()) {
                                dataResponse = new Gson()
                                        .fromJson(response.body().string(), VersionUpdateCheckingResponse.class);
                                String latestVersion = dataResponse.getAndroid().getRequiredVersion();
                                String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                BPVDiaryLogging.debug(" latestVersion = " + latestVersion + " appVersion = " + appVersion);

                                // An update is needed when compareVersion returns a negative value
                                // for the installed version against the required version.
                                if (VersionControlManager.compareVersion(appVersion, latestVersion) < 0) {
                                    isNeedUpdate = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The response is closed on every path, whether its body was read or
                            // an exception occurred.
                            response.close();
                        }

                        BPVDiaryLogging.debug("  --> update: " + (isNeedUpdate ? " NEED" : "NOT"));

                        if (isNeedUpdate) {
                            AppUpdateDialogFragment version = AppUpdateDialogFragment.newInstance(
                                    dataResponse.getAndroid().getUpdateUrl(),
                                    dataResponse.getAndroid().getUpdateMessage());
                            // The dialog cannot be dismissed, and onVersionCheckFinished is not
                            // called on this path, so the version bit stays unset and the splash
                            // never starts MainActivity.
                            version.setCancelable(false);
                            version.show(getFragmentManager(), "AppUpdateDialogFragment");
                        } else {
                            onVersionCheckFinished();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        BPVDiaryLogging.debug(TAG + ".onError errorCode = " + anError.getErrorCode());
                        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + anError.getErrorDetail());
                        BPVDiaryLogging.debug(TAG + ".onError localizedMessage = " + anError.getLocalizedMessage());
                        BPVDiaryLogging.debug(TAG + ".onError errorBody = " + anError.getErrorBody());
                        BPVDiaryLogging.debug(TAG + ".onError response = " + anError.getResponse());

                        // A network error is logged and treated as no update needed, so a failed
                        // check does not block startup.
                        onVersionCheckFinished();

                    }
                });

    }

    private void onVersionCheckFinished() {
        notifyEventEnd(EVENT_ID_VERSION_CHECK);
    }

    /**
     * synchronized so that setting the bit and checking for the full mask happen together; ORing a
     * bit that is already set leaves the mask unchanged.
     */
    private synchronized void notifyEventEnd(byte eventId) {
        mCurrentDoneEventFlag |= eventId;
        if (mCurrentDoneEventFlag == FLAG_ALL_EVENT_DONE) {
            notifyAllEventFinished();
        }
    }

    private void notifyAllEventFinished() {
        // After a back press only finish runs, so the app closes instead of continuing; otherwise
        // MainActivity opens and the splash fades out.
        if (!mIsBackPressed) {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(0, R.anim.fadeout);
        }
        finish();
    }

}
