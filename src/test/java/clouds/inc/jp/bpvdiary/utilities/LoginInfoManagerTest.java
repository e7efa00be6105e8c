/*
 * Checks LoginInfoManager's token rules. Having no saved token counts as expired. A future expiry
 * makes the token valid and readable through the static getsToken. A past expiry makes it expired
 * again. Only response code 401, not 403, counts as an expired token.
 */
package clouds.inc.jp.bpvdiary.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoManagerTest {

    @Test
    public void tokenExpiresWhenMissingOrPastItsExpiry() {
        Context context = RuntimeEnvironment.getApplication();
        // Relies on the fresh application that Robolectric gives each test, so no token is saved
        // yet.
        assertTrue(LoginInfoManager.isTokenExpired(context));

        LoginInfoManager.saveToken(context, "t1", System.currentTimeMillis() + 60_000);
        assertFalse(LoginInfoManager.isTokenExpired(context));
        assertEquals("t1", LoginInfoManager.getsToken());

        // Saving again replaces t1; an expiry one millisecond in the past is enough to count as
        // expired.
        LoginInfoManager.saveToken(context, "t2", System.currentTimeMillis() - 1);
        assertTrue(LoginInfoManager.isTokenExpired(context));

        assertTrue(LoginInfoManager.checkResposeCodeForTokenExpired(401));
        assertFalse(LoginInfoManager.checkResposeCodeForTokenExpired(403));
    }
}
