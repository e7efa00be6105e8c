/*
 * Hosts the info list screen and the subscription screen in one container, switching between them
 * by showing one fragment and hiding the other. The list fragment calls onGoToSubscribeScreen to
 * open the subscription form. The subscription fragment calls onSubscribed or onUnsubscribed,
 * after which the list is fetched again. The toolbar title follows whichever fragment is shown,
 * and a back press sends an analytics event for the visible one before normal handling.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.os.Bundle;
import android.view.View;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.fragments.infolist.InfoListFragment;
import clouds.inc.jp.bpvdiary.fragments.infolist.SubcriptionFragment;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoActivity extends BaseActivity implements InfoListFragment.InfoListFragmentInterface, SubcriptionFragment.SubscriptionFragmentInterface {

    // Fragments #START
    private InfoListFragment mInfoListFragment;
    private SubcriptionFragment mSubcriptionFragment;
    // Fragments #END

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_info);
        initFragments();
    }

    @Override
    protected void initViews(int layoutResId) {
        super.initViews(layoutResId);
        mTbTvTitle.setText(getString(R.string.info_list_screen_title));
        mTbBtnBack.setVisibility(View.VISIBLE);
        mTbMenu.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initFragments() {
        super.initFragments();
        // Both fragments are created up front, but only the list is attached here; the
        // subscription fragment is first passed to showHideFragments when the list asks for it.
        mInfoListFragment = new InfoListFragment();
        mSubcriptionFragment = new SubcriptionFragment();
        attachFragment(R.id.info_container, mInfoListFragment, "InfoListFragment");
    }

    @Override
    public void onGoToSubscribeScreen() {
        HashMap<BaseFragment, Integer> fragmentsToAdd = new HashMap<>();
        fragmentsToAdd.put(mSubcriptionFragment, R.id.info_container);

        ArrayList<BaseFragment> fragmentsToHide = new ArrayList<>();
        fragmentsToHide.add(mInfoListFragment);

        showHideFragments(fragmentsToAdd, fragmentsToHide);
        mTbTvTitle.setText(getString(R.string.subscription_screen_title));
    }

    @Override
    public void onSubscribed() {
        // The subscription form's views are cleared before the form is hidden behind the list.
        mSubcriptionFragment.clearViews();
        HashMap<BaseFragment, Integer> fragmentsToAdd = new HashMap<>();
        fragmentsToAdd.put(mInfoListFragment, R.id.info_container);

        ArrayList<BaseFragment> fragmentsToHide = new ArrayList<>();
        fragmentsToHide.add(mSubcriptionFragment);

        showHideFragments(fragmentsToAdd, fragmentsToHide);
        mTbTvTitle.setText(getString(R.string.info_list_screen_title));

        // The list is fetched again so that it reflects the new subscription.
        mInfoListFragment.getInfoList();
    }

    @Override
    public void onUnsubscribed() {
        mInfoListFragment.getInfoList();
    }

    @Override
    public void onBackPressed() {
        // The event names the fragment that was visible when back was pressed; the default back
        // handling then runs in either case.
        if (mInfoListFragment != null && mInfoListFragment.isVisible()){
            AnalyticsHelper.sendEvent("back_from_disc_list");
        } else if (mSubcriptionFragment != null && mSubcriptionFragment.isVisible()){
            AnalyticsHelper.sendEvent("back_from_disc_regist");
        }
        super.onBackPressed();
    }
}
