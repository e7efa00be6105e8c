/*
 * Gives every screen one toolbar and shared navigation. A subclass calls initViews with its
 * layout, shows the toolbar buttons it needs, and overrides onClick while calling super so back
 * and menu keep working. Logging out from the menu returns any other screen to MainActivity.
 * Fragment changes are batched into transactions that commit even after state is saved.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.adapters.ToolBarListAdapter;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: a toolbar (back, title, menu) that every layout includes, and the
 * fragment switching that the screens share.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until initViews runs; the layout passed there must contain the toolbar_action_back,
     * toolbar_action_menu and toolbar_title views.
     */
    protected View mTbBtnBack;
    protected View mTbMenu;
    protected TextView mTbTvTitle;

    protected void initViews(int layoutResId) {
        setContentView(layoutResId);
        mTbBtnBack = findViewById(R.id.toolbar_action_back);
        mTbMenu = findViewById(R.id.toolbar_action_menu);
        mTbTvTitle = (TextView) findViewById(R.id.toolbar_title);
        // Both buttons start hidden, and each subclass makes visible only what it uses, as
        // RegistrationActivity does with back.
        mTbBtnBack.setVisibility(View.GONE);
        mTbMenu.setVisibility(View.GONE);
        mTbBtnBack.setOnClickListener(this);
        mTbMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_action_back) {
            onBackPressed();
        } else if (v.getId() == R.id.toolbar_action_menu) {
            showMenu();
        }
    }

    /**
     * The toolbar menu (R.array.menu_items): each row opens its screen; the app version row does
     * nothing.
     */
    private void showMenu() {
        new AlertDialog.Builder(this).setAdapter(new ToolBarListAdapter(this), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The case numbers must follow ToolBarListAdapter's row order; reordering the rows
                // without changing these cases opens the wrong screens.
                switch (which) {
                    case 0:
                        startActivity(new Intent(BaseActivity.this, FirstTimeUserInfoSettingActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(BaseActivity.this, InfoActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(BaseActivity.this, SelectLinkDeviceActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(BaseActivity.this, TutorialActivity.class));
                        break;
                    case 4:
                        LoginInfoManager.logOut(BaseActivity.this);
                        onLogOut();
                        break;
                }
            }
        }).show();
    }

    protected void initFragments() {
    }

    protected void attachFragment(int containerId, BaseFragment fragment, String tag) {
        // commitAllowingStateLoss lets the add go through even after onSaveInstanceState, at the
        // cost of losing it if the activity is restored from that saved state.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Adds (or shows) each fragment of show in its container, and hides the added ones of hide.
     */
    protected void showHideFragments(HashMap<BaseFragment, Integer> show, ArrayList<BaseFragment> hide) {
        // All changes go into one transaction, so they apply together. For example, showing
        // {list→A} while list is not yet added, and hiding [graph], adds list to A and hides graph
        // in one commit.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Map.Entry<BaseFragment, Integer> entry : show.entrySet()) {
            if (entry.getKey().isAdded()) {
                transaction.show(entry.getKey());
            } else {
                transaction.add(entry.getValue(), entry.getKey(), entry.getKey().getFragmentTag());
            }
        }
        // hide may be null; fragments in it that are not yet added are skipped.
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
        if (!(this instanceof MainActivity)) {
            Intent intent = new Intent(this, MainActivity.class);
            // If a MainActivity is already in the task, CLEAR_TOP finishes the screens above it,
            // and SINGLE_TOP hands that instance the intent through onNewIntent instead of
            // recreating it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Lets a fragment start the same return to MainActivity; the fragment argument is not read.
     */
    public void fragmentFromOnLogOut(BaseFragment fragment) {
        onLogOut();
    }
}
