/*
 * Runs a whole blood pressure sync against a simulated monitor, for each of two models, and checks
 * what the sync screen hands back. readFrom prepares the phone, the radio and the bound BLE
 * service, then starts the screen. It lets the monitor advertise and pair, idling the main looper
 * after each step so queued callbacks run before the next one. Once the monitor takes a reading,
 * the screen must finish with RESULT_OK and carry the reading's values and time as extras.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import clouds.inc.jp.bpvdiary.MonitorRadio;
import clouds.inc.jp.bpvdiary.R;
import jp.welvovan.welvovan_device_connect.BLEService.AandDBPMBLEService;
import jp.welvovan.welvovan_device_connect.BLEService.IxdadexBPMBLEService;
import stubmonitor.BloodPressureMonitor;

/**
 * A reading from each monitor model, through scan, connection, pairing and subscription, back to
 * the caller of the sync screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BPMBLEActivityTest {

    /**
     * A fixed moment with milliseconds cleared, so the long time in the result can be compared
     * exactly with getTimeInMillis.
     */
    private static Calendar takenAt() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 7, 8, 9);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Runs the session up to the reading and checks the screen's result. */
    private static void readFrom(String model, Class<? extends BlueToothActivity> screen, Class<? extends android.app.Service> service) {
        MonitorRadio.setUpPhone(true);
        MonitorRadio radio = new MonitorRadio(model);
        // Served before the screen is built, so a bindService made while the screen starts up is
        // already answered by this service.
        MonitorRadio.serveBinding(service);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        radio.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        radio.pair();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.connected_message),
                ((TextView) activity.findViewById(R.id.editText)).getText().toString());

        assertTrue(radio.monitor.measure(128, 82, 66, takenAt()));
        // Moves the main looper clock six seconds ahead, so that callbacks posted with a delay up
        // to then have run before the result is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("128", result.getStringExtra("result_contraction"));
        assertEquals("82", result.getStringExtra("result_expansion"));
        assertEquals("66", result.getStringExtra("result_pulse"));
        assertEquals(takenAt().getTimeInMillis(), result.getLongExtra("result_taken_time", 0));
        if (model.equals(BloodPressureMonitor.UA_651BLE)) {
            // the phone's time went to the monitor's Date Time after the reading
            byte[] clock = radio.monitor.getDateTime();
            // Date Time begins with the year as a little-endian 16-bit value: the low byte comes
            // first and the second byte is shifted left by eight.
            assertEquals(Calendar.getInstance().get(Calendar.YEAR), (clock[0] & 0xFF) | (clock[1] & 0xFF) << 8);
        }
    }

    @Test
    public void hem9200tReadingIsReturnedWithItsTime() {
        readFrom(BloodPressureMonitor.HEM_9200T, IxdadexBPMBLEActivity.class, IxdadexBPMBLEService.class);
    }

    @Test
    public void ua651bleReadingIsReturnedWithItsTimeAndTheMonitorClockIsSet() {
        readFrom(BloodPressureMonitor.UA_651BLE, AandDBPMBLEActivity.class, AandDBPMBLEService.class);
    }
}
