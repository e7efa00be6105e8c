/*
 * Hosts the login screen and the top screen in one container and switches between them based on
 * whether the saved login token has expired. The token is checked once when the fragments are
 * created and again on every resume. An expired token leads to onLogOut, which shows the login
 * fragment and hides the top fragment and the toolbar menu. A valid token first syncs user info
 * and reminders, then calls onLoginSuccess, which does the reverse. A receiver registered with the
 * fragments logs the user out when a sync gets an unauthorized response, and onDestroy unregisters
 * it.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.fragments.top.LoginFragment;
import clouds.inc.jp.bpvdiary.fragments.top.TopFragment;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.NotificationInfoManager;
import clouds.inc.jp.bpvdiary.utilities.SyncUnauthorizedResponseReceiver;
import clouds.inc.jp.bpvdiary.utilities.UserInfoManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements LoginFragment.LoginFragmentInterface {

    /**
     * Set in initFragments and unregistered in onDestroy, so initFragments must have run before
     * the activity is destroyed.
     */
    private SyncUnauthorizedResponseReceiver unauthorizedReceiver;
    public static final String TAG = "MainActivity";
    private TopFragment mTopFragment; // Top画面
    private LoginFragment mLoginFragment; //ログイン画面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_main);
        initFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the logout callback from running against a destroyed activity.
        unauthorizedReceiver.unregister();
    }

    @Override
    protected void initFragments() {
        super.initFragments();
        mLoginFragment = LoginFragment.newInstance();
        mTopFragment = TopFragment.newInstance();
        // Both fragments are always created, but only one is attached here; the other is added
        // later through showHideFragments when login state changes.
        if (LoginInfoManager.isTokenExpired(this)) {
            attachFragment(R.id.main_container, mLoginFragment, "TopFragment");
        } else {
            attachFragment(R.id.main_container, mTopFragment, "TopFragment");
            // The toolbar menu is shown only for the logged-in top screen; onLogOut hides it
            // again.
            mTbMenu.setVisibility(View.VISIBLE);
        }
        // The callback clears the stored login info before switching to the login screen, so the
        // next token check also sees the user as logged out.
        unauthorizedReceiver = SyncUnauthorizedResponseReceiver.register(this, () -> {
            LoginInfoManager.logOut(this);
            onLogOut();
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Checking on every resume means a token that expired while the app was in the background
        // sends the user to login on return.
        if (LoginInfoManager.isTokenExpired(this)) {
            onLogOut();
        } else {
            // userInfoを同期する
            UserInfoManager.syncUserInfo(this);
            // リマインダーをサーバーの通知設定に合わせる
            NotificationInfoManager.setNotifications(this);
            // ログイン済みの場合はTOP画面を表示
            onLoginSuccess();
        }
    }

    /**
     * ログイン成功時にTOP画面を表示する
     */
    @Override
    public void onLoginSuccess() {
        // This runs both from the login fragment callback and on every resume with a valid token,
        // so a "home" screen event is sent on each of those resumes.
        AnalyticsHelper.sendScreen("home");
        HashMap<BaseFragment, Integer> showFragmentMap = new HashMap<>();
        showFragmentMap.put(mTopFragment, R.id.main_container);
        ArrayList<BaseFragment> hideFragmentList = new ArrayList<>();
        hideFragmentList.add(mLoginFragment);
        showHideFragments(showFragmentMap, hideFragmentList);
        mTbMenu.setVisibility(View.VISIBLE);
    }

    /**
     * ログアウト時にログイン画面を表示する
     */
    @Override
    protected void onLogOut() {
        // This mirrors onLoginSuccess: it shows login, hides top and hides the toolbar menu.
        super.onLogOut();
        AnalyticsHelper.sendScreen("login");
        HashMap<BaseFragment, Integer> showFragmentMap = new HashMap<>();
        showFragmentMap.put(mLoginFragment, R.id.main_container);
        ArrayList<BaseFragment> hideFragmentList = new ArrayList<>();
        hideFragmentList.add(mTopFragment);
        showHideFragments(showFragmentMap, hideFragmentList);
        mTbMenu.setVisibility(View.GONE);
    }

    /**
     * onActivityResultをログイン画面に渡す。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BPVDiaryLogging.debug("MainActivity.onActivityResult requestcode = " + requestCode + " resultCode = " + resultCode);
        // Results are forwarded only while the login fragment is attached, so they are dropped
        // when the top screen is the only one added.
        if (mLoginFragment != null && mLoginFragment.isAdded()) {
            mLoginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
