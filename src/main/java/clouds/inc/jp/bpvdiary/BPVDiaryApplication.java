package clouds.inc.jp.bpvdiary;

import android.app.Application;

import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;

/**
 * The app's Application: sets up analytics before any screen sends to it, and loads the saved
 * login token into memory.
 */
public class BPVDiaryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsHelper.init(this);
        LoginInfoManager.isTokenExpired(this);
    }
}
