/*
 * Feeds the four camera tutorial slides to a ViewPager, creating a new slide fragment for each
 * position the pager asks for.
 */
package clouds.inc.jp.bpvdiary.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import clouds.inc.jp.bpvdiary.fragments.cameratutorials.CameraTutorialSlideFour;
import clouds.inc.jp.bpvdiary.fragments.cameratutorials.CameraTutorialSlideOne;
import clouds.inc.jp.bpvdiary.fragments.cameratutorials.CameraTutorialSlideThree;
import clouds.inc.jp.bpvdiary.fragments.cameratutorials.CameraTutorialSlideTwo;

/**
 * Adapter class for view pager in camera tutorial dialog.
 */
public class CameraTutorialViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must equal the number of slides handled in getItem, or the pager would ask for positions
     * that fall back to slide one.
     */
    private final static int COUNT = 4;

    public CameraTutorialViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {

        // Positions 1 to 3 map to slides two to four, while position 0 and any other value fall
        // through to slide one.
        switch (position) {
            case 1:
                return CameraTutorialSlideTwo.newInstance();
            case 2:
                return CameraTutorialSlideThree.newInstance();
            case 3:
                return CameraTutorialSlideFour.newInstance();
        }
        return CameraTutorialSlideOne.newInstance();
    }

    @Override
    public int getCount() {
        return COUNT;
    }

}
