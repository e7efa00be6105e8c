/*
 * Robolectric tests of the first-time profile screen, run against the TestServer. fill creates a
 * confirmed account whose address is built from the birth year, saves its token, fills every field
 * and presses register. One test polls until MainActivity is started, then checks the profile on
 * the server and in local storage. The other uses a birth year after the current one and expects
 * the validation dialog and no navigation.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.TestServer;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class FirstTimeUserInfoSettingActivityTest {

    /**
     * Returns right after the register click without idling the looper, so each caller decides
     * whether to wait for background work or to read a dialog shown at once.
     */
    private static FirstTimeUserInfoSettingActivity fill(String year) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The year in the address keeps the two tests' accounts apart, since the store is read
        // back by email.
        Account account = TestServer.get().store.createConfirmedAccount("profile" + year + "@example.com", "password1");
        LoginInfoManager.saveToken(context, account.token, account.tokenExpiry);
        FirstTimeUserInfoSettingActivity activity = Robolectric.setupActivity(FirstTimeUserInfoSettingActivity.class);
        // ids and values pair by index: edt_year gets the year argument, month 4 and day 7. For
        // 1980 the server's birthday therefore reads "1980-4-7", with no zero padding.
        int[] ids = {R.id.edt_last_name, R.id.edt_first_name, R.id.edt_year, R.id.edt_month, R.id.edt_day, R.id.edt_height, R.id.edt_weight};
        String[] values = {"Suzuki", "Hanako", year, "4", "7", "158.5", "52.25"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        activity.findViewById(R.id.btn_gender_female).performClick();
        activity.findViewById(R.id.btn_register_user_info).performClick();
        return activity;
    }

    @Test
    public void profileIsSavedLocallyAndOnTheServerThenHomeOpens() throws Exception {
        FirstTimeUserInfoSettingActivity activity = fill("1980");
        Intent intent = null;
        // Up to 200 passes with 50 ms sleeps, about 10 s. If nothing starts, intent stays null and
        // the next line throws.
        for (int i = 0; i < 200 && intent == null; i++) {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(50);
            }
        }

        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Account account = TestServer.get().store.accountsByEmail.get("profile1980@example.com");
        assertEquals("Suzuki", account.user.get("name_family").getAsString());
        // Choosing female is stored as sex 2 on the server.
        assertEquals(2, account.user.get("sex").getAsInt());
        assertEquals("1980-4-7", account.user.get("birthday").getAsString());
        // Weight is checked on the server and height locally; 52.25 and 158.5 are exact in binary,
        // so a delta of 0 holds.
        assertEquals(52.25f, account.user.get("weight").getAsFloat(), 0);
        assertEquals(158.5f, UserInfoManager.getLocalUserInfo(activity).getHeight(), 0);
    }

    @Test
    public void aBirthDateInTheFutureIsRefused() throws Exception {
        // The current year plus one puts the date in the future whatever day the test runs.
        FirstTimeUserInfoSettingActivity activity = fill(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.data_validation_user_future_date),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No activity was started, so the refusal also blocked the move to home.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
