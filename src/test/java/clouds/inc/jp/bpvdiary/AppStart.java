/*
 * Drives the app from its splash screen under Robolectric against the local test server, and
 * prints which activity follows and which of that activity's fragments are visible. TestServer is
 * started first. The splash screen is then polled for the activity it launches. If one appears,
 * that activity is built from the launched Intent and its visible support fragments are listed.
 * Nothing is asserted, and a splash screen that never moves on ends the run quietly.
 */
package clouds.inc.jp.bpvdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import clouds.inc.jp.bpvdiary.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its launcher would, under Robolectric, against the stand-in server, and prints
 * the screens it goes through. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before any activity, so requests the app makes have a server listening.
        TestServer.get();
        System.out.println("stand-in server: http://127.0.0.1:" + stubserver.StandInServer.DEFAULT_PORT + "/api/");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.windowFocusChanged(true);
        System.out.println("SplashActivity shown; checking the version");
        Intent next = null;
        // Polls for up to 200 rounds of 50 ms, about ten seconds, running pending main-looper work
        // each round, until the splash screen has started another activity.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("SplashActivity stays (update needed, or no connection)");
            return;
        }
        System.out.println("SplashActivity -> " + next.getComponent().getShortClassName());
        // Builds whatever activity the Intent names and passes it that same Intent, so it sees the
        // same extras; the cast below requires an AppCompatActivity, or the run ends with a
        // ClassCastException.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                System.out.println(main.getClass().getSimpleName() + " shows " + fragment.getClass().getSimpleName());
            }
        }
    }
}
