package clouds.inc.jp.bpvdiary.fragments.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 50 ms, for about 10 s. If
     * the condition is still false after that, the final assert fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static LoginHostActivity login(String account, String password) {
        LoginHostActivity host = Robolectric.setupActivity(LoginHostActivity.class);
        ((EditText) host.findViewById(R.id.edt_login_account)).setText(account);
        ((EditText) host.findViewById(R.id.edt_login_password)).setText(password);
        host.findViewById(R.id.btn_login).performClick();
        return host;
    }

    @Test
    public void loginSavesTokenAndUserInfoAndTellsTheHost() throws Exception {
        Account account = TestServer.get().store.createConfirmedAccount("login@example.com", "password1");
        // Adds a family name to the server's user record so the test can check that it was copied
        // into local user info.
        account.user.addProperty("name_family", "Sato");

        LoginHostActivity host = login("login@example.com", "password1");
        waitFor(() -> host.loggedIn);

        assertFalse(LoginInfoManager.isTokenExpired(host));
        assertEquals(account.token, LoginInfoManager.getsToken());
        assertEquals("Sato", UserInfoManager.getLocalUserInfo(host).getFamilyName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        TestServer.get().store.createConfirmedAccount("wrong@example.com", "password1");

        LoginHostActivity host = login("wrong@example.com", "password2");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // This toast text comes from the server's error reply.
        assertEquals("The account or the password is not correct.", ShadowToast.getTextOfLatestToast());
        assertFalse(host.loggedIn);
        assertTrue(LoginInfoManager.isTokenExpired(host));
    }

    @Test
    public void malformedFieldsAreCaughtBeforeSending() {
        // There is no waitFor here, because the validation dialog is already showing when the
        // click returns.
        Context host = login("not-an-address", "password1");
        assertEquals(host.getString(R.string.data_validation_invalid_account_error), dialogMessage());

        // Here the account passes validation and only the five-character password is rejected.
        host = login("09012345678", "short");
        assertEquals(host.getString(R.string.data_validation_invalid_password_error), dialogMessage());
    }

    /**
     * Reads the text under android.R.id.message in the most recently shown dialog.
     */
    private static CharSequence dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
