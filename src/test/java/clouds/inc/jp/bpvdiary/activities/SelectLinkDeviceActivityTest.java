/*
 * Drives the monitor-selection screen in Robolectric. It toggles the switches in the list rows and
 * checks that turning one on turns the other off, including on a row that is reused for the chosen
 * monitor. It then checks that leaving through the toolbar back button stores the chosen row's
 * name and returns RESULT_OK.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.LinkDeviceManager;

@RunWith(RobolectricTestRunner.class)
public class SelectLinkDeviceActivityTest {

    /**
     * Idles the main looper so pending adapter work reaches the list, then forces a measure and
     * layout, because ListView creates child rows only during layout. The switch is looked up
     * again on every call because a click may rebind the rows.
     */
    private static Switch switchOf(ListView list, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(row).findViewById(R.id.switch_device_on);
    }

    @Test
    public void oneMonitorIsOnAtATimeAndTheChoiceIsStored() {
        Activity activity = Robolectric.buildActivity(SelectLinkDeviceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_link_devices);
        assertEquals(2, list.getCount());
        assertEquals("", LinkDeviceManager.getSelectedDevice(activity));

        // Turning on the second row's switch after the first must turn the first one off, so only
        // one monitor is on at a time.
        switchOf(list, 0).performClick();
        switchOf(list, 1).performClick();
        assertFalse(switchOf(list, 0).isChecked());
        // a row recycled for the chosen monitor keeps the choice
        list.getAdapter().getView(1, list.getChildAt(0), list);
        assertTrue(switchOf(list, 1).isChecked());

        // Back both saves the choice and finishes the screen, and the manager must then hold
        // exactly the name shown in row 1.
        activity.findViewById(R.id.toolbar_action_back).performClick();
        String chosen = ((TextView) list.getChildAt(1).findViewById(R.id.tv_device_name)).getText().toString();
        assertTrue(chosen.contains("UA-651BLE"));
        assertEquals(chosen, LinkDeviceManager.getSelectedDevice(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
