package clouds.inc.jp.bpvdiary.activities;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: a toolbar (back, title, menu) that every layout includes, and the
 * fragment switching that the screens share.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected View mTbBtnBack;
    protected View mTbMenu;
    protected TextView mTbTvTitle;

    protected void initViews(int layoutResId) {
        setContentView(layoutResId);
        mTbBtnBack = findViewById(R.id.toolbar_action_back);
        mTbMenu = findViewById(R.id.toolbar_action_menu);
        mTbTvTitle = (TextView) findViewById(R.id.toolbar_title);
        mTbBtnBack.setVisibility(View.GONE);
        mTbMenu.setVisibility(View.GONE);
        mTbBtnBack.setOnClickListener(this);
        mTbMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_action_back) {
            onBackPressed();
        }
    }

    protected void initFragments() {
    }

    protected void attachFragment(int containerId, BaseFragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Adds (or shows) each fragment of show in its container, and hides the added ones of hide.
     */
    protected void showHideFragments(HashMap<BaseFragment, Integer> show, ArrayList<BaseFragment> hide) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Map.Entry<BaseFragment, Integer> entry : show.entrySet()) {
            if (entry.getKey().isAdded()) {
                transaction.show(entry.getKey());
            } else {
                transaction.add(entry.getValue(), entry.getKey(), entry.getKey().getFragmentTag());
            }
        }
        if (hide != null) {
            for (BaseFragment fragment : hide) {
                if (fragment.isAdded()) {
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * After a logout, every screen but MainActivity goes back to MainActivity, which shows login.
     */
    protected void onLogOut() {
        // HOME-SCREEN ISSUE: back to MainActivity (CLEAR_TOP) once MainActivity is in the build.
    }

    public void fragmentFromOnLogOut(BaseFragment fragment) {
        onLogOut();
    }
}
