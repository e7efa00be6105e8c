/*
 * Runs a paged tutorial in which the previous and next buttons move through the adapter's pages,
 * and next becomes a finish button that closes the activity on the last page. Each page change
 * calls resetButtons, which hides, dims or relabels the buttons for the new position. On creation
 * it sends a general tutorial screen name. When the selected device name contains one of two model
 * strings, it also sends a device-specific screen name.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.adapters.TutorialViewPagerAdapter;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.LinkDeviceManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public static final String TAG = "TutorialActivity";
    private ViewPager mVpTutorial;
    private TabLayout mVpTab;
    private Button mBtnPrevious, mBtnNext;

    private TutorialViewPagerAdapter mTutorialViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews(R.layout.activity_tutorial);

        String selectedDevice = LinkDeviceManager.getSelectedDevice(this);

        AnalyticsHelper.sendScreen("sync_tutorial");

        // contains matches any device name that includes the model string, and the first match
        // wins; other devices send only the general screen name.
        if (selectedDevice.contains("HEM-9200T")) {
            AnalyticsHelper.sendScreen("ixdadex_tutorial");

        } else if (selectedDevice.contains("UA-651BLE")) {
            AnalyticsHelper.sendScreen("aandd_tutorial");
        }
    }

    @Override
    protected void initViews(int layoutId) {
        super.initViews(layoutId);

        mTbBtnBack.setVisibility(View.VISIBLE);

        mTbMenu.setVisibility(View.VISIBLE);

        mTbTvTitle.setText(getString(R.string.tutorial_screen_title));
        mVpTutorial = (ViewPager) findViewById(R.id.vp_tutorial);
        mVpTab = (TabLayout) findViewById(R.id.vp_tab);
        mBtnPrevious = (Button) findViewById(R.id.btn_previous_slide);
        mBtnNext = (Button) findViewById(R.id.btn_next_slide);

        mTutorialViewPagerAdapter = new TutorialViewPagerAdapter(getSupportFragmentManager(), this);
        mVpTutorial.setAdapter(mTutorialViewPagerAdapter);
        // Setting the off-screen limit to the page count keeps every page alive, so swiping back
        // and forth does not rebuild them.
        mVpTutorial.setOffscreenPageLimit(mTutorialViewPagerAdapter.getCount());

        mVpTab.setupWithViewPager(mVpTutorial, true);

        mVpTutorial.addOnPageChangeListener(this);

        mBtnPrevious.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        // A single page is both first and last, so the finish state is set here directly, because
        // no page change will occur to run resetButtons.
        if (mTutorialViewPagerAdapter.getCount() == 1) {
            mBtnPrevious.setVisibility(View.GONE);
            mBtnNext.setText(getString(R.string.tutorial_screen_button_finish));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_previous_slide: {
                int curIndex = mVpTutorial.getCurrentItem();
                // On the first page the click does nothing.
                if (curIndex > 0) {
                    mVpTutorial.setCurrentItem(--curIndex);
                }
            }
            break;

            case R.id.btn_next_slide: {
                int curIndex = mVpTutorial.getCurrentItem();

                // Below the last index the pager advances one page; on the last page, for example
                // index 2 of 3 pages, the activity finishes instead.
                if (curIndex < mTutorialViewPagerAdapter.getCount() - 1) {
                    mVpTutorial.setCurrentItem(++curIndex);
                } else {
                    finish();
                }
            }
            break;
        }
    }

    /**
     * Required by the listener interface; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        BPVDiaryLogging.debug(TAG + ".onPageSelected postion = " + position);

        resetButtons(position);
    }

    private void resetButtons(final int position) {

        // Posted to the pager so the button updates run later on the UI thread, after the current
        // page-change callback returns.
        mVpTutorial.post(new Runnable() {
            @Override
            public void run() {
                // With 4 pages, position 3 hides previous and shows finish; position 0 keeps
                // previous visible but disabled at 0.6 alpha; positions 1 and 2 enable it at full
                // alpha. The last-page check comes first, so with one page position 0 takes the
                // finish branch.
                if (position == mTutorialViewPagerAdapter.getCount() - 1) {
                    mBtnPrevious.setVisibility(View.GONE);
                    mBtnNext.setText(getString(R.string.tutorial_screen_button_finish));
                } else {
                    mBtnPrevious.setVisibility(View.VISIBLE);
                    mBtnNext.setText(getString(R.string.tutorial_screen_button_next));

                    if (position == 0) {
                        mBtnPrevious.setEnabled(false);
                        mBtnPrevious.setAlpha(0.6f);

                    } else {
                        mBtnPrevious.setEnabled(true);
                        mBtnPrevious.setAlpha(1.0f);
                    }
                }
            }
        });

    }

    /**
     * Required by the listener interface; scroll state changes are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
