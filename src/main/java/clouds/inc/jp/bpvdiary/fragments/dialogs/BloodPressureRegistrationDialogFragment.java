/*
 * Shows a frameless confirmation dialog with the measured pressures, the pulse and the time taken
 * from the caller's bundle, then reports the user's choice to the target fragment. OK forwards the
 * whole argument bundle as Intent extras with RESULT_OK. Cancel and the back key both go through
 * dismissDialog and report RESULT_CANCELED with no data. Each path also sends an analytics event
 * chosen by the target fragment's type, and no result is delivered unless the caller set a target
 * fragment.
 */
package clouds.inc.jp.bpvdiary.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels.BloodPressureRegisterFragment;
import clouds.inc.jp.bpvdiary.fragments.top.TopFragment;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;

public class BloodPressureRegistrationDialogFragment extends DialogFragment implements View.OnClickListener
{

    /**
     * フラグメントをインスタンス化します
     */
    public static BloodPressureRegistrationDialogFragment newInstance(Bundle arguments)
    {
        // The caller's bundle becomes the arguments as is, so it must carry the result_* keys that
        // onViewCreated and onClick read.
        BloodPressureRegistrationDialogFragment fragment = new BloodPressureRegistrationDialogFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * レイアウト部品
     */
    private TextView mTvTakenDate;
    private TextView mTvContraction;
    private TextView mTvExpansion;
    private TextView mTvPulse;
    private Button   mBtnOk;
    private Button   mBtnCancel;

    public static final String TAG = BloodPressureRegistrationDialogFragment.class.getSimpleName();

    /**
     * レイアウトの幅を調整
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Dims the screen behind by 70 percent, and FLAG_DIM_BEHIND makes dimAmount apply.
            params.dimAmount = 0.7f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // Width is the screen width less 50dp in pixels; for example, 720px at density 2.0
            // gives 720 - 100 = 620px.
            params.width = size.x - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    getActivity().getResources().getDisplayMetrics());

            window.setAttributes(params);
        }
        catch ( Exception pException )
        {
            // Failures are printed and the window keeps its default size.
            pException.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the default dialog frame so the inflated layout provides the full appearance.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 親のレイアウトを作成します
        return inflater.inflate(R.layout.dialog_blood_pressure_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // 部品を取得
        mTvTakenDate = (TextView) view.findViewById(R.id.tv_taken_date);
        mTvContraction = (TextView) view.findViewById(R.id.tv_contraction);
        mTvExpansion = (TextView) view.findViewById(R.id.tv_expansion);
        mTvPulse = (TextView) view.findViewById(R.id.tv_pulse);
        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);

        // クリックリスナを設定
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener( this );

        // データセット
        mTvContraction.setText(String.format(getString(R.string.dialog_blood_pressure_registration_contraction),
                                                                                    getArguments().getString("result_contraction", "")));
        // Each value goes into its format string, and a missing key shows as an empty string
        // instead of failing.
        mTvExpansion.setText(String.format(getString(R.string.dialog_blood_pressure_registration_expansion),
                                                                                    getArguments().getString("result_expansion", "")));
        mTvPulse.setText(String.format(getString(R.string.dialog_blood_pressure_registration_pulse),
                                                                                    getArguments().getString("result_pulse", "")));
        // A missing result_taken_time reads as 0, so the date shown is converted from 0.
        mTvTakenDate.setText( TimeStampProcessing.convertIntervalDayFormat(getArguments().getLong("result_taken_time")) );
    }

    @Override
    public void onClick(View v)
    {
        // Click時のViewの判定
        int pressedViewId = v.getId();

        // OKボタン
        if ( pressedViewId == R.id.btn_ok )
        {
            Intent data = new Intent();
            // Copies every argument, not only the four displayed values, so the receiver also gets
            // any extra keys the caller put in the bundle.
            data.putExtras(getArguments());

            Fragment targetFragment = getTargetFragment();
            if(targetFragment != null)
            {
                // 呼び出し元へ結果を返す
                if (targetFragment instanceof TopFragment)
                {
                    // トップフラグメントの場合
                    AnalyticsHelper.sendEvent("ok_from_sync_bp_confirm");
                }
                else if (targetFragment instanceof BloodPressureRegisterFragment)
                {
                    AnalyticsHelper.sendEvent("ok_from_bp_camera_confirm");
                }

                // The request code is always DATA_REGISTRATION_DIALOG_REQUEST_CODE, even when the
                // target is TopFragment, so every target must match this code in onActivityResult.
                targetFragment.onActivityResult(BloodPressureRegisterFragment.DATA_REGISTRATION_DIALOG_REQUEST_CODE, Activity.RESULT_OK, data);
            }

            // The dialog closes whether or not a target was set, and without one the choice is not
            // reported.
            dismiss();
        }
        else if( pressedViewId == R.id.btn_cancel )
        {
            // Cancel shares dismissDialog with the back key, so both report the same result and
            // analytics event.
            dismissDialog();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // ダイアログインスタンス生成
        Dialog dialog = new Dialog(getActivity(), getTheme())
        {
            // 戻るボタン実装
            @Override
            public void onBackPressed()
            {
                // Routing the back key here makes it report RESULT_CANCELED, where the default
                // would close the dialog without notifying the target.
                dismissDialog();
            }
        };

        // 部品を生成したインスタンスを返却
        return dialog;
    }

    /**
     * ダイアログを閉じるメソッド。こちらで判定を作る
     */
    private void dismissDialog()
    {
        // 呼び出し元へキャンセルを返す
        if(getTargetFragment() != null)
        {
            if (getTargetFragment() instanceof TopFragment)
            {
                // トップフラグメントの場合
                AnalyticsHelper.sendEvent("cancel_from_sync_bp_confirm");
            }
            else if (getTargetFragment() instanceof BloodPressureRegisterFragment)
            {
                AnalyticsHelper.sendEvent("cancel_from_bp_camera_confirm");
            }

            // Data is null on cancel, so the receiver must not read extras for RESULT_CANCELED.
            getTargetFragment().onActivityResult(BloodPressureRegisterFragment.DATA_REGISTRATION_DIALOG_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }

        dismiss();
    }

}//class
