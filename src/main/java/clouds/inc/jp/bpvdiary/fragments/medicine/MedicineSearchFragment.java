/*
 * Sends the typed keyword to the medicine search endpoint, fills a list with the results, and
 * hands a tapped row to the host. A click runs searchMedicine, which checks connectivity, builds a
 * GET URL from the URL-encoded keyword and the saved access token, and registers this fragment as
 * the response listener. onResponse logs out on an expired-token code, parses a successful body in
 * ParseDataAsyncTask, and shows an error toast otherwise. onPostExecute then replaces the
 * adapter's list.
 */
package clouds.inc.jp.bpvdiary.fragments.medicine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.activities.BaseActivity;
import clouds.inc.jp.bpvdiary.adapters.SearchedMedicineListAdapter;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.models.MedicineFullInfo;
import clouds.inc.jp.bpvdiary.models.MedicineInfo;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.HTTPUtilities;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;

import java.net.URLEncoder;

import okhttp3.Response;

/**
 * Searches the server's medicine list by keyword. A tapped result goes to the host through
 * MedicineSearchFragmentInterface.
 */
public class MedicineSearchFragment extends BaseFragment implements OkHttpResponseListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "MedicineSearchFragment";

    /**
     * Assigned in onAttach only when the host implements the interface.
     */
    private MedicineSearchFragmentInterface mMedicineSearchFragmentInterface;
    private EditText mEdtKeyword;
    private Button mBtnSearch;
    private ListView mLvSearchedMedicine;
    private SearchedMedicineListAdapter mSearchedMedicineListAdapter;

    public interface MedicineSearchFragmentInterface {
        void onMedicineClicked(MedicineInfo medicineInfo);
    }

    public MedicineSearchFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MedicineSearchFragmentInterface) {
            mMedicineSearchFragmentInterface = (MedicineSearchFragmentInterface) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AnalyticsHelper.sendScreen("med_search");
        return inflater.inflate(R.layout.fragment_medicine_search, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AnalyticsHelper.sendScreen("med_search");
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mEdtKeyword = (EditText) view.findViewById(R.id.edt_medicine_keyword);
        mBtnSearch = (Button) view.findViewById(R.id.btn_search_medicine);
        mBtnSearch.setOnClickListener(this);
        mLvSearchedMedicine = (ListView) view.findViewById(R.id.lv_searched_medicine);
        // The adapter starts empty; each successful search replaces its list wholesale and
        // resetViews clears it.
        mSearchedMedicineListAdapter = new SearchedMedicineListAdapter(getContext());
        mLvSearchedMedicine.setAdapter(mSearchedMedicineListAdapter);
        mLvSearchedMedicine.setOnItemClickListener(this);
    }

    /**
     * Clears the keyword and the results, ready for the next search.
     */
    public void resetViews() {
        mEdtKeyword.setText("");
        // Passes null as the list, then notifies the ListView so it redraws with the adapter's new
        // content.
        mSearchedMedicineListAdapter.setMedicineInfos(null);
        mSearchedMedicineListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_medicine:
                // Called with the search button before the request is sent, so the base class's
                // double-tap handling applies to it.
                btnDoubleShotPrevention(mBtnSearch);
                // The keyword is sent as typed, without trimming; an empty field still starts a
                // search.
                searchMedicine(mEdtKeyword.getText().toString());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's item is cast to MedicineInfo and passed straight to the host.
        mMedicineSearchFragmentInterface.onMedicineClicked((MedicineInfo) mSearchedMedicineListAdapter.getItem(position));
    }

    private void searchMedicine(String keyword) {
        // 通信未接続の場合処理
        if (!NetworkConnectivityManager.isConnectedToInternet(getContext())) {
            // With no connection an error dialog is shown and no request is built.
            DataValidationHelper.showErrorDialog(getString(R.string.top_screen_no_internet_popup), getActivity());
            return;
        }
        String url;
        try {
            // URLEncoder puts the keyword into query-string form, so for example "a b" becomes
            // "a+b". Naming the charset makes encode declare UnsupportedEncodingException, which
            // is caught below.
            url = HTTPUtilities.instace(getContext()).MEDICINE_SEARCH
                    + "?keyword=" + URLEncoder.encode(keyword, "UTF-8")
                    + "&access_token=" + LoginInfoManager.getsToken();
        } catch (Exception e) {
            // If building the URL throws, the stack trace is printed and no request is sent.
            e.printStackTrace();
            return;
        }
        // The reply arrives later on the library's callback, so searchMedicine returns before any
        // result; doNotCacheResponse keeps results from being served from a cache.
        AndroidNetworking.get(url)
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .setPriority(Priority.LOW)
                .doNotCacheResponse()
                .build()
                .getAsOkHttpResponse(this);
    }

    @Override
    public void onResponse(Response response) {
        BPVDiaryLogging.debug(TAG + ".onResponse response = " + response.code());
        // Checked before isSuccessful, so a code flagged as token-expired leads to logout and,
        // when the activity is a BaseActivity, a hand-off to its logout handling instead of a
        // toast.
        if (LoginInfoManager.checkResposeCodeForTokenExpired(response.code())) {
            LoginInfoManager.logOut(getContext());
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).fragmentFromOnLogOut(this);
            }
        } else if (response.isSuccessful()) {
            // Reading and parsing the body happens on a background thread; the list is updated
            // later in onPostExecute on the main thread.
            new ParseDataAsyncTask().execute(response);
        } else {
            Toast.makeText(getContext(), R.string.medicine_search_screen_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(ANError e) {
        BPVDiaryLogging.debug(TAG + ".onError errorCode = " + e.getErrorCode());
        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + e.getErrorDetail());
        // Shows the library's error detail text as the toast.
        Toast.makeText(getContext(), e.getErrorDetail(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads and parses the body off the main thread; yields null when it cannot be parsed.
     */
    private class ParseDataAsyncTask extends AsyncTask<Response, Void, MedicineFullInfo> {
        @Override
        protected MedicineFullInfo doInBackground(Response... response) {
            try {
                // body().string() reads the whole body into memory and can be called only once per
                // response.
                return new Gson().fromJson(response[0].body().string(), MedicineFullInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(MedicineFullInfo medicineFullInfo) {
            super.onPostExecute(medicineFullInfo);
            if (medicineFullInfo == null) {
                Toast.makeText(getContext(), R.string.medicine_search_screen_error, Toast.LENGTH_SHORT).show();
                return;
            }
            BPVDiaryLogging.debug(TAG + ".onPostExecute result_count = " + medicineFullInfo.getResultCount()
                    + " total_count = " + medicineFullInfo.getTotalCount());
            // The parsed results list replaces the adapter's list; the result and total counts are
            // only logged.
            mSearchedMedicineListAdapter.setMedicineInfos(medicineFullInfo.getResults());
            mSearchedMedicineListAdapter.notifyDataSetChanged();
        }
    }
}
