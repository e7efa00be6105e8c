/*
 * Runs the blood pressure screen: a top container holds a day or month picker fragment and a
 * bottom container holds the register, list or graph fragment, and three tab buttons swap these
 * pairs through the inherited showHideFragments. Tab taps are pushed onto a tag history, and the
 * back button or key pops it to return to the previous tab, or finishes the screen when only one
 * entry is left. Changing the day or month starts a server sync only while execSync is true;
 * execSync stays false until the finish receiver fires. A local "sync_from_server_broadcast"
 * carrying "sync_from_server_complete" then reloads the register fragment for the date in
 * mSyncCalendar.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels.BloodPressureGraphFragment;
import clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels.BloodPressureListFragment;
import clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels.BloodPressureRegisterFragment;
import clouds.inc.jp.bpvdiary.fragments.bloodpressuretoppanels.BloodPressureDayFragment;
import clouds.inc.jp.bpvdiary.fragments.bloodpressuretoppanels.BloodPressureMonthFragment;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;
import clouds.inc.jp.bpvdiary.utilities.SyncToServerFinishReceiver;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 血圧画面
 */
public class BloodPressureActivity extends BaseActivity implements BloodPressureDayFragment.DayFragmentInterface,
        BloodPressureMonthFragment.MonthFragmentInterface, BloodPressureRegisterFragment.BloodPressureRegisterInterface {

    public static final String TAG = "BloodPressureActivity";

    // タブボタン
    private ImageButton mBtnTabRegister;
    private ImageButton mBtnTabList;
    private ImageButton mBtnTabGraph;

    /**
     * The five fragments are created once in initFragments and reused on every tab switch, so
     * their state survives switching between tabs.
     */
    private BloodPressureDayFragment mBloodPressureDayFragment;
    private BloodPressureMonthFragment mBloodPressureMonthFragment;
    private BloodPressureRegisterFragment mBloodPressureRegisterFragment;
    private BloodPressureListFragment mBloodPressureListFragment;
    private BloodPressureGraphFragment mBloodPressureGraphFragment;

    /**
     * A new instance is built in each onStart and unregistered in onStop, so it only receives
     * broadcasts while the screen is started.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private SyncToServerFinishReceiver syncToServerFinishReceiver;

    /**
     * History of bottom tabs; the last entry is the tab on screen. onClick appends, onBackPressed
     * pops, and it is seeded with the register tag, so it is never empty. Repeats are allowed but
     * never twice in a row, e.g. [Register, List, Register].
     */
    private ArrayList<String> mFragmentTagList;
    // サーバー同期を開始してよいか
    private Boolean execSync = true;

    // 同期対象の日付
    private Calendar mSyncCalendar;

    /**
     * initViews must run before initFragments, because tab buttons and toolbar views are looked up
     * there and the fragments are shown into containers from that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_blood_pressure);
        initFragments();
        // Register SyncToServerFinishReceiver until onDestroy, so a sync that ends while the
        // screen is stopped still allows the next one.
        syncToServerFinishReceiver = SyncToServerFinishReceiver.register(this, new SyncToServerFinishReceiver.Callback() {
            @Override
            public void onSyncToServerFinish() {
                BPVDiaryLogging.debug("onSyncToServerFinish - end");
                // Reopens the gate, so the next onDayChanged or onMonthChanged may start a new
                // sync.
                execSync = true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Intents without the extra, or with it false, are ignored; the register
                    // fragment is only refreshed while it is attached.
                    if (intent.getBooleanExtra("sync_from_server_complete", false)) {
                        if (mBloodPressureRegisterFragment.isAdded()) {
                            // mSyncCalendar stays null until a day change or camera result sets
                            // it, so the current time is used as the fallback date.
                            if (null != mSyncCalendar) {
                                mBloodPressureRegisterFragment.notifyTargetDateChanged(mSyncCalendar.getTimeInMillis());
                            } else {
                                mBloodPressureRegisterFragment.notifyTargetDateChanged(Calendar.getInstance().getTimeInMillis());
                            }
                        }
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mBroadcastReceiver, new IntentFilter("sync_from_server_broadcast"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistering is guarded so a failure here does not stop the screen from stopping.
        try {
            if (mBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception exception) {
            exception.printStackTrace();

        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; unregistering before super.onDestroy keeps the
        // callback from touching execSync once the screen is being destroyed.
        syncToServerFinishReceiver.unregister();
        super.onDestroy();
    }

    /**
     * The activity itself is the click listener for the tabs, and onClick routes any other id,
     * such as toolbar buttons, to the base class.
     */
    @Override
    protected void initViews(int layoutId) {
        super.initViews(layoutId);

        // find views
        mBtnTabRegister = (ImageButton) findViewById(R.id.btn_tab_register);
        mBtnTabList = (ImageButton) findViewById(R.id.btn_tab_list);
        mBtnTabGraph = (ImageButton) findViewById(R.id.btn_tab_graph);

        // set listener
        mBtnTabRegister.setOnClickListener(this);
        mBtnTabList.setOnClickListener(this);
        mBtnTabGraph.setOnClickListener(this);

        // set view states
        mBtnTabRegister.setSelected(true);

        // tool bar
        mTbTvTitle.setText(getString(R.string.title_blood_pressure));
        mTbBtnBack.setVisibility(View.VISIBLE);
        mTbMenu.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initFragments() {
        super.initFragments();

        // The bundle stays null when there is no intent; the same extras go to both the register
        // and day fragments so they start on one shared target.
        Bundle bundle = null;
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
        }


        BPVDiaryLogging.debug("BloodPressureActivity.initFragments");
        mBloodPressureRegisterFragment = BloodPressureRegisterFragment.newInstance(bundle);
        mBloodPressureDayFragment = BloodPressureDayFragment.newInstance(bundle);
        mBloodPressureMonthFragment = new BloodPressureMonthFragment();
        mBloodPressureListFragment = new BloodPressureListFragment();
        mBloodPressureGraphFragment = new BloodPressureGraphFragment();

        final HashMap<BaseFragment, Integer> showFragments = new HashMap<>();
        showFragments.put(mBloodPressureDayFragment, R.id.top_container);
        showFragments.put(mBloodPressureRegisterFragment, R.id.bottom_container);
        // Initial layout: day picker on top and register at bottom, with nothing to hide yet,
        // matching the register tab being selected.
        showHideFragments(showFragments, null);

        mFragmentTagList = new ArrayList<>();
        // Seeded to match the register tab shown above, so the first back press finishes the
        // screen.
        mFragmentTagList.add("BloodPressureRegisterFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Offline, back is blocked with a dialog. Otherwise an analytics event names the
            // visible bottom fragment before MainActivity is brought forward with
            // FLAG_ACTIVITY_CLEAR_TOP.
            case R.id.toolbar_action_back:
                // オフラインの場合はエラーを表示する
                if (!NetworkConnectivityManager.isConnectedToInternet(this)) {
                    DataValidationHelper.showErrorDialog(getString(R.string.top_screen_no_internet_popup), BloodPressureActivity.this);
                    return;
                }
                if (mBloodPressureRegisterFragment != null && mBloodPressureRegisterFragment.isVisible()) {
                    AnalyticsHelper.sendEvent("back_from_bloodpressure");
                } else if (mBloodPressureListFragment != null && mBloodPressureListFragment.isVisible()) {
                    AnalyticsHelper.sendEvent("back_from_bp_list");
                } else if (mBloodPressureGraphFragment != null && mBloodPressureGraphFragment.isVisible()) {
                    AnalyticsHelper.sendEvent("back_from_bp_graph");
                }
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.btn_tab_register:
                BPVDiaryLogging.debug("BloodPressureActivity.onClick Register TAB");
                // Tapping the tab already on screen returns early, e.g. [Register, List] plus a
                // List tap stays unchanged, so back never re-shows the same tab.
                int size = mFragmentTagList.size();
                if (TextUtils.equals(mFragmentTagList.get(size - 1), "BloodPressureRegisterFragment")) {
                    return;
                }
                mFragmentTagList.add("BloodPressureRegisterFragment");
                showRegisterTab();
                break;

            case R.id.btn_tab_list:
                BPVDiaryLogging.debug("BloodPressureActivity.onClick List TAB");
                int sizeList = mFragmentTagList.size();
                if (TextUtils.equals(mFragmentTagList.get(sizeList - 1), "BloodPressureListFragment")) {
                    return;
                }
                mFragmentTagList.add("BloodPressureListFragment");
                showListTab();
                break;

            case R.id.btn_tab_graph:
                BPVDiaryLogging.debug("BloodPressureActivity.onClick Graph TAB");
                int sizeGraph = mFragmentTagList.size();
                if (TextUtils.equals(mFragmentTagList.get(sizeGraph - 1), "BloodPressureGraphFragment")) {
                    return;
                }
                mFragmentTagList.add("BloodPressureGraphFragment");
                showGraphTab();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 登録表示
     */
    private void showRegisterTab() {
        // Analytics picks the source tab by checking visibility, so these checks must run before
        // showHideFragments swaps the fragments.
        BPVDiaryLogging.debug("BloodPressureActivity.showRegisterTab");
        if (mBloodPressureListFragment != null && mBloodPressureListFragment.isVisible()) {
            AnalyticsHelper.sendEvent("bloodpressure_from_bp_list");
        } else if (mBloodPressureGraphFragment != null && mBloodPressureGraphFragment.isVisible()) {
            AnalyticsHelper.sendEvent("bloodpressure_from_bp_graph");
        }
        // カレンダーを閉じる
        mBloodPressureMonthFragment.hideCalendar();
        // リストとグラフをリセット
        onCalendarOpened(false);
        // set button selected to register button
        mBtnTabRegister.setSelected(true);
        mBtnTabList.setSelected(false);
        mBtnTabGraph.setSelected(false);

        // Day picker and register fragment are shown; the month, list and graph fragments are
        // hidden.
        final HashMap<BaseFragment, Integer> showFragments = new HashMap<>();
        showFragments.put(mBloodPressureDayFragment, R.id.top_container);
        showFragments.put(mBloodPressureRegisterFragment, R.id.bottom_container);
        ArrayList<BaseFragment> fragmentsToHide = new ArrayList<>();
        fragmentsToHide.add(mBloodPressureMonthFragment);
        fragmentsToHide.add(mBloodPressureListFragment);
        fragmentsToHide.add(mBloodPressureGraphFragment);
        showHideFragments(showFragments, fragmentsToHide);
    }

    /**
     * リスト表示
     */
    private void showListTab() {
        // Same order as the register tab: analytics by current visibility first, then keyboard
        // dismissal, button states and the fragment swap to month picker plus list.
        BPVDiaryLogging.debug("BloodPressureActivity.showListTab");
        if (mBloodPressureRegisterFragment != null && mBloodPressureRegisterFragment.isVisible()) {
            AnalyticsHelper.sendEvent("bp_list_from_bloodpressure");
        } else if (mBloodPressureGraphFragment != null && mBloodPressureGraphFragment.isVisible()) {
            AnalyticsHelper.sendEvent("bp_list_from_bp_graph");
        }
        // キーボードを閉じる
        dismissKeyboard();
        // set button selected to list button
        mBtnTabRegister.setSelected(false);
        mBtnTabList.setSelected(true);
        mBtnTabGraph.setSelected(false);

        final HashMap<BaseFragment, Integer> showFragments = new HashMap<>();
        showFragments.put(mBloodPressureMonthFragment, R.id.top_container);
        showFragments.put(mBloodPressureListFragment, R.id.bottom_container);
        ArrayList<BaseFragment> fragmentsToHide = new ArrayList<>();
        fragmentsToHide.add(mBloodPressureDayFragment);
        fragmentsToHide.add(mBloodPressureRegisterFragment);
        fragmentsToHide.add(mBloodPressureGraphFragment);
        showHideFragments(showFragments, fragmentsToHide);
    }

    /**
     * グラフ表示
     */
    private void showGraphTab() {
        // Mirrors showListTab, but puts the graph fragment in the bottom container under the month
        // picker.
        BPVDiaryLogging.debug("BloodPressureActivity.showGraphTab");
        if (mBloodPressureRegisterFragment != null && mBloodPressureRegisterFragment.isVisible()) {
            AnalyticsHelper.sendEvent("bp_graph_from_bloodpressure");
        } else if (mBloodPressureListFragment != null && mBloodPressureListFragment.isVisible()) {
            AnalyticsHelper.sendEvent("bp_graph_from_bp_list");
        }
        // キーボードを閉じる
        dismissKeyboard();
        // set button selected to graph button
        mBtnTabRegister.setSelected(false);
        mBtnTabList.setSelected(false);
        mBtnTabGraph.setSelected(true);

        final HashMap<BaseFragment, Integer> showFragments = new HashMap<>();
        showFragments.put(mBloodPressureMonthFragment, R.id.top_container);
        showFragments.put(mBloodPressureGraphFragment, R.id.bottom_container);
        ArrayList<BaseFragment> fragmentsToHide = new ArrayList<>();
        fragmentsToHide.add(mBloodPressureDayFragment);
        fragmentsToHide.add(mBloodPressureListFragment);
        fragmentsToHide.add(mBloodPressureRegisterFragment);
        showHideFragments(showFragments, fragmentsToHide);
    }

    @Override
    public void onDayChanged(Calendar calendarArg) {
        // Cloned so later changes the caller makes to its calendar do not move the date used by
        // the completion broadcast.
        mSyncCalendar = (Calendar) calendarArg.clone();
        // Sync From Server
        if (execSync) {
            // Only one sync runs at a time. If the day changes twice before the first sync ends,
            // only the first starts a sync, but mSyncCalendar holds the second day, so the
            // completion broadcast reloads the register fragment for the latest day.
            BPVDiaryLogging.debug("onSyncToServerFinish - on");
            NetworkConnectivityManager.syncDataFromServer(this, calendarArg.getTimeInMillis());
            execSync = false;
        }

        // The register fragment is updated on every day change, whether or not a sync was started.
        mBloodPressureRegisterFragment.notifyTargetDateChanged(calendarArg.getTimeInMillis());
    }

    @Override
    public void onMonthChanged(Calendar c) {
        // Sync From Server
        if (execSync) {
            BPVDiaryLogging.debug("onSyncToServerFinish - on");
            NetworkConnectivityManager.syncDataFromServer(this, c.getTimeInMillis());
            execSync = false;
        }
        // The time is always stored on both fragments, but only attached ones reload now; a
        // detached fragment keeps the stored time for later.
        mBloodPressureListFragment.setCurrentTime(c.getTimeInMillis());
        mBloodPressureGraphFragment.setCurrentTime(c.getTimeInMillis());
        if (mBloodPressureListFragment.isAdded()) {
            mBloodPressureListFragment.reloadViews(c);
        }
        if (mBloodPressureGraphFragment.isAdded()) {
            mBloodPressureGraphFragment.reloadViews(c);
        }
    }

    @Override
    public void onCalendarOpened(boolean isOpened) {
        if (mBloodPressureListFragment.isAdded()) {
            mBloodPressureListFragment.expandList(isOpened);
        } else {
            mBloodPressureListFragment.setExpandedView(true);
        }
        if (mBloodPressureGraphFragment.isAdded()) {
            mBloodPressureGraphFragment.expandList(isOpened);
        } else {
            mBloodPressureGraphFragment.setExpandedView(true);
        }
    }

    // private function
    private void dismissKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCameraResultReturn(Bundle bundle) {
        // -1 marks "no time": a missing bundle, a missing key or any negative value falls back to
        // the current time.
        long time = -1L;
        if (bundle != null) {
            time = bundle.getLong("result_taken_time", -1L);
        }
        if (time < 0L) {
            time = System.currentTimeMillis();
        }

        mSyncCalendar = Calendar.getInstance();
        mSyncCalendar.setTimeInMillis(time);
        // 前日の午後扱いの時刻なら前日の日付にする
        if (TimeStampProcessing.getDayInterval(time) == TimeStampProcessing.DAY_INTERVAL.PM_PREVIOUS_DAY) {
            mSyncCalendar.add(Calendar.DATE, -1);
            time = mSyncCalendar.getTimeInMillis();
        }

        // The day picker, register target and new entry all receive the adjusted date, so the new
        // data lands on the day shown.
        mBloodPressureDayFragment.changeTargetDate(mSyncCalendar.getTime());
        mBloodPressureRegisterFragment.notifyTargetDateChanged(time);
        mBloodPressureRegisterFragment.addNewData(time, bundle);
    }

    @Override
    public void onBackPressed() {
        // オフラインの場合はエラーを表示する
        if (!NetworkConnectivityManager.isConnectedToInternet(this)) {
            DataValidationHelper.showErrorDialog(getString(R.string.top_screen_no_internet_popup), BloodPressureActivity.this);
            return;
        }

        try {
            for (String tag : mFragmentTagList) {
                BPVDiaryLogging.debug("BloodPressureActivity.onBackPressed tag = " + tag);
            }

            // With one entry left there is no earlier tab, so the screen closes instead of
            // popping.
            if (mFragmentTagList.size() == 1) {
                BPVDiaryLogging.debug("BloodPressureActivity.onBackPressed no fragment left, return to home");
                finish();
            } else {
                // Pops the current tab and shows the new last entry. The show methods do not push,
                // so [Register, List, Graph] becomes [Register, List] with the list shown.
                mFragmentTagList.remove(mFragmentTagList.size() - 1); // remove current tag
                String fragmentTag = mFragmentTagList.get(mFragmentTagList.size() - 1);
                BPVDiaryLogging.debug("BloodPressureActivity.onBackPressed fragmentTag = " + fragmentTag);

                // onClick only ever adds these three tags, so each popped entry matches one case.
                switch (fragmentTag) {
                    case "BloodPressureRegisterFragment":
                        showRegisterTab();
                        break;

                    case "BloodPressureListFragment":
                        showListTab();
                        break;

                    case "BloodPressureGraphFragment":
                        showGraphTab();
                        break;
                }
            }
        } catch (Exception e) {
            // On any failure the default back behaviour runs, so the user is never stuck on the
            // screen.
            e.printStackTrace();
            super.onBackPressed();
        }
    }
}
