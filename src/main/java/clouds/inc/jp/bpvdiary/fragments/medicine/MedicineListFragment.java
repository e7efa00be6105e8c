/*
 * Shows the registered medicines in a list fed by a cursor loader over the medicine content URI,
 * and passes taps on the register button to the host activity. initViews builds the adapter with
 * no cursor and starts loader 0. onLoadFinished swaps each new cursor in and onLoaderReset swaps
 * it out, so the adapter does not keep a cursor the loader has closed. A screen view is reported
 * on creation and each time the fragment is shown again.
 */
package clouds.inc.jp.bpvdiary.fragments.medicine;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.adapters.RegisteredMedicineListAdapter;
import clouds.inc.jp.bpvdiary.db.contracts.MedicineContract;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;

/**
 * Lists the user's registered medicines from the medicine provider. The loader reloads whenever
 * the provider notifies a change, so rows added or deleted show at once.
 */
public class MedicineListFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "MedicineListFragment";

    /**
     * Set only when the host activity implements the interface; otherwise it stays null.
     */
    private MedicineListFragmentInterface mMedicineListFragmentInterface;
    private ListView mLvMedicine;
    private Button mBtnRegisterMedicine;
    private RegisteredMedicineListAdapter mRegisteredMedicineListAdapter;

    public interface MedicineListFragmentInterface {
        void onButtonRegisterMedicineClicked();
    }

    public MedicineListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MedicineListFragmentInterface) {
            mMedicineListFragmentInterface = (MedicineListFragmentInterface) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsHelper.sendScreen("med_list");
        return inflater.inflate(R.layout.fragment_medicine_list, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A hidden fragment is not re-created, so the screen view is sent again here when it
            // returns from being hidden.
            AnalyticsHelper.sendScreen("med_list");
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mLvMedicine = (ListView) view.findViewById(R.id.lv_medicine);
        // Starts with a null cursor; rows appear once the loader delivers its first result.
        mRegisteredMedicineListAdapter = new RegisteredMedicineListAdapter(getContext(), null);
        mLvMedicine.setAdapter(mRegisteredMedicineListAdapter);
        mBtnRegisterMedicine = (Button) view.findViewById(R.id.btn_register_medicine);
        mBtnRegisterMedicine.setOnClickListener(this);
        // Id 0 with no arguments; initLoader reuses an existing loader for this id after a
        // configuration change instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_medicine:
                mMedicineListFragmentInterface.onButtonRegisterMedicineClicked();
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All columns and no selection, sorted ascending by the id column.
        return new CursorLoader(getContext(), MedicineContract.CONTENT_URI, null, null, null,
                MedicineContract.COLUMN_ID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mRegisteredMedicineListAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mRegisteredMedicineListAdapter.swapCursor(null);
    }
}
