/*
 * Robolectric tests of InfoActivity's subscription flow against the TestServer's InfoApi. setUp
 * logs in a new account, starts the activity and waits until its latest dialog is hidden.
 * openSubscriptionAndEnter presses subscribe on the list's last row to reach the subscription
 * screen. enterAndSend then fills the four code boxes of the attached SubcriptionFragment and
 * sends them. waitFor polls both the unwrapped list adapter and the server's subscriptions map,
 * since results land after background work.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.TestServer;
import clouds.inc.jp.bpvdiary.fragments.infolist.SubcriptionFragment;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Account;
import stubserver.InfoApi;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private InfoApi mApi;
    private Account mAccount;
    private InfoActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mApi = TestServer.get().api(InfoApi.class);
        // System.nanoTime in the address gives each test its own account and so its own entry in
        // the subscriptions map.
        mAccount = TestServer.get().store.createConfirmedAccount("info" + System.nanoTime() + "@example.com", "password1");
        LoginInfoManager.saveToken(RuntimeEnvironment.getApplication(), mAccount.token, mAccount.tokenExpiry);
        mActivity = Robolectric.setupActivity(InfoActivity.class);
        mList = mActivity.findViewById(R.id.lv_info);
        // A dialog must already exist here, or the lambda throws; the wait ends once it is no
        // longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception {
        // The second test shows that a last part of only two characters, "45", is refused before
        // sending.
        openSubscriptionAndEnter("SAK", "123", "CLI", "456");
        // rows() unwraps the HeaderViewListAdapter, so the count covers subscriptions only and not
        // the added row that holds the subscribe button.
        waitFor(() -> rows().getCount() == 1);
        assertEquals(mActivity.getString(R.string.info_list_screen_title), title());
        // getView with a null convertView inflates a fresh row just to read its text.
        View row = rows().getView(0, null, mList);
        assertEquals("Sakura Clinic", ((TextView) row.findViewById(R.id.tv_info_name)).getText().toString());
        assertEquals(1, mApi.subscriptions.get(mAccount.id).size());

        // Unsubscribing must empty both the server's list and the adapter.
        row.findViewById(R.id.btn_unsubscribe).performClick();
        waitFor(() -> mApi.subscriptions.get(mAccount.id).size() == 0 && rows().getCount() == 0);
    }

    @Test
    public void shortCodeIsNotSentAndARefusedCodeShowsTheError() throws Exception {
        // A two-character last box brings up the insufficient-id dialog instead of a request.
        openSubscriptionAndEnter("SAK", "123", "CLI", "45");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.data_validation_insufficient_subscription_id),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Four full boxes pass the local length check, but the server refuses the code, so the
        // inline error shows and the subscription screen stays open.
        enterAndSend("XXX", "XXX", "XXX", "XXX");
        waitFor(() -> mActivity.findViewById(R.id.tv_subscription_error).getVisibility() == View.VISIBLE);
        assertEquals(mActivity.getString(R.string.subscription_screen_title), title());
        assertTrue(mApi.subscriptions.get(mAccount.id).size() == 0);
    }

    private void openSubscriptionAndEnter(String... code) throws Exception {
        ListAdapter adapter = mList.getAdapter();
        // The last item of the wrapping adapter carries the subscribe button.
        adapter.getView(adapter.getCount() - 1, null, mList).findViewById(R.id.btn_subscribe).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(mActivity.getString(R.string.subscription_screen_title), title());
        enterAndSend(code);
    }

    private void enterAndSend(String... code) {
        View form = null;
        // Keeps the last SubcriptionFragment found; if none is attached, form stays null and
        // setText throws.
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SubcriptionFragment) {
                form = fragment.getView();
            }
        }
        int[] ids = {R.id.edt_sub_1, R.id.edt_sub_2, R.id.edt_sub_3, R.id.edt_sub_4};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(code[i]);
        }
        form.findViewById(R.id.btn_subscribe).performClick();
    }

    private ListAdapter rows() {
        return ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter();
    }

    private String title() {
        return ((TextView) mActivity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms, about 10 s in all, and
     * ends with an assertion so a timeout fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
