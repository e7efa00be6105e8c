/*
 * Supplies page three of the UA-651BLE link tutorial as a fragment built from one layout.
 */
package clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clouds.inc.jp.bpvdiary.R;

/**
 * The UA-651BLE tutorial page three; it only inflates its layout.
 */
public class UA651BLETutorialSlideThree extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // False leaves attaching to the fragment manager; the container only supplies layout
        // parameters.
        return inflater.inflate(R.layout.fragment_tutorial_ua651ble_slide_three, container, false);
    }
}
