/*
 * Supplies tutorial pages to a view pager based on the link device selected when the adapter is
 * built. The constructor reads that selection once. Names containing "HEM-9200T" or "UA-651BLE"
 * get a five-slide tutorial, and any other name gets one unsupported-device slide. getItem and
 * getCount use the same contains tests, so the page count always matches the slides that getItem
 * can return.
 */
package clouds.inc.jp.bpvdiary.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.HEM9200TTutorialSlideFive;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.HEM9200TTutorialSlideFour;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.HEM9200TTutorialSlideOne;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.HEM9200TTutorialSlideThree;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.HEM9200TTutorialSlideTwo;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.UA651BLETutorialSlideFive;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.UA651BLETutorialSlideFour;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.UA651BLETutorialSlideOne;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.UA651BLETutorialSlideThree;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.UA651BLETutorialSlideTwo;
import clouds.inc.jp.bpvdiary.fragments.linkdevicetutorials.UnsupportedDeviceTutorialSlide;
import clouds.inc.jp.bpvdiary.utilities.LinkDeviceManager;

public class TutorialViewPagerAdapter extends FragmentPagerAdapter {
    private static final int COUNT = 5;
    public static final int UNSUPPORTED_DEVICE_COUNT = 1;
    private String mSelectedDevice;
    private Context mContext;

    public TutorialViewPagerAdapter(FragmentManager fm, Context applicationContext) {
        super(fm);
        mSelectedDevice = "";
        mContext = applicationContext;
        // The selection is read only here, so choosing another device later does not change pages
        // this adapter already supplies.
        mSelectedDevice = LinkDeviceManager.getSelectedDevice(mContext);
    }

    /**
     * FragmentPagerAdapter calls this only when its fragment manager holds no fragment for the
     * position, so each slide is created once and then reused.
     */
    @Override
    public Fragment getItem(int position) {
        // The HEM-9200T test comes first, so a name that contains both model strings gets the
        // HEM-9200T slides.
        if (mSelectedDevice.contains("HEM-9200T")) {
            switch (position) {
                case 1:
                    return new HEM9200TTutorialSlideTwo();
                case 2:
                    return new HEM9200TTutorialSlideThree();
                case 3:
                    return new HEM9200TTutorialSlideFour();
                case 4:
                    return new HEM9200TTutorialSlideFive();
                // The default branch serves position 0 and any position outside 1 to 4.
                default:
                    return new HEM9200TTutorialSlideOne();
            }
        } else if (mSelectedDevice.contains("UA-651BLE")) {
            switch (position) {
                case 1:
                    return new UA651BLETutorialSlideTwo();
                case 2:
                    return new UA651BLETutorialSlideThree();
                case 3:
                    return new UA651BLETutorialSlideFour();
                case 4:
                    return new UA651BLETutorialSlideFive();
                default:
                    return new UA651BLETutorialSlideOne();
            }
        } else {
            // A new unsupported slide is returned for any position, but getCount returns 1 in this
            // case, so only position 0 is requested.
            return new UnsupportedDeviceTutorialSlide();
        }
    }

    @Override
    public int getCount() {
        // For example, a selected name containing "UA-651BLE" gives 5 pages, positions 0 to 4,
        // matching the five cases in getItem.
        if (mSelectedDevice.contains("HEM-9200T") ||
                mSelectedDevice.contains("UA-651BLE")) {
            return COUNT;
        } else {
            return UNSUPPORTED_DEVICE_COUNT;
        }
    }
}
