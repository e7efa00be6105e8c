/*
 * Shows a swipeable camera tutorial in a ViewPager with tab dots and previous/next buttons.
 * initViews connects the adapter, the tab layout and the listeners. A button click moves the pager
 * by one page, and onPageSelected then relabels the next button and hides the previous button at
 * the first page. Pressing next on the last page returns RESULT_OK to the caller and closes; the
 * toolbar back button instead returns to MainActivity.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.adapters.CameraTutorialViewPagerAdapter;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

public class CameraTutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public static final String TAG = "CameraTutorialActivity";

    // ウィジット #START
    private ViewPager mVpTutorial;
    private Button mBtnPrevious, mBtnNext;
    private CameraTutorialViewPagerAdapter mTutorialViewPagerAdapter;
    private TabLayout mVpTab;
    // ウィジット #END

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_camera_tutorial);
        AnalyticsHelper.sendScreen("bp_tutorial");
    }

    @Override
    protected void initViews(int layoutResId) {
        super.initViews(layoutResId);
        mTbBtnBack.setVisibility(View.VISIBLE);
        mTbMenu.setVisibility(View.VISIBLE);
        mTbTvTitle.setText(getString(R.string.camera_tutorial_screen_title));

        mVpTutorial = (ViewPager) findViewById(R.id.vp_tutorial);
        mVpTab = (TabLayout) findViewById(R.id.vp_tab);
        mBtnPrevious = (Button) findViewById(R.id.btn_previous_slide);
        mBtnNext = (Button) findViewById(R.id.btn_next_slide);
        mTutorialViewPagerAdapter = new CameraTutorialViewPagerAdapter(getSupportFragmentManager());
        mVpTutorial.setAdapter(mTutorialViewPagerAdapter);
        // Keeps every tutorial page alive off screen, because the limit equals the page count, so
        // swiping back never rebuilds a page fragment.
        mVpTutorial.setOffscreenPageLimit(mTutorialViewPagerAdapter.getCount());
        // Passing true makes the tab layout refresh when the adapter changes, so its dots stay in
        // step with the pages.
        mVpTab.setupWithViewPager(mVpTutorial, true);
        mVpTutorial.addOnPageChangeListener(this);

        // Clicks come back to the onClick override below, which passes any view it does not handle
        // to the base activity.
        mBtnPrevious.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_previous_slide:
                int previousPos = mVpTutorial.getCurrentItem();
                // Stops at the first page, but the analytics event is still sent even when the
                // pager does not move.
                if (previousPos > 0) {
                    mVpTutorial.setCurrentItem(previousPos - 1);
                }
                AnalyticsHelper.sendEvent("back_from_bp_tutorial");
                break;
            case R.id.btn_next_slide:
                int currentPos = mVpTutorial.getCurrentItem();
                // With 4 pages, positions 0 to 2 advance one page, and pressing next at position 3
                // ends the tutorial instead.
                if (currentPos < mTutorialViewPagerAdapter.getCount() - 1) {
                    mVpTutorial.setCurrentItem(currentPos + 1);
                } else {
                    // go to camera
                    setResult(RESULT_OK);
                    // RESULT_OK is set before finish so the calling screen can tell the tutorial
                    // was completed rather than left by back.
                    finish();
                }
                AnalyticsHelper.sendEvent("next_from_bp_tutorial");
                break;
            case R.id.toolbar_action_back:
                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP pops the activities above an existing MainActivity, including this
                // one, instead of stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                // Any other view, such as the remaining toolbar buttons, is handled by the base
                // activity.
                super.onClick(v);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        BPVDiaryLogging.debug("CameraTutorialActivity.onPageSelected postion = " + position);
        // On the last page the next button is labelled as going to the camera, which matches the
        // finish branch in onClick.
        if (position == mTutorialViewPagerAdapter.getCount() - 1) {
            mBtnNext.setText(getString(R.string.camera_tutorial_button_to_camera));
        } else {
            mBtnNext.setText(getString(R.string.camera_tutorial_button_next));
        }
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the first page is shown.
        if (position == 0) {
            mBtnPrevious.setVisibility(View.INVISIBLE);
        } else {
            mBtnPrevious.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
