/*
 * Opens the device tutorial after storing a selected monitor name and checks which slide fragments
 * its pager holds. open stores the selection before building the activity, so the activity sees it
 * when it is created. page asks the pager's adapter for the fragment at the current position.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.HEM9200TTutorialSlideFive;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.UA651BLETutorialSlideOne;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.UnsupportedDeviceTutorialSlide;
import clouds.inc.jp.bpvdiary.utilities.LinkDeviceManager;

/**
 * The device tutorial shows the chosen monitor's five slides, or one slide when none is usable.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private static TutorialActivity open(String device) {
        LinkDeviceManager.setSelectedDevice(RuntimeEnvironment.getApplication(), device);
        return Robolectric.buildActivity(TutorialActivity.class).setup().get();
    }

    private static Object page(TutorialActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vp_tutorial);
        // instantiateItem returns the fragment for the current position, and the test checks it by
        // its class.
        return pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    @Test
    public void eachMonitorHasItsSlides() {
        TutorialActivity hem = open("Ixdadex HEM-9200T");
        Button next = hem.findViewById(R.id.btn_next_slide);
        // Four clicks move from the first slide to the fifth, and idling after each one lets the
        // pager apply the page change. On the fifth slide the button shows the finish text, and
        // one more click finishes the activity.
        for (int i = 0; i < 4; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page(hem) instanceof HEM9200TTutorialSlideFive);
        assertEquals(hem.getString(R.string.tutorial_screen_button_finish), next.getText().toString());
        next.performClick();
        assertTrue(hem.isFinishing());

        // The other monitor's tutorial starts on its own first slide.
        assertTrue(page(open("A&D UA-651BLE")) instanceof UA651BLETutorialSlideOne);

        // An empty name stands for no usable monitor. The adapter then holds a single slide and
        // the previous button is hidden.
        TutorialActivity unsupported = open("");
        assertEquals(1, ((ViewPager) unsupported.findViewById(R.id.vp_tutorial)).getAdapter().getCount());
        assertTrue(page(unsupported) instanceof UnsupportedDeviceTutorialSlide);
        assertEquals(View.GONE, unsupported.findViewById(R.id.btn_previous_slide).getVisibility());
    }
}
