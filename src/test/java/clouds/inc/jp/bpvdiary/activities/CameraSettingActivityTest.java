/*
 * Robolectric test of the camera setting screen. Choosing the second row, confirming and
 * completing must show "Wrist monitor" on the confirm view, save OCR setting "2" and finish with
 * RESULT_OK.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingActivityTest {

    @Test
    public void chosenMonitorTypeIsSavedAfterConfirmAndComplete() {
        CameraSettingActivity activity = Robolectric.setupActivity(CameraSettingActivity.class);
        ViewGroup rows = activity.findViewById(R.id.camera_setting_viewgroup);
        // Child index 1 is the second row; its saved setting below is "2".
        rows.getChildAt(1).performClick();
        activity.findViewById(R.id.confirm_button).performClick();
        // Idling the main looper lets the confirm step appear before its label is read.
        ShadowLooper.idleMainLooper();

        assertEquals("Wrist monitor", ((TextView) activity.findViewById(
                R.id.camera_setting_confirm_instrument_group_name_textview)).getText().toString());
        activity.findViewById(R.id.complete_button).performClick();

        assertEquals("2", GeneralManager.getCameraOcrSetting(activity));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
