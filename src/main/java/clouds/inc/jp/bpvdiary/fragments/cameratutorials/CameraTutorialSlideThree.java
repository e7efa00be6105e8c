/*
 * Shows the third camera tutorial slide as a static inflated layout with no listeners. newInstance
 * takes no arguments, so the slide needs nothing from its host.
 */
package clouds.inc.jp.bpvdiary.fragments.cameratutorials;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clouds.inc.jp.bpvdiary.R;

public class CameraTutorialSlideThree extends Fragment
{
    public static CameraTutorialSlideThree newInstance()
    {
        return new CameraTutorialSlideThree();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_tutorial_camera_slide_three, container, false);
    }
}
