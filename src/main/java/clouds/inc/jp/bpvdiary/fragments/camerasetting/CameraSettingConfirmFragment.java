/*
 * Shows the chosen instrument group for confirmation, with its name in a formatted title, its item
 * text and an image, and offers complete and cancel buttons. The listener and the group are stored
 * in fields by newInstance and read when the view is built, so onCreateView requires a non-null
 * group. Complete passes that same group to onDecided, while cancel calls onCancel.
 */
package clouds.inc.jp.bpvdiary.fragments.camerasetting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.models.InstrumentGroupData;

public final class CameraSettingConfirmFragment extends Fragment {

    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = CameraSettingConfirmFragment.class.getName();

    private ResultListener mListener;
    private InstrumentGroupData mSelectedInstrumentGroupData;

    /**
     * Both values are kept in plain fields rather than the arguments bundle.
     */
    public static CameraSettingConfirmFragment newInstance(ResultListener listener, InstrumentGroupData initialGroupData) {
        Log.d(TAG, "CameraSettingConfirmFragment.newInstance(initialGroupData: " + initialGroupData + ")");
        CameraSettingConfirmFragment fragment = new CameraSettingConfirmFragment();
        fragment.mListener = listener;
        fragment.mSelectedInstrumentGroupData = initialGroupData;
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_camera_setting_confirm, container, false);
        
        TextView titleTextView = ((TextView)layout.findViewById(R.id.group_selected_notification_title_textview));
        // The camera_setting_confirm_title string is used as a format pattern with the group name
        // as its argument.
        String titleText = String.format(getContext().getString(R.string.camera_setting_confirm_title), mSelectedInstrumentGroupData.getGroupName());
        titleTextView.setText(titleText);
        
        TextView groupNameTextView = ((TextView)layout.findViewById(R.id.camera_setting_confirm_instrument_group_name_textview));
        groupNameTextView.setText(mSelectedInstrumentGroupData.getGroupName());
        
        TextView groupItemsTextView = ((TextView)layout.findViewById(R.id.camera_setting_confirm_instrument_group_items_textview));
        groupItemsTextView.setText(mSelectedInstrumentGroupData.getGroupItems());
        
        ImageView instrumentImageView = (ImageView)layout.findViewById(R.id.camera_setting_confirm_instrument_image_imageview);
        // The group supplies a drawable name, which is resolved to a resource id in this app's
        // package at runtime.
        String imageResource = mSelectedInstrumentGroupData.getImageResource();
        instrumentImageView.setImageResource(getContext().getResources().
                getIdentifier(imageResource, "drawable", getContext().getPackageName()));

        // A null listener makes both buttons do nothing.
        layout.findViewById(R.id.complete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDecided(mSelectedInstrumentGroupData);
                }
            }
        });

        layout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        return layout;
    }

    /**
     * Callbacks for the two buttons. onDecided gets back the group that was passed into
     * newInstance.
     */
    public interface ResultListener {
        void onDecided(InstrumentGroupData selectedGroupData);
        void onCancel();
    }
}
