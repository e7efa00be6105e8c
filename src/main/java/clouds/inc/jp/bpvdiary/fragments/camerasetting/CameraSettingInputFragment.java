/*
 * Lists instrument groups for the user to pick from, preselecting the one whose id matches the
 * given initial id, or the first entry otherwise. updateList adds one InstrumentListItemView per
 * group to the InstrumentViewGroup. The confirm button maps the view group's selected index back
 * to mInstrumentList to report a group id, so the list order and the view order must stay aligned.
 */
package clouds.inc.jp.bpvdiary.fragments.camerasetting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.models.InstrumentGroupData;
import clouds.inc.jp.bpvdiary.views.InstrumentListItemView;
import clouds.inc.jp.bpvdiary.views.InstrumentViewGroup;

import java.util.List;

public final class CameraSettingInputFragment extends Fragment {

    private SelectedListener mListener;
    private List<InstrumentGroupData> mInstrumentList;
    /**
     * Id of the group to preselect; it is compared with equals, so null matches nothing.
     */
    private String mInitialGroupId;

    public static CameraSettingInputFragment newInstance(SelectedListener listener, List<InstrumentGroupData> list, String initialGroupId) {
        CameraSettingInputFragment fragment = new CameraSettingInputFragment();
        fragment.mListener = listener;
        fragment.mInstrumentList = list;
        fragment.mInitialGroupId = initialGroupId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_camera_setting_input, container, false);
        // Filling the list before the confirm listener is attached ensures the view group's index
        // lines up with mInstrumentList.
        updateList(layout);

        layout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null when the view group is missing or the index is out of range, and the
                // listener still gets called with null.
                String selectedGroupId = null;
                InstrumentViewGroup viewGroup = (InstrumentViewGroup)layout.findViewById(R.id.camera_setting_viewgroup);
                if (viewGroup != null) {
                    int index = viewGroup.getSelectedIndex();
                    // For example, with three groups index 2 reports the third group's id, while
                    // -1 or 3 reports null.
                    if (index >= 0 && index < mInstrumentList.size()) {
                        selectedGroupId = mInstrumentList.get(index).getGroupId();
                    }
                }
                if (mListener != null) {
                    mListener.onSelected(selectedGroupId);
                }
            }
        });

        return layout;
    }

    /**
     * Items are added in list order, so item position equals list index.
     */
    private void updateList(View layout) {
        boolean setSelection = false;

        InstrumentViewGroup viewGroup = (InstrumentViewGroup)layout.findViewById(R.id.camera_setting_viewgroup);
        for (InstrumentGroupData data : mInstrumentList) {
            // A group with a null id is never preselected.
            boolean selected = data.getGroupId() == null ? false : data.getGroupId().equals(mInitialGroupId);
            viewGroup.addItem(new InstrumentListItemView(getActivity(), data, selected));

            if (selected) {
                setSelection = true;
            }
        }

        // When no group matched the initial id, the first item becomes the selection.
        if (!setSelection) {
            viewGroup.setSelectedIndex(0);
        }
    }

    public interface SelectedListener {
        void onSelected(String groupId);
    }
}
