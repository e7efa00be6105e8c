package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import clouds.inc.jp.bpvdiary.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void resetVersion() throws Exception {
        // Puts the store's required version back to the value the tests start from.
        TestServer.get().store.requiredVersion = "1.1.3";
    }

    /** Starts the splash, measures its view, and waits until it asks for another screen or shows the update dialog. */
    private SplashActivity start() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Gives the window focus after setup, as a device would, before polling begins.
        controller.windowFocusChanged(true);
        SplashActivity activity = controller.get();
        // Polls at most 200 times with 50 ms sleeps, about 10 s. Sleeping lets background work
        // progress, and idling the main looper runs whatever it posts. The loop stops early once
        // the activity is finishing or the fragment tagged AppUpdateDialogFragment exists. On
        // timeout the activity is returned as it is, and the test's assertions fail.
        for (int i = 0; i < 200 && !activity.isFinishing()
                && activity.getFragmentManager().findFragmentByTag("AppUpdateDialogFragment") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void anOlderRequiredVersionOpensMainActivity() throws Exception {
        // A required version below the installed one lets the splash continue straight to
        // MainActivity.
        TestServer.get().store.requiredVersion = "1.1.2";
        SplashActivity activity = start();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerRequiredVersionShowsTheUpdateDialog() throws Exception {
        TestServer.get().store.requiredVersion = "1.2.0";
        SplashActivity activity = start();

        assertNotNull(activity.getFragmentManager().findFragmentByTag("AppUpdateDialogFragment"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theInstalledVersionIsTheOneCompared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Raises the installed versionName to 1.2.0 in the shadow package manager. A required
        // version of 1.2.0 then passes, which shows that the installed version is the one compared
        // and that equal versions need no update.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.2.0";
        TestServer.get().store.requiredVersion = "1.2.0";
        SplashActivity activity = start();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noResponseCountsAsNoUpdateNeeded() throws Exception {
        // With the server stopped the version check gets no reply, and the splash must still go on
        // to MainActivity. The finally block calls TestServer.get() so that later tests get a
        // server again.
        TestServer.stop();
        try {
            SplashActivity activity = start();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void offlineShowsTheRetryDialogAgainOnClose() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the splash shows its retry
        // dialog instead of checking the version.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();

        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Dismissing the dialog and idling the looper must produce a new dialog that is showing,
        // not the same one again.
        first.dismiss();
        ShadowLooper.idleMainLooper();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }
}
