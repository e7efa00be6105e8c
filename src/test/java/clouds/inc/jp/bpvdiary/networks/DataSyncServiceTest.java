package clouds.inc.jp.bpvdiary.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import clouds.inc.jp.bpvdiary.TestServer;
import clouds.inc.jp.bpvdiary.db.contracts.BloodPressureContract;
import clouds.inc.jp.bpvdiary.db.contracts.DailyBloodPressureContract;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;
import clouds.inc.jp.bpvdiary.utilities.SyncToServerFinishReceiver;
import clouds.inc.jp.bpvdiary.utilities.SyncUnauthorizedResponseReceiver;
import stubserver.Account;
import stubserver.Call;
import stubserver.StandInServer;
import stubserver.VitalApi;

@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest {

    private Application mApp;
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The tests inspect this server's store and API state directly.
        mServer = TestServer.get();
    }

    @Test
    public void pushPostsAnUnsyncedDayAndMarksItSynced() throws Exception {
        Account account = logIn("push@sync.test");
        Calendar day = Calendar.getInstance();
        insertDay(day, 132);

        push();

        assertEquals(1, readDay(day, "sync_flg"));
        // The server keeps days per account id, keyed by the date in yyyy-MM-dd form, which is
        // what %tF formats.
        JsonObject stored = mServer.api(VitalApi.class).days.get(account.id).get(String.format("%tF", day));
        assertEquals(132, stored.getAsJsonObject("record_data").getAsJsonArray("blood_pressures")
                .get(0).getAsJsonObject().get("blood_pressure_systolic").getAsInt());
        // Once the push is done, the service goes on to start the user-info sync.
        assertEquals(UserInfoSyncService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aDayOfAnEarlierMonthIsMarkedSyncedAfterItsPush() throws Exception {
        logIn("slip@sync.test");
        Calendar day = Calendar.getInstance();
        // A day two months back, on the 15th, checks that being outside the current month does not
        // stop the day being marked synced.
        day.add(Calendar.MONTH, -2);
        day.set(Calendar.DAY_OF_MONTH, 15);
        insertDay(day, 140);

        push();

        assertEquals(1, readDay(day, "sync_flg"));
    }

    @Test
    public void pullWritesTheMonthsDaysAndThenPushes() throws Exception {
        Account account = logIn("pull@sync.test");
        TreeMap<String, JsonObject> days = new TreeMap<>();
        days.put("2024-03-05", Call.GSON.fromJson("{\"id\":7,\"record_date\":\"2024-03-05\","
                + "\"created_at\":\"2024-03-05T03:00:00.000Z\",\"updated_at\":\"2024-03-05T03:00:00.000Z\","
                + "\"record_data\":{\"blood_pressures\":[{\"blood_pressure_class\":\"1\",\"blood_pressure_index\":1,"
                + "\"blood_pressure_time\":\"07:30\",\"blood_pressure_systolic\":128,\"blood_pressure_diastolic\":82,\"pulse\":66}]}}",
                JsonObject.class));
        mServer.api(VitalApi.class).days.put(account.id, days);
        Calendar march = Calendar.getInstance();
        // Noon on the pulled date, so that readDay's range covers exactly that calendar day.
        march.set(2024, Calendar.MARCH, 5, 12, 0);

        pull(march);

        // The pulled reading has class 1 and index 1 and lands in hbp_m1. The stored day is marked
        // as already synced, and the service then starts a push with SYNC_TO_SERVER.
        assertEquals(128, readDay(march, "hbp_m1"));
        assertEquals(1, readDay(march, "sync_flg"));
        assertEquals(DataSyncService.SYNC_TO_SERVER, shadowOf(mApp).getNextStartedService().getIntExtra(DataSyncService.SERVICE_TYPE, 0));
    }

    @Test
    public void aPulledReadingForAnEmptySlotOfASyncedDayIsStored() throws Exception {
        Account account = logIn("slot@sync.test");
        TreeMap<String, JsonObject> days = new TreeMap<>();
        // the same day twice, as two devices recorded it: morning 1 here, evening 1 there
        String day = "{\"record_date\":\"2024-04-05\",\"created_at\":\"2024-04-05T03:00:00.000Z\",\"updated_at\":\"2024-04-05T03:00:00.000Z\","
                + "\"record_data\":{\"blood_pressures\":[{\"blood_pressure_class\":\"%s\",\"blood_pressure_index\":1,\"blood_pressure_time\":\"%s\","
                + "\"blood_pressure_systolic\":%d,\"blood_pressure_diastolic\":80,\"pulse\":66,\"recorded_at\":\"2024-04-05T03:00:00.000Z\"}]}}";
        // Both entries carry the same record_date under different map keys. Class 1 with index 1
        // must fill hbp_m1 and class 2 with index 1 must fill hbp_n1, so the second entry adds to
        // the day instead of being dropped.
        days.put("2024-04-05", Call.GSON.fromJson(String.format(day, "1", "07:30", 128), JsonObject.class));
        days.put("2024-04-05 other", Call.GSON.fromJson(String.format(day, "2", "21:00", 141), JsonObject.class));
        mServer.api(VitalApi.class).days.put(account.id, days);
        Calendar april = Calendar.getInstance();
        april.set(2024, Calendar.APRIL, 5, 12, 0);

        pull(april);

        assertEquals(128, readDay(april, "hbp_m1"));
        assertEquals(141, readDay(april, "hbp_n1"));
    }

    @Test
    public void anExpiredTokenLogsOut() throws Exception {
        // A token the server does not know, with an expiry a minute ahead so the app still treats
        // it as valid and sends it. The server's refusal must then clear it.
        LoginInfoManager.saveToken(mApp, "unknown-token", System.currentTimeMillis() + 60_000);
        final boolean[] unauthorized = {false};
        SyncUnauthorizedResponseReceiver.register(mApp, () -> unauthorized[0] = true);

        NetworkConnectivityManager.syncDataFromServer(mApp, 0);
        runStartedService();
        waitFor(() -> unauthorized[0]);

        assertTrue(LoginInfoManager.isTokenExpired(mApp));
        assertNull(LoginInfoManager.getsToken());
    }

    private Account logIn(String email) {
        Account account = mServer.store.createConfirmedAccount(email, "password1");
        LoginInfoManager.saveToken(mApp, account.token, account.tokenExpiry);
        return account;
    }

    /** A day at noon with a morning-1 reading, not synced yet, as the register screen writes it. */
    private void insertDay(Calendar day, int systolic) {
        // Changes the caller's Calendar to noon in place, so a later readDay with the same object
        // finds this row.
        day.set(Calendar.HOUR_OF_DAY, 12);
        ContentValues reading = new ContentValues();
        reading.put("regist_date", "07:30");
        reading.put("hbp", systolic);
        reading.put("lbp", 80);
        reading.put("pulse", 70);
        reading.put("sync_flg", 0);
        long readingId = ContentUris.parseId(mApp.getContentResolver().insert(BloodPressureContract.CONTENT_URI, reading));
        ContentValues values = new ContentValues();
        // regist_day is stored in Unix seconds.
        values.put("regist_day", day.getTimeInMillis() / 1000);
        values.put("bpv_m1_id", readingId);
        values.put("sync_flg", 0);
        mApp.getContentResolver().insert(DailyBloodPressureContract.CONTENT_URI, values);
    }

    private int readDay(Calendar day, String column) {
        long noon = day.getTimeInMillis() / 1000;
        // 43200 s is 12 h, so for a noon time this range runs from 00:00:00 to 23:59:59 of that
        // day. Exactly one daily row must fall inside it.
        String[] range = {Long.toString(noon - 43200), Long.toString(noon + 43199)};
        try (Cursor c = mApp.getContentResolver().query(DailyBloodPressureContract.CONTENT_URI, null, null, range, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getInt(c.getColumnIndexOrThrow(column));
        }
    }

    private void pull(Calendar month) throws Exception {
        final boolean[] complete = {false};
        // Registered before the sync starts so the completion broadcast is not missed. It keeps
        // the complete flag the broadcast carries.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete[0] = intent.getBooleanExtra(DataSyncService.INTENT_EXTRA_SYNC_FROM_SERVER_COMPLETE, false);
            }
        }, new IntentFilter(DataSyncService.SYNC_FROM_SERVER_BROADCAST));
        NetworkConnectivityManager.syncDataFromServer(mApp, month.getTimeInMillis());
        runStartedService();
        waitFor(() -> complete[0]);
    }

    private void push() throws Exception {
        final boolean[] finished = {false};
        SyncToServerFinishReceiver.register(mApp, () -> finished[0] = true);
        NetworkConnectivityManager.syncDataToServer(mApp);
        runStartedService();
        waitFor(() -> finished[0]);
    }

    /** Runs the DataSyncService intent that the app started. */
    private void runStartedService() {
        // getNextStartedService removes the intent it returns, so each call takes one started
        // service. Checking the class makes sure the intent handled is DataSyncService's.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(DataSyncService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread, so the service's work starts here
        // rather than on a separate worker.
        Robolectric.buildIntentService(DataSyncService.class, started).create().get().onHandleIntent(started);
    }

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 50 ms, for about 10 s. If
     * the condition is still false after that, the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
