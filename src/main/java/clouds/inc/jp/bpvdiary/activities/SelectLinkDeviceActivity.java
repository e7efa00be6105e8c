/*
 * Saves the monitor choice when the user leaves. onBackPressed walks the list rows, stores the
 * device of a switched-on row through LinkDeviceManager, and marks the result OK before finishing.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.adapters.SelectLinkDeviceListAdapter;
import clouds.inc.jp.bpvdiary.utilities.LinkDeviceManager;

/**
 * Lists the supported monitors, one switch on at a time; leaving the screen stores the one
 * switched on for LinkDeviceManager.
 */
public class SelectLinkDeviceActivity extends BaseActivity {

    private ListView mLvLinkDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_select_link_device);
    }

    @Override
    protected void initViews(int layoutResId) {
        super.initViews(layoutResId);
        mTbBtnBack.setVisibility(View.VISIBLE);
        mTbTvTitle.setText(getString(R.string.select_link_device_screen_title));
        mLvLinkDevices = (ListView) findViewById(R.id.lv_link_devices);
        mLvLinkDevices.setAdapter(new SelectLinkDeviceListAdapter(this));
    }

    @Override
    public void onBackPressed() {
        // getChildCount covers only the rows currently laid out, each tagged with a ViewHolder. If
        // several switches are on, the last one wins; if none is on, no result is set.
        for (int i = 0; i < mLvLinkDevices.getChildCount(); i++) {
            SelectLinkDeviceListAdapter.ViewHolder holder =
                    (SelectLinkDeviceListAdapter.ViewHolder) mLvLinkDevices.getChildAt(i).getTag();
            if (holder.isSwitchOn()) {
                LinkDeviceManager.setSelectedDevice(this, holder.getSelectedDeviceName());
                // Set before super.onBackPressed finishes the activity, so the caller receives
                // RESULT_OK.
                setResult(RESULT_OK);
            }
        }
        super.onBackPressed();
    }
}
