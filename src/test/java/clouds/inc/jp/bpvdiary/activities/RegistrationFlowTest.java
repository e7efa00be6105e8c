/*
 * Robolectric tests of account registration, from the login host to the profile screen. next polls
 * the current activity's shadow for the intent it started, checks its target class and builds that
 * activity from the intent, so each step receives the extras the previous screen set. The full
 * flow reads the issued code from the TestServer's account store and types it into the four boxes.
 * The second test saves a registration for an account with a known code and types a different one.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.TestServer;
import clouds.inc.jp.bpvdiary.fragments.top.LoginHostActivity;
import clouds.inc.jp.bpvdiary.models.AccountCreatedResponse;
import clouds.inc.jp.bpvdiary.utilities.AccountRegistrationManager;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowTest {

    /** Waits for the next activity started from activity and starts it. */
    private static <T extends Activity> T next(Activity activity, Class<T> type) throws InterruptedException {
        // Polls up to 200 times, about 10 s; if no intent appears, getComponent throws on null.
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(50);
            }
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the intent hands the new screen the extras the previous one set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void typeCode(Activity activity, String code) {
        int[] boxes = {R.id.edt_verfication_input_1, R.id.edt_verfication_input_2, R.id.edt_verfication_input_3, R.id.edt_verfication_input_4};
        // Takes exactly four characters, one per box; a shorter code throws from substring.
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        activity.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void registrationThroughTheMailedCodeToTheProfileScreen() throws Exception {
        LoginHostActivity login = Robolectric.setupActivity(LoginHostActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        TermsOfUseActivity terms = next(login, TermsOfUseActivity.class);
        terms.findViewById(R.id.btn_agree).performClick();
        RegistrationActivity registration = next(terms, RegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.edt_registration_account)).setText("new@example.com");
        ((EditText) registration.findViewById(R.id.edt_registration_password)).setText("password1");
        registration.findViewById(R.id.btn_register_account).performClick();
        ConfirmationMailSentActivity mailSent = next(registration, ConfirmationMailSentActivity.class);
        mailSent.findViewById(R.id.btn_ok).performClick();
        VerificationCodeInputActivity codeInput = next(mailSent, VerificationCodeInputActivity.class);

        // The account is found by the email typed above, and its code field holds the code the
        // server issued.
        Account account = TestServer.get().store.accountsByEmail.get("new@example.com");
        typeCode(codeInput, account.code);
        next(codeInput, FirstTimeUserInfoSettingActivity.class);

        // After verification, the stored token is this account's token, and the saved registered
        // account is cleared to an empty string.
        assertEquals(account.token, LoginInfoManager.getsToken());
        assertEquals("", AccountRegistrationManager.getRegisteredAccount(codeInput));
    }

    @Test
    public void wrongCodeShowsTheIncorrectLabelAndTheServersMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = TestServer.get().store.createAccount("code@example.com", "password1");
        // The code is fixed at 1234, so 4321 below cannot match.
        account.code = "1234";
        // The saved registration names the account that VerificationCodeInputActivity verifies;
        // only the id and the email are filled.
        AccountRegistrationManager.saveRegisteredAccount(context, new AccountCreatedResponse(account.id, null, 0, account.email, null));
        VerificationCodeInputActivity codeInput = Robolectric.setupActivity(VerificationCodeInputActivity.class);

        typeCode(codeInput, "4321");
        View incorrect = codeInput.findViewById(R.id.tv_verification_code_incorrect);
        // Polls up to about 10 s for the incorrect label to become visible.
        for (int i = 0; i < 200 && incorrect.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(View.VISIBLE, incorrect.getVisibility());
        // The toast shows the server's message text.
        assertEquals("The confirmation code is not correct.", ShadowToast.getTextOfLatestToast());
    }
}
