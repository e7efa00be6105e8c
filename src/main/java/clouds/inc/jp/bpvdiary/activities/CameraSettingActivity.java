/*
 * Two-step screen for choosing which instrument group the camera reading uses. It loads the
 * instrument list and the saved setting, then shows an input fragment; picking an entry stores its
 * ID in mCurrentSettingId and swaps in a confirm fragment for the matching group. Confirming saves
 * the group ID through GeneralManager and finishes with RESULT_OK, while cancelling rebuilds the
 * input step.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.fragments.camerasetting.CameraSettingConfirmFragment;
import clouds.inc.jp.bpvdiary.fragments.camerasetting.CameraSettingInputFragment;
import clouds.inc.jp.bpvdiary.models.InstrumentGroupData;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;
import clouds.inc.jp.bpvdiary.utilities.ocr.InstrumentDataManager;

import java.util.List;

/**
 * 血圧計タイプ選択画面
 */
public final class CameraSettingActivity extends BaseActivity {
    /**
     * クラス名
     */
    public static final String TAG = "CameraSettingActivity";

    //入力ステップ
    private enum InputStep {
        INPUT,
        CONFIRM
    }

    //機器リスト
    private List<InstrumentGroupData> mInstrumentList;

    //選択中の機器ID
    private String mCurrentSettingId;

    /**
     * lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews(R.layout.activity_camera_setting);

        mInstrumentList = InstrumentDataManager.getList(this);
        mCurrentSettingId = GeneralManager.getCameraOcrSetting(this);
        changeStep(InputStep.INPUT);//入力画面へ
    }

    @Override
    protected void initViews(int resLayoutId) {
        //共通のタイトルバー初期化処理
        super.initViews(resLayoutId);

        mTbBtnBack.setVisibility(View.VISIBLE);
        mTbMenu.setVisibility(View.VISIBLE);
        mTbTvTitle.setText(getString(R.string.camera_setting_screen_title));
    }

    /**
     * ステップ切り替え処理
     * @param step ステップ
     */
    private void changeStep(InputStep step) {
        // A null step leaves the current fragment unchanged.
        if (step == null) {
            return;
        }
        Fragment fragment = null;
        switch (step) {
            case INPUT:
                //入力へ
                fragment = CameraSettingInputFragment.newInstance(mInputSelectListener, mInstrumentList, mCurrentSettingId);
                break;
            case CONFIRM:
                //確認へ
                InstrumentGroupData targetData = null;
                // Linear search for the first group whose ID equals mCurrentSettingId, skipping
                // null entries and null IDs; with no match the confirm fragment receives null.
                for (InstrumentGroupData data : mInstrumentList) {
                    if (data == null
                            || data.getGroupId() == null
                            || !data.getGroupId().equals(mCurrentSettingId)) {
                        continue;
                    }
                    targetData = data;
                    break;
                }
                fragment = CameraSettingConfirmFragment.newInstance(mConfirmResultListener, targetData);
                break;
            default:
                break;
        }
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace shows one step at a time, and nothing is added to the back stack, so Back leaves
        // the activity rather than returning to the input step.
        transaction.replace(R.id.camera_setting, fragment);
        transaction.commit();
    }

    /**
     * 入力リスナ
     */
    private CameraSettingInputFragment.SelectedListener mInputSelectListener = new CameraSettingInputFragment.SelectedListener() {
        @Override
        public void onSelected(String instrumentId) {
            //選択されたら確認へ
            mCurrentSettingId = instrumentId;
            // The ID is stored before changeStep because the CONFIRM lookup reads it.
            changeStep(InputStep.CONFIRM);
        }
    };

    /**
     * 確認リスナ
     */
    private CameraSettingConfirmFragment.ResultListener mConfirmResultListener = new CameraSettingConfirmFragment.ResultListener() {
        @Override
        public void onDecided(InstrumentGroupData data) {
            // With null data nothing is saved, yet the result is still RESULT_OK.
            if (data != null) {
                String selectedId = data.getGroupId();
                GeneralManager.setCameraOcrSetting(CameraSettingActivity.this, selectedId);
            }
            //設定して終わる
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onCancel() {
            // The input step is rebuilt with the last picked ID, not the saved setting.
            changeStep(InputStep.INPUT);
        }
    };
}
