/*
 * Exercises BloodPressureActivity's tabs end to end against the app's content provider. The tests
 * cover entering and validating a day's readings, taking a reading handed in by Intent or by the
 * camera flow, listing and graphing a month, syncing after the screen stops, and back navigation.
 * Helpers type into views and read them by id, read the latest dialog's message, and query every
 * stored day through DailyBloodPressureContract. Most steps click a view and then idle the main
 * looper, so posted work and dialogs appear before the next assertion. waitUntil polls instead
 * where a result takes longer to arrive.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.db.contracts.BloodPressureContract;
import clouds.inc.jp.bpvdiary.db.contracts.DailyBloodPressureContract;
import clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels.BloodPressureRecordsRulesTest;
import clouds.inc.jp.bpvdiary.networks.DataSyncService;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;
import clouds.inc.jp.bpvdiary.utilities.SyncToServerFinishReceiver;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The records screens through BloodPressureActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureActivityTest {

    /**
     * Alternates main-looper work with 50 ms sleeps for up to 200 rounds, about ten seconds, and
     * stops as soon as the condition holds; the final assert fails the test if it never did.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the dialog shown last, so an earlier dialog still open is not seen.
     */
    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** All stored days, joined with their readings. */
    private static Cursor allDays() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                DailyBloodPressureContract.CONTENT_URI, null, null, new String[]{"0", "99999999999"}, null);
    }

    @Test
    public void registerSavesTheDayAfterValidation() {
        BloodPressureActivity activity = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        // With only a systolic value in the first morning slot, registering must show the
        // diastolic validation error and store nothing.
        type(activity, R.id.edt_contraction_morning_1, "130");
        activity.findViewById(R.id.btn_register).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.data_validation_blood_pressure_record_expansion_error), latestDialogMessage());
        assertEquals(0, allDays().getCount());

        ShadowDialog.getLatestDialog().dismiss();
        // Adding the hour, minute, diastolic and pulse lets the same slot pass validation.
        type(activity, R.id.edt_hour_morning_1, "7");
        type(activity, R.id.edt_minute_morning_1, "30");
        type(activity, R.id.edt_expansion_morning_1, "80");
        type(activity, R.id.edt_pulse_morning_1, "60");
        type(activity, R.id.edt_memo, "after a walk");
        activity.findViewById(R.id.btn_register).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.blood_pressure_register_complete_dialog), latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the completion dialog closes the screen.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        Cursor day = allDays();
        assertEquals(1, day.getCount());
        day.moveToFirst();
        // Hour 7 and minute 30, typed into separate fields, are stored together and zero-padded as
        // 07:30.
        assertEquals("07:30", day.getString(day.getColumnIndex("regist_date_m1")));
        assertEquals(130, day.getInt(day.getColumnIndex("hbp_m1")));
        assertEquals("after a walk", day.getString(day.getColumnIndex("memo")));
        assertEquals(0, day.getInt(day.getColumnIndex("sync_flg")));
    }

    @Test
    public void readingHandedInAfterMidnightFillsAnEveningSlotThatSaves() {
        // A reading taken at 00:30 today arrives as the four result extras that the sync and
        // camera screens return.
        Calendar taken = Calendar.getInstance();
        taken.set(Calendar.HOUR_OF_DAY, 0);
        taken.set(Calendar.MINUTE, 30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodPressureActivity.class)
                .putExtra("result_contraction", "135").putExtra("result_expansion", "85")
                .putExtra("result_pulse", "70").putExtra("result_taken_time", taken.getTimeInMillis());
        BloodPressureActivity activity = Robolectric.buildActivity(BloodPressureActivity.class, intent).setup().get();
        // Advances the main looper 600 ms, so work the screen posts with a delay up to then has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // taken at 00:30: the day before, evening hour 24
        Calendar dayBefore = (Calendar) taken.clone();
        dayBefore.add(Calendar.DATE, -1);
        // Calendar months are zero-based, hence the +1 before the month and day are formatted as
        // two digits each.
        assertEquals(String.format("%02d月%02d日", dayBefore.get(Calendar.MONTH) + 1, dayBefore.get(Calendar.DAY_OF_MONTH)),
                text(activity, R.id.btn_current_day_text));
        assertEquals("24", text(activity, R.id.edt_hour_evening_1));
        assertEquals("30", text(activity, R.id.edt_minute_evening_1));
        assertEquals("135", text(activity, R.id.edt_contraction_evening_1));

        activity.findViewById(R.id.btn_register).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.blood_pressure_register_complete_dialog), latestDialogMessage());
        Cursor day = allDays();
        day.moveToFirst();
        // The time past midnight is saved in the evening slot as 24:30, not as 00:30 of the next
        // day.
        assertEquals("24:30", day.getString(day.getColumnIndex("regist_date_n1")));
        assertEquals(70, day.getInt(day.getColumnIndex("pulse_n1")));
    }

    @Test
    public void cameraChainFillsASlotFromTheConfirmedReading() {
        BloodPressureActivity activity = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        // With no camera setting stored yet, the first click leads to CameraSettingActivity
        // instead of the camera.
        activity.findViewById(R.id.btn_read_from_camera).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CameraSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Storing an OCR setting, clearing the dialog and tutorial flags and granting the camera
        // permission lets the next click open CameraActivity directly.
        GeneralManager.setCameraOcrSetting(activity, "monitor");
        GeneralManager.flagCameraDialog(activity, false);
        GeneralManager.flagCameraTutorial(activity, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btn_read_from_camera).performClick();
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        Intent result = new Intent().putExtra("result_contraction", "128").putExtra("result_expansion", "82")
                .putExtra("result_pulse", "66").putExtra("result_taken_time", System.currentTimeMillis());
        // Feeds back a result as if the camera screen had finished with a reading; the
        // confirmation dialog then shows its systolic value.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_blood_pressure_registration_contraction, "128"),
                ((TextView) confirm.findViewById(R.id.tv_contraction)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        // The reading's time is the current time, so whether it lands in a morning or an evening
        // slot depends on when the test runs, and either is accepted.
        boolean morning = text(activity, R.id.edt_contraction_morning_1).equals("128");
        boolean evening = text(activity, R.id.edt_contraction_evening_1).equals("128");
        assertTrue(morning || evening);
    }

    @Test
    public void listAndGraphTabsShowTheMonthAndFollowTheMonthPanel() throws Exception {
        Calendar today = Calendar.getInstance();
        // One day this month has a single morning reading, and one day last month has two evening
        // readings; each non-empty slot string holds a time followed by three values, the first
        // being the systolic.
        BloodPressureRecordsRulesTest.insertDay(today, "", "07:00 130 80 60", "", "", "");
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        BloodPressureRecordsRulesTest.insertDay(lastMonth, "", "", "", "20:00 150 95 72", "20:10 146 91 70");

        BloodPressureActivity activity = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        activity.findViewById(R.id.btn_tab_list).performClick();
        ShadowLooper.idleMainLooper();
        final ListView list = activity.findViewById(R.id.list_blood_pressure);
        // The list does not fill at once, so its count is polled.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View cell = list.getAdapter().getView(0, null, list);
        assertEquals("130", ((TextView) cell.findViewById(R.id.tv_record_contraction_morning_1)).getText().toString());

        // Stepping back a month must switch the list to last month's single day, recognised by its
        // first evening systolic of 150.
        activity.findViewById(R.id.btn_previous_month).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1 && ((Cursor) list.getAdapter().getItem(0))
                .getInt(((Cursor) list.getAdapter().getItem(0)).getColumnIndex("hbp_n1")) == 150);

        activity.findViewById(R.id.btn_tab_graph).performClick();
        ShadowLooper.idleMainLooper();
        // The first opening of the graph tab also launches GraphFirstTimeActivity.
        assertEquals(GraphFirstTimeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        final LineChart pressure = activity.findViewById(R.id.graph_blood_pressure);
        waitUntil(() -> pressure.getData() != null);
        // last month's evening systolic: the average of 150 and 146
        assertEquals(148f, pressure.getData().getDataSetByIndex(1).getEntryForIndex(0).getY(), 0f);
    }

    @Test
    public void aSyncEndingWhileTheScreenIsStoppedLetsTheNextDayChangeSyncAgain() {
        // Starting the screen starts DataSyncService; the record of started services is cleared so
        // the later check sees only the next start.
        ActivityController<BloodPressureActivity> controller = Robolectric.buildActivity(BloodPressureActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(DataSyncService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        application.clearStartedServices();

        // The sync-finished broadcast arrives while the screen is stopped; after a restart,
        // changing the day must still start a SYNC_FROM_SERVER sync.
        controller.pause().stop();
        SyncToServerFinishReceiver.sendBroadcast(controller.get());
        ShadowLooper.idleMainLooper();
        controller.restart().resume();
        controller.get().findViewById(R.id.btn_previous_day).performClick();
        Intent sync = application.getNextStartedService();
        assertEquals(DataSyncService.SYNC_FROM_SERVER, sync.getIntExtra(DataSyncService.SERVICE_TYPE, -1));
    }

    @Test
    public void backPopsTheTabsThenToolbarBackReturnsHome() {
        BloodPressureActivity activity = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        // Back from the list tab returns to the register tab without finishing the screen.
        activity.findViewById(R.id.btn_tab_list).performClick();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.btn_tab_register).isSelected());
        assertFalse(activity.isFinishing());

        // The toolbar back button goes to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so any
        // activities above it on the stack are cleared.
        activity.findViewById(R.id.toolbar_action_back).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
