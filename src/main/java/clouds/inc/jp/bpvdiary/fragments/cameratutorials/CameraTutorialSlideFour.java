/*
 * Shows the fourth camera tutorial slide, where a checkbox drives two settings stored through
 * GeneralManager. The checkbox listener writes both flags on every change. A separate clickable
 * area toggles the checkbox, which fires that same listener.
 */
package clouds.inc.jp.bpvdiary.fragments.cameratutorials;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;

public class CameraTutorialSlideFour extends Fragment
{
    public static CameraTutorialSlideFour newInstance()
    {
        return new CameraTutorialSlideFour();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_tutorial_camera_slide_four, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_not_show);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Both flags get the inverse of the checkbox: checking it passes false, and
                // unchecking it passes true.
                GeneralManager.flagCameraTutorial(getContext(), !isChecked);

                GeneralManager.flagCameraDialog(getContext(), !isChecked);
            }
        });

        view.findViewById(R.id.not_show_clickable_field).setOnClickListener( new View.OnClickListener() {
            public void onClick( View view)
            {
                // Toggling here instead of writing the flags keeps a single path, so tapping the
                // area and tapping the box update both flags the same way.
                checkBox.toggle();
            }
        });
    }
}
