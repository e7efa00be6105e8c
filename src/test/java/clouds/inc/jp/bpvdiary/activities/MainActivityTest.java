/*
 * Robolectric tests of MainActivity: the choice between the login and home fragments, the home
 * banner and buttons, the sync path through Bluetooth to blood pressure entry, and the toolbar
 * menu rows. logIn stores a token for a new confirmed account from the TestServer. home also flags
 * the first visit as done and saves user info with 21 recording days and a given prize before it
 * starts the activity. Started screens are read from the shadow's queue of started intents, so
 * each click that starts a screen is followed by assertStarted, which takes that intent off the
 * queue.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.TestServer;
import clouds.inc.jp.bpvdiary.fragments.top.LoginFragment;
import clouds.inc.jp.bpvdiary.fragments.top.TopFragment;
import clouds.inc.jp.bpvdiary.models.UserInfo;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;
import clouds.inc.jp.bpvdiary.utilities.LinkDeviceManager;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.SyncUnauthorizedResponseReceiver;
import clouds.inc.jp.bpvdiary.utilities.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Account;

/**
 * The home screen: the start to login or home, the home buttons and the toolbar menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsLoginThenHomeAndARefusedTokenLogsOut() throws Exception {
        // With no saved token, the login fragment shows and the toolbar menu is hidden.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(fragment(main, LoginFragment.class).isVisible());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_action_menu).getVisibility());

        logIn();
        // A new activity is set up after logIn, because the first one had already chosen the login
        // fragment.
        main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(fragment(main, TopFragment.class).isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_action_menu).getVisibility());
        // TopFirstTimeActivity starts here because this test never calls flagTopFirstTime, unlike
        // home.
        assertEquals(TopFirstTimeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Broadcasting the unauthorized response and idling the looper must bring back login and
        // leave the token expired.
        SyncUnauthorizedResponseReceiver.sendBroadcast(mContext);
        ShadowLooper.idleMainLooper();
        assertTrue(fragment(main, LoginFragment.class).isVisible());
        assertTrue(!fragment(main, TopFragment.class).isVisible() && LoginInfoManager.isTokenExpired(mContext));
    }

    @Test
    public void homeShowsTheBannerAndItsButtonsOpenTheirScreens() throws Exception {
        // Prize 2 shows banner_good. Prize 3, below, shows the excellent views, with the 21
        // recording days formatted into home_excellent_text_base.
        MainActivity main = home(2);
        ImageView banner = main.findViewById(R.id.img_banner);
        assertEquals(R.drawable.banner_good, shadowOf(banner.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.btn_blood_pressure).performClick();
        assertStarted(main, BloodPressureActivity.class);
        main.findViewById(R.id.btn_medicine).performClick();
        assertStarted(main, MedicineActivity.class);
        main.findViewById(R.id.btn_add_device).performClick();
        Intent select = assertStarted(main, SelectLinkDeviceActivity.class);
        // The device is stored before the result is delivered, so the result handling finds
        // "UA-651BLE" and shows it.
        LinkDeviceManager.setSelectedDevice(mContext, "UA-651BLE");
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, null);
        assertEquals("UA-651BLE", ((TextView) main.findViewById(R.id.tv_selected_link_device)).getText().toString());

        main = home(3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_excellent_views).getVisibility());
        assertEquals(mContext.getString(R.string.home_excellent_text_base, 21),
                ((TextView) main.findViewById(R.id.home_excellent_text)).getText().toString());
    }

    @Test
    public void syncReadsTheMonitorAndOpensBloodPressureWithTheReading() throws Exception {
        MainActivity main = home(1);
        // With Bluetooth disabled, sync shows the no-Bluetooth dialog instead of starting a
        // screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.findViewById(R.id.btn_sync).performClick();
        assertEquals(mContext.getString(R.string.top_screen_no_bluetooth_dialog_before),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth on and HEM-9200T selected, sync starts IxdadexBPMBLEActivity.
        LinkDeviceManager.setSelectedDevice(mContext, "HEM-9200T");
        main.findViewById(R.id.btn_sync).performClick();
        Intent sync = assertStarted(main, IxdadexBPMBLEActivity.class);
        // The result uses the same extra keys that the camera test reads from CameraActivity.
        Intent reading = new Intent().putExtra("result_contraction", "128").putExtra("result_expansion", "82")
                .putExtra("result_pulse", "66").putExtra("result_taken_time", System.currentTimeMillis());
        shadowOf(main).receiveResult(sync, Activity.RESULT_OK, reading);
        ShadowLooper.idleMainLooper();
        // Delivering the result opens the registration dialog fragment, found by its tag; its OK
        // button passes the reading on to BloodPressureActivity.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BloodPressureRegistrationDialogFragment");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("128", assertStarted(main, BloodPressureActivity.class).getStringExtra("result_contraction"));
    }

    @Test
    public void menuRowsOpenTheirScreensAndLogOut() throws Exception {
        MainActivity main = home(1);
        // Menu rows 0 to 3 each open one screen, in this order.
        Class<?>[] screens = {FirstTimeUserInfoSettingActivity.class, InfoActivity.class,
                SelectLinkDeviceActivity.class, TutorialActivity.class};
        for (int row = 0; row < screens.length; row++) {
            clickMenuRow(main, row);
            assertStarted(main, screens[row]);
        }
        // Row 5 is the version row: the menu has 6 rows, its title ends with " 1.1.3", and
        // clicking it starts nothing.
        ListView rows = clickMenuRow(main, 5);
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals(mContext.getString(R.string.menuitem_app_version) + " 1.1.3",
                ((TextView) rows.getAdapter().getView(5, null, rows).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Row 4 logs out: the login fragment returns and the token reads as expired.
        clickMenuRow(main, 4);
        assertTrue(fragment(main, LoginFragment.class).isVisible() && LoginInfoManager.isTokenExpired(mContext));
    }

    private void logIn() throws Exception {
        // System.nanoTime keeps each account's address unique across calls.
        Account account = TestServer.get().store.createConfirmedAccount("home" + System.nanoTime() + "@example.com", "password1");
        LoginInfoManager.saveToken(mContext, account.token, account.tokenExpiry);
    }

    /** Home for a logged-in user with this recording-days prize, after the first visit. */
    private MainActivity home(int prize) throws Exception {
        logIn();
        // Flagging the first visit stops TopFirstTimeActivity from starting, so the next started
        // intent belongs to the clicked button.
        GeneralManager.flagTopFirstTime(mContext);
        UserInfo info = new UserInfo();
        info.setRecordingDays(21);
        info.setRecordingDaysPrize(prize);
        UserInfoManager.saveUserInfo(mContext, info);
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Each call opens the menu dialog again and clicks the row by position, passing a freshly
     * inflated view for it.
     */
    private static ListView clickMenuRow(MainActivity main, int row) {
        main.findViewById(R.id.toolbar_action_menu).performClick();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        ShadowLooper.idleMainLooper();
        return rows;
    }

    private static Intent assertStarted(Activity activity, Class<?> screen) {
        // If nothing was started, intent is null and the next line throws, so a click that starts
        // nothing fails here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns null when no fragment of the type is attached; callers then fail when they call
     * isVisible.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
