/*
 * Lists the supported device names from a string array resource, each row with a switch, and keeps
 * at most one switch on. The constructor reads the current selection once from LinkDeviceManager.
 * Turning a row's switch on stores its name in mCurrentSelected and calls notifyDataSetChanged, so
 * every visible row is rebound and each other switch is set off. Nothing here writes the choice
 * back; ViewHolder offers isSwitchOn and getSelectedDeviceName to code that reads a row's tag.
 */
package clouds.inc.jp.bpvdiary.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.LinkDeviceManager;

public class SelectLinkDeviceListAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mLinkDevices;
    /**
     * Holds the name of the row whose switch is on; a null value matches no row in the equals
     * check below.
     */
    private String mCurrentSelected;

    public SelectLinkDeviceListAdapter(Context applicationContext) {
        mContext = applicationContext;
        mLinkDevices =
                mContext.getResources()
                        .getStringArray(R.array.supported_devices);
        mCurrentSelected =
                LinkDeviceManager.getSelectedDevice(mContext);
    }

    @Override
    public int getCount() {
        return mLinkDevices.length;
    }

    @Override
    public Object getItem(int i) {
        return mLinkDevices[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Declared final so the listener created below captures this row's name rather than
        // whatever row the recycled view shows later.
        final String deviceName = (String) getItem(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater
                    .inflate(R.layout.view_link_device_list_item,
                            parent, false);
            viewHolder.mTvDeviceName = (TextView) view
                    .findViewById(R.id.tv_device_name);
            viewHolder.mSwitchOn = (Switch) view
                    .findViewById(R.id.switch_device_on);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.mTvDeviceName
                .setText(deviceName);

        // The last row's listener is dropped first, so setChecked cannot report that row's device.
        viewHolder.mSwitchOn.setOnCheckedChangeListener(null);
        // TextUtils.equals treats two nulls as equal and one null as unequal, so no switch is
        // checked when nothing is selected.
        if (TextUtils.equals(deviceName
                , mCurrentSelected)) {
            viewHolder.mSwitchOn.setChecked(true);
        } else {
            viewHolder.mSwitchOn.setChecked(false);
        }

        // A new listener is attached on each bind. Only switching on acts: switching off leaves
        // mCurrentSelected unchanged, so the next rebind shows that row on again.
        viewHolder.mSwitchOn.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton compoundButton, boolean b) {
                        if (b) {
                            mCurrentSelected = deviceName;
                            // The match uses contains, so any device name that includes the model
                            // text sends the event.
                            if(mCurrentSelected.contains("HEM-9200T")){
                                AnalyticsHelper.sendEvent("on_9200t");
                            }
                            else if(mCurrentSelected.contains("UA-651BLE")){
                                AnalyticsHelper.sendEvent("on_ua651");
                            }
                            // Rebinding every row sets the previously selected row's switch off,
                            // which keeps a single switch on.
                            notifyDataSetChanged();

                        }
                    }
                });

        return view;
    }

    public static class ViewHolder {
        private TextView mTvDeviceName;
        private Switch mSwitchOn;

        /**
         * Returns false when the holder has no bound switch.
         */
        public boolean isSwitchOn() {
            if (mSwitchOn != null) {
                return mSwitchOn.isChecked();
            } else return false;
        }

        public String getSelectedDeviceName() {
            if (mTvDeviceName != null) {
                return mTvDeviceName.getText().toString();
            } else return "";
        }
    }
}
