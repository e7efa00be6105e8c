/*
 * A full-width, frameless warning dialog shown over a dimmed screen, which reports its OK press
 * back to the fragment set as its target. onCreate removes the frame so the inflated layout is the
 * whole dialog. onStart, once the dialog's window exists, widens that window and sets the dim.
 * Clicking OK sends RESULT_OK with no data to the target, then dismisses the dialog.
 */
package clouds.inc.jp.bpvdiary.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import clouds.inc.jp.bpvdiary.R;

/**
 * Warns that camera readings can be wrong and must be checked. OK reports RESULT_OK to the target
 * fragment under the target request code, then closes the dialog.
 */
public class CameraWarningDialogFragment extends DialogFragment implements View.OnClickListener
{
    public static final String TAG = CameraWarningDialogFragment.class.getSimpleName();

    /**
     * フラグメントをインスタンス化します
     */
    public static CameraWarningDialogFragment newInstance()
    {
        return new CameraWarningDialogFragment();
    }

    /**
     * レイアウトの幅を調整
     */
    @Override
    public void onStart() {
        super.onStart();
        // These attributes are changed in onStart because the dialog's window exists by then. A
        // dimAmount of 0.7 darkens the content behind the dialog, and FLAG_DIM_BEHIND turns that
        // dimming on.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.7f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No frame, so the layout draws the whole dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_camera_warning, container, false);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // OKボタン
        if (v.getId() == R.id.btn_ok)
        {
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null)
            {
                // Calls onActivityResult directly, under the request code given with
                // setTargetFragment. With no target, OK only closes the dialog.
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }

            dismiss();
        }
    }
}
