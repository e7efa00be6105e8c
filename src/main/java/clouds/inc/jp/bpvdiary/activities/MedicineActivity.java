/*
 * Manages a medicine list screen and a medicine search screen that share one container and one
 * toolbar title. The list is attached first, and the register button swaps it for the search
 * screen. Picking a medicine in search stores it through the medicine content provider, unless a
 * row with the same id and name already exists, then resets the search screen and swaps back to
 * the list. Pressing back on the search screen is blocked with an error dialog while offline. Each
 * pause of the activity triggers a sync of medicine data to the server.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.db.contracts.MedicineContract;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.fragments.medicine.MedicineListFragment;
import clouds.inc.jp.bpvdiary.fragments.medicine.MedicineSearchFragment;
import clouds.inc.jp.bpvdiary.models.MedicineInfo;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import java.util.ArrayList;
import java.util.HashMap;

public class MedicineActivity extends BaseActivity implements MedicineListFragment.MedicineListFragmentInterface,
        MedicineSearchFragment.MedicineSearchFragmentInterface {

    /**
     * Created in initFragments; only this list fragment is attached at start.
     */
    private MedicineListFragment mMedicineListFragment;
    /**
     * Added to the container only when it is first shown through showHideFragments.
     */
    private MedicineSearchFragment mMedicineSearchFragment;
    private static final String TAG = "MedicineActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_medicine);
        initFragments();
    }

    @Override
    protected void initViews(int layoutId) {
        super.initViews(layoutId);
        // The title starts as the list title and is rewritten on each screen swap, because both
        // fragments share this toolbar.
        this.mTbTvTitle.setText(getString(R.string.medicine_list_screen_title));
        this.mTbBtnBack.setVisibility(View.VISIBLE);
        this.mTbMenu.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initFragments() {
        super.initFragments();
        mMedicineListFragment = new MedicineListFragment();
        mMedicineSearchFragment = new MedicineSearchFragment();

        attachFragment(R.id.medicine_container, mMedicineListFragment, "MedicineListFragment");

    }

    @Override
    public void onBackPressed() {

        // While offline on the search screen, the method returns before super.onBackPressed, so
        // the back press is swallowed and the search screen stays.
        if (mMedicineSearchFragment != null && mMedicineSearchFragment.isVisible()) {
            // 通信未接続の場合処理
            if (!NetworkConnectivityManager.isConnectedToInternet(this)) {
                DataValidationHelper.showErrorDialog(getString(R.string.top_screen_no_internet_popup), this);
                return;
            }
        }
        // The analytics event depends on which fragment is visible; if neither is visible, no
        // event is sent but back still proceeds.
        if (mMedicineListFragment != null && mMedicineListFragment.isVisible()) {
            AnalyticsHelper.sendEvent("back_from_medicine");
        } else if (mMedicineSearchFragment != null && mMedicineSearchFragment.isVisible()) {
            AnalyticsHelper.sendEvent("back_from_med_search");
        }
        super.onBackPressed();
    }

    @Override
    public void onButtonRegisterMedicineClicked() {
        AnalyticsHelper.sendEvent("regist_medicine");

        HashMap<BaseFragment, Integer> showFragmentMap = new HashMap<>();
        showFragmentMap.put(mMedicineSearchFragment, R.id.medicine_container);

        ArrayList<BaseFragment> hideFragmentList = new ArrayList<>();
        hideFragmentList.add(mMedicineListFragment);

        showHideFragments(showFragmentMap, hideFragmentList);
        this.mTbTvTitle.setText(getString(R.string.medicine_search_screen_title));
    }

    @Override
    public void onMedicineClicked(MedicineInfo medicineInfo) {
        AnalyticsHelper.sendEvent("add_medicine_from_med_search");
        // The swap back to the list happens even when addMedicine only shows the duplicate toast
        // and inserts nothing.
        addMedicine(medicineInfo);
        mMedicineSearchFragment.resetViews();
        HashMap<BaseFragment, Integer> showFragmentMap = new HashMap<>();
        showFragmentMap.put(mMedicineListFragment, R.id.medicine_container);

        ArrayList<BaseFragment> hideFragmentList = new ArrayList<>();
        hideFragmentList.add(mMedicineSearchFragment);

        showHideFragments(showFragmentMap, hideFragmentList);
        this.mTbTvTitle.setText(getString(R.string.medicine_list_screen_title));
    }

    private void addMedicine(MedicineInfo info) {
        // A duplicate needs both the id and the name to match, so the same id with a different
        // name is inserted as a new row.
        if (isExistingData(info.getBrandNameId(), info.getPharName())) {
            Toast.makeText(this, R.string.medicine_list_screen_register_error_already_registred, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new row gets the same converted timestamp in both create_at and update_at.
        long timeResourceInSec = TimeStampProcessing.convertToUnixTime(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("medicine_id", info.getBrandNameId());
        values.put("medicine_name", info.getPharName());
        values.put("create_at", timeResourceInSec);
        values.put("update_at", timeResourceInSec);
        // An insert failure is only printed as a stack trace; the user gets no message and the
        // list is shown as if the add worked.
        try {
            Uri uri = getContentResolver().insert(MedicineContract.CONTENT_URI, values);
            BPVDiaryLogging.debug("MedicineActivity.addMedicine inserted Uri = " + uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, including when the user leaves for another app, not only when
        // leaving the medicine screens.
        NetworkConnectivityManager.syncMedicineDataToServer(getApplicationContext());
    }

    /**
     * The method returns true only when the query yields a cursor with at least one row. A null
     * cursor, zero rows or an exception all count as not existing, so addMedicine goes on to
     * insert in those cases.
     */
    private boolean isExistingData(String medicineId, String medicineName) {
        Cursor cursor = null;
        try {
            String selection = "medicine_id =? AND medicine_name =? ";

            String[] selectionArgs = new String[]{medicineId, medicineName};

            cursor = getContentResolver().query(MedicineContract.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor == null) {
                return false;
            } else if (cursor.getCount() < 1) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
