/*
 * Runs UserInfoSyncService under Robolectric against the shared TestServer stub and checks its two
 * outcomes. When the token is valid, the server's user record reaches the local store that
 * UserInfoManager reads. When the server treats the token as expired, the saved login is cleared
 * and the receiver registered through SyncUnauthorizedResponseReceiver fires. Each test saves a
 * token with LoginInfoManager before starting the service, then polls with waitFor, since the
 * outcome shows up only after main-looper work has run.
 */
package clouds.inc.jp.bpvdiary.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import clouds.inc.jp.bpvdiary.TestServer;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.SyncUnauthorizedResponseReceiver;
import clouds.inc.jp.bpvdiary.utilities.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSyncServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private void runService() {
        // onHandleIntent is called directly with a null intent instead of going through
        // startService, so the sync begins on the test thread at once.
        Robolectric.buildService(UserInfoSyncService.class).create().get().onHandleIntent(null);
    }

    @Test
    public void refreshSavesTheServersUserInfo() throws Exception {
        Account account = TestServer.get().store.createConfirmedAccount("sync-ok@example.com", "password1");
        account.user.addProperty("name_family", "Yamada");
        account.user.addProperty("height", 171.5f);
        LoginInfoManager.saveToken(mContext, account.token, account.tokenExpiry);

        runService();

        waitFor(() -> "Yamada".equals(UserInfoManager.getLocalUserInfo(mContext).getFamilyName()));
        assertEquals(171.5f, UserInfoManager.getLocalUserInfo(mContext).getHeight(), 0);
    }

    @Test
    public void tokenExpiredOnTheServerLogsOutAndBroadcasts() throws Exception {
        Account account = TestServer.get().store.createConfirmedAccount("sync-expired@example.com", "password1");
        LoginInfoManager.saveToken(mContext, account.token, account.tokenExpiry);
        // The expiry is moved into the past only on the server's account, after the token was
        // saved locally. The app still sees a valid token, so only the server's rejection can
        // trigger the logout and the broadcast.
        account.tokenExpiry = System.currentTimeMillis() - 1;
        AtomicBoolean unauthorized = new AtomicBoolean();
        SyncUnauthorizedResponseReceiver.register(mContext, () -> unauthorized.set(true));

        runService();

        waitFor(unauthorized::get);
        assertTrue(LoginInfoManager.isTokenExpired(mContext));
        assertNull(LoginInfoManager.getsToken());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds in all. Each round runs the pending
        // main-looper tasks so posted callbacks can finish.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Checked once more after the loop so that a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.getAsBoolean());
    }
}
