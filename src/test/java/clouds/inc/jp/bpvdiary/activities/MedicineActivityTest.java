/*
 * Robolectric tests of MedicineActivity: the saved list, search and add, refusing a duplicate,
 * delete, posting the list on pause, and handling an expired token or no network. Each test logs
 * in a new account named by a random UUID. Rows are inserted straight through the content provider
 * at MedicineContract.CONTENT_URI, and count reads the stored total back. Search and upload finish
 * after background work, so waitFor idles the main looper and sleeps until the list or the server
 * record changes.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.TestServer;
import clouds.inc.jp.bpvdiary.db.contracts.MedicineContract;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Account;
import stubserver.MedicineApi;

@RunWith(RobolectricTestRunner.class)
public class MedicineActivityTest {

    private Context mContext;
    private Account mAccount;

    @Before
    public void logIn() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // A random UUID keeps each test's account, and its server records, apart.
        mAccount = TestServer.get().store.createConfirmedAccount(UUID.randomUUID() + "@example.com", "password1");
        LoginInfoManager.saveToken(mContext, mAccount.token, mAccount.tokenExpiry);
    }

    @Test
    public void listShowsRegisteredMedicines() throws Exception {
        // Rows are inserted before the activity starts, so its first load shows them.
        insert("M01001", "Presolin Tablets 5mg");
        insert("M01004", "Calvadine Tablets 5mg");
        MedicineActivity activity = Robolectric.setupActivity(MedicineActivity.class);
        ListView list = activity.findViewById(R.id.lv_medicine);
        // Row 1 holds the second insert, M01004.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Calvadine Tablets 5mg", rowText(list, 1));
    }

    @Test
    public void searchFindsAndAddsAMedicine() throws Exception {
        MedicineActivity activity = Robolectric.setupActivity(MedicineActivity.class);
        // search opens the register panel, types the keyword and waits for at least one result.
        ListView results = search(activity, "NORVES");
        // Norvetan 5/10/20mg by common_name, and Norvesartan "Minato" 5/10mg by pharm_name.
        assertEquals(5, results.getAdapter().getCount());
        // The picked text is read before the click, so it can be compared with the saved row.
        String picked = rowText(results, 0);
        results.performItemClick(null, 0, 0);
        ListView list = activity.findViewById(R.id.lv_medicine);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(picked, rowText(list, 0));
        // After adding, the saved list is shown again and the keyword box is cleared.
        assertTrue(list.isShown());
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_medicine_keyword)).getText().toString());
    }

    @Test
    public void duplicateMedicineIsRefused() throws Exception {
        MedicineActivity activity = Robolectric.setupActivity(MedicineActivity.class);
        // The same first result is added twice; the second add is refused with a toast, and only
        // one row is stored.
        search(activity, "presolin").performItemClick(null, 0, 0);
        search(activity, "presolin").performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(mContext.getString(R.string.medicine_list_screen_register_error_already_registred),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, count());
    }

    @Test
    public void deleteIconDeletesTheRow() throws Exception {
        insert("M01001", "Presolin Tablets 5mg");
        insert("M01004", "Calvadine Tablets 5mg");
        MedicineActivity activity = Robolectric.setupActivity(MedicineActivity.class);
        ListView list = activity.findViewById(R.id.lv_medicine);
        // getChildCount waits until both rows exist as child views, because the delete icon must
        // be clicked on a laid-out child and not on a getView copy.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.img_delete_medicine).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Calvadine Tablets 5mg", rowText(list, 0));
        assertEquals(1, count());
    }

    @Test
    public void leavingTheScreenPostsTheWholeList() throws Exception {
        insert("M01001", "Presolin Tablets 5mg");
        insert("M01004", "Calvadine Tablets 5mg");
        ActivityController<MedicineActivity> controller = Robolectric.buildActivity(MedicineActivity.class).setup();
        // Pausing starts the upload; waitFor then polls the server until it holds a record for
        // this account.
        controller.pause();
        // The server's records are keyed by the day string in PATIENT_VITAL_RECORDED_DATE_FORMAT,
        // so today's key is built the same way.
        String today = TimeStampProcessing.convertTimeStampToString(
                TimeStampProcessing.STAMP_FORMAT.PATIENT_VITAL_RECORDED_DATE_FORMAT, System.currentTimeMillis());
        waitFor(() -> TestServer.get().api(MedicineApi.class).records.containsKey(mAccount.id));
        JsonArray sent = TestServer.get().api(MedicineApi.class).records.get(mAccount.id).get(today)
                .getAsJsonObject("record_data").getAsJsonArray("medicines");
        // Both rows are sent; index 1 is the second insert, whose medicine_id is sent as
        // medicine_code.
        assertEquals(2, sent.size());
        assertEquals("M01004", sent.get(1).getAsJsonObject().get("medicine_code").getAsString());
        assertEquals("Calvadine Tablets 5mg", sent.get(1).getAsJsonObject().get("medicine_name").getAsString());
    }

    @Test
    public void searchWithAnExpiredTokenLogsOutAndOfflineShowsTheErrorDialog() throws Exception {
        MedicineActivity activity = Robolectric.setupActivity(MedicineActivity.class);
        activity.findViewById(R.id.btn_register_medicine).performClick();
        ShadowLooper.idleMainLooper();
        // Setting the account's expiry to 0 after the panel is open makes the next search run with
        // an expired token.
        mAccount.tokenExpiry = 0;
        activity.findViewById(R.id.btn_search_medicine).performClick();
        // Logging out clears both the token from getsToken and the stored preference.
        waitFor(() -> LoginInfoManager.getsToken() == null);
        assertNull(mContext.getSharedPreferences(LoginInfoManager.LOGIN_INFO_PREFERENCE, Context.MODE_PRIVATE)
                .getString(LoginInfoManager.TOKEN_IDENTIFIER, null));

        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next search show the no-internet dialog.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_search_medicine).performClick();
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(mContext.getString(R.string.top_screen_no_internet_popup), message.getText().toString());
    }

    private ListView search(MedicineActivity activity, String keyword) throws Exception {
        activity.findViewById(R.id.btn_register_medicine).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.edt_medicine_keyword)).setText(keyword);
        activity.findViewById(R.id.btn_search_medicine).performClick();
        ListView results = activity.findViewById(R.id.lv_searched_medicine);
        // A search that finds nothing fails here after about 10 s with the waitFor message.
        waitFor(() -> results.getAdapter().getCount() > 0);
        return results;
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_medicine)).getText().toString();
    }

    private void insert(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("medicine_id", id);
        values.put("medicine_name", name);
        mContext.getContentResolver().insert(MedicineContract.CONTENT_URI, values);
    }

    private int count() {
        // try-with-resources closes the cursor once it is counted.
        try (Cursor cursor = mContext.getContentResolver().query(MedicineContract.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Polls up to 200 times with 50 ms sleeps; the condition may throw checked exceptions, and a
     * timeout fails with the message below.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("condition not met in 10 s", condition.call());
    }
}
