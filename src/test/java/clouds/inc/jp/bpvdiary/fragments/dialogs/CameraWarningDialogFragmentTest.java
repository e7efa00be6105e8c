/*
 * Checks that pressing OK in the camera warning dialog calls onActivityResult on its target
 * fragment with the register screen's request code and RESULT_OK, and that the dialog then goes
 * away. Target is a bare fragment, added without a view, that only records the codes it receives.
 */
package clouds.inc.jp.bpvdiary.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels.BloodPressureRegisterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CameraWarningDialogFragmentTest {

    /**
     * Declared public static so the fragment manager can re-create it. It keeps only the last
     * request code and result code it was given.
     */
    public static class Target extends Fragment {
        int requestCode, resultCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    @Test
    public void okReachesTheTargetFragmentAndCloses() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        Target target = new Target();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        CameraWarningDialogFragment dialog = CameraWarningDialogFragment.newInstance();
        // The dialog must hand this request code back unchanged.
        dialog.setTargetFragment(target, BloodPressureRegisterFragment.CAMERA_WARNING_DIALOG_REQUEST_CODE);
        dialog.show(activity.getSupportFragmentManager(), "CameraWarningDialogFragment");
        // Idling runs the pending show transaction, so the dialog's view exists before the click.
        ShadowLooper.idleMainLooper();

        dialog.getView().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(BloodPressureRegisterFragment.CAMERA_WARNING_DIALOG_REQUEST_CODE, target.requestCode);
        assertEquals(Activity.RESULT_OK, target.resultCode);
        // isAdded returning false shows that the dialog removed itself after OK.
        assertFalse(dialog.isAdded());
    }
}
