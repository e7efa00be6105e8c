/*
 * Checks that the daily reminder alarms follow the notification settings held by the TestServer's
 * InfoApi. Three settings are stored, two switched on. Opening MainActivity after login must
 * schedule exactly two alarms that repeat daily. One setting is then switched off in the same
 * JsonArray that was handed to the stub, and a BOOT_COMPLETED broadcast must leave exactly one
 * alarm. The login token is saved first because both paths fetch the settings from the server.
 */
package clouds.inc.jp.bpvdiary.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import clouds.inc.jp.bpvdiary.TestServer;
import clouds.inc.jp.bpvdiary.activities.MainActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Account;
import stubserver.InfoApi;

@RunWith(RobolectricTestRunner.class)
public class AppRebootBroadcastReceiverTest {

    @Test
    public void homeAndRebootSetTheRemindersThatAreOnAndCancelTheOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = TestServer.get().store.createConfirmedAccount("reboot@example.com", "password1");
        LoginInfoManager.saveToken(context, account.token, account.tokenExpiry);
        JsonArray settings = new JsonArray();
        settings.add(setting(1, "07:30", true));
        settings.add(setting(2, "21:00", true));
        settings.add(setting(3, "12:00", false));
        TestServer.get().api(InfoApi.class).notifications.put(account.id, settings);
        // The shadow records every alarm set through AlarmManager, so the test can count and
        // inspect them.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // Home after login sets them without a reboot.
        Robolectric.setupActivity(MainActivity.class);
        waitForAlarms(alarms, 2);
        // peekNextScheduledAlarm gives the earliest alarm. Which of 07:30 or 21:00 comes first
        // depends on the time of day the test runs, so the check accepts either.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(first.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, first.getIntervalMs());
        assertTrue(first.getTriggerAtMs() > System.currentTimeMillis());
        // Compares minutes of the day: 07:30 is 7*60+30 = 450 and 21:00 is 21*60 = 1260.
        assertTrue(at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) == 7 * 60 + 30
                || at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) == 21 * 60);

        // Index 1 is the 21:00 setting (notify_type 2); switching it off should leave only the
        // 07:30 alarm.
        settings.get(1).getAsJsonObject().addProperty("is_notify", false);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Waiting for exactly one alarm means the reboot path must cancel the alarm that is now
        // off, not just add the ones that are on.
        waitForAlarms(alarms, 1);
    }

    private static JsonObject setting(int type, String time, boolean on) {
        JsonObject setting = new JsonObject();
        setting.addProperty("notify_type", type);
        setting.addProperty("notify_time", time);
        setting.addProperty("is_notify", on);
        return setting;
    }

    private static void waitForAlarms(ShadowAlarmManager alarms, int count) throws InterruptedException {
        // Polls until the count matches exactly, for about 10 seconds at most, running main-looper
        // tasks between sleeps.
        for (int i = 0; i < 200 && alarms.getScheduledAlarms().size() != count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(count, alarms.getScheduledAlarms().size());
    }
}
