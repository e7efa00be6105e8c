/*
 * Loads a list of InfoResponse entries from the INFO endpoint as soon as the views are bound, and
 * shows a blocking progress dialog while the request runs. This fragment is the listener for the
 * request, and onResponse routes the reply three ways. A token-expired status logs the user out
 * and hands off to BaseActivity. A successful status is parsed off the main thread into the
 * adapter. Any other status is parsed as an ErrorResponse and shown as a toast. The footer button
 * and the adapter's unsubscribe callback are forwarded to the host through
 * InfoListFragmentInterface, and every completion path closes the dialog held in mProgressDialog.
 */
package clouds.inc.jp.bpvdiary.fragments.infolist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.activities.BaseActivity;
import clouds.inc.jp.bpvdiary.activities.InfoActivity;
import clouds.inc.jp.bpvdiary.adapters.InfoListAdapter;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.models.ErrorResponse;
import clouds.inc.jp.bpvdiary.models.InfoResponse;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.HTTPUtilities;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;

public class InfoListFragment extends BaseFragment implements OkHttpResponseListener, View.OnClickListener,
        InfoListAdapter.InfoListAdapterInterface {
    public static final String TAG = "InfoListFragment";

    /**
     * Set only in onAttach when the host is an InfoActivity, and left null for any other host;
     * onClick and onUnsubscribed call it without a null check.
     */
    private InfoListFragmentInterface mInfoListFragmentInterface;
    private ListView mLvInfoList;
    private InfoListAdapter mInfoListAdapter;

    //footer
    private View mFooter;
    private Button mBtnSubscribe;

    /**
     * Single dialog shared by showQueryDialog and every completion path; it stays null until the
     * first request.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Implemented by the host activity to react to the footer's subscribe button and to a
     * confirmed unsubscribe from a list row.
     */
    public interface InfoListFragmentInterface {
        void onGoToSubscribeScreen();
        void onUnsubscribed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InfoActivity) {
            mInfoListFragmentInterface = (InfoActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The screen event is sent here and again in onHiddenChanged, so returning to a hidden
        // fragment counts as a new view.
        AnalyticsHelper.sendScreen("disc_list");
        return inflater.inflate(R.layout.fragment_info_list, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AnalyticsHelper.sendScreen("disc_list");
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mLvInfoList = (ListView) view.findViewById(R.id.lv_info);
        // The adapter starts with null data; ParseDataAsyncTask.onPostExecute supplies the rows
        // later.
        mInfoListAdapter = new InfoListAdapter(getContext(), null, this);
        mLvInfoList.setAdapter(mInfoListAdapter);

        // Inflated with a null parent because addFooterView places the footer itself, after the
        // last row.
        mFooter = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_info_list_footer, null);
        mBtnSubscribe = (Button) mFooter.findViewById(R.id.btn_subscribe);
        mBtnSubscribe.setOnClickListener(this);
        mLvInfoList.addFooterView(mFooter);

        // The fetch starts only after the adapter exists, because the success path writes into
        // mInfoListAdapter.
        getInfoList();
    }

    /**
     * Sends a GET with the session token in the query string and caching disabled, so each call
     * goes back to the server; onResponse or onError on this fragment receives the result.
     */
    public void getInfoList() {
        showQueryDialog();
        AndroidNetworking.get(HTTPUtilities.instace(getContext()).INFO
                + "?access_token=" + LoginInfoManager.getsToken())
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
        // check whether the server reports an expired token
        if(LoginInfoManager.checkResposeCodeForTokenExpired(response.code())) {
            LoginInfoManager.logOut(getContext());
            // Logout always runs, but dismissing the dialog and the hand-off both need a
            // BaseActivity host.
            if (getActivity() instanceof BaseActivity){
                dismissQueryDialog();
                ((BaseActivity) getActivity()).fragmentFromOnLogOut(this);
            }
        } else {
            if (response.isSuccessful()) {
                try {
                    // The body is read inside doInBackground, off the main thread; this catch
                    // covers only a failure to start the task.
                    new ParseDataAsyncTask().execute(response);
                }catch (Exception e){
                    dismissQueryDialog();
                    e.printStackTrace();
                }
            } else {
                try {
                    new ParseErrorResponse().execute(response);
                }catch (Exception e){
                    dismissQueryDialog();
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(ANError e) {
        // Runs when there is no usable HTTP reply. It closes the dialog, logs each ANError field,
        // and toasts the error detail.
        dismissQueryDialog();
        BPVDiaryLogging.debug(TAG + ".onError errorCode = " + e.getErrorCode());
        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + e.getErrorDetail());
        BPVDiaryLogging.debug(TAG + ".onError localizedMessage = " + e.getLocalizedMessage());
        BPVDiaryLogging.debug(TAG + ".onError errorBody = " + e.getErrorBody());
        BPVDiaryLogging.debug(TAG + ".onError response = " + e.getResponse());
        Toast.makeText(getContext(), e.getErrorDetail(), Toast.LENGTH_SHORT).show();
    }

    private class ParseDataAsyncTask extends AsyncTask<Response, Void, ArrayList<InfoResponse>> {
        @Override
        protected ArrayList<InfoResponse> doInBackground(Response... response) {
            try {
                String rep = response[0].body().string();
                BPVDiaryLogging.debug(TAG + ".response = " + rep);
                // A literal body of "null" means there are no entries, and the adapter receives
                // null.
                if (TextUtils.equals(rep, "null")) {
                    return null;
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<InfoResponse>>() {}.getType();
                    // Passing through JSONArray throws unless the body is a JSON array. For
                    // example, a body of "{}" ends in the catch below and returns null.
                    return gson.fromJson(new JSONArray(rep).toString(), type);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<InfoResponse> responses) {
            super.onPostExecute(responses);
            dismissQueryDialog();
            // Runs on the main thread and replaces the adapter data even when responses is null
            // after a parse failure.
            mInfoListAdapter.setInfoResponses(responses);
            mInfoListAdapter.notifyDataSetChanged();
        }
    }

    private class ParseErrorResponse extends AsyncTask<Response, Void, ErrorResponse> {
        @Override
        protected ErrorResponse doInBackground(Response... response) {
            try{
                // Gson returns null for an empty body, so the getter call below throws and the
                // task returns null.
                ErrorResponse errorResponse = new Gson().fromJson(response[0].body().string(), ErrorResponse.class);
                BPVDiaryLogging.debug(TAG + ".onError message = " + errorResponse.getMessage());
                BPVDiaryLogging.debug(TAG + ".onError url = " + errorResponse.getUrl());
                BPVDiaryLogging.debug(TAG + ".onError code = " + errorResponse.getCode());
                BPVDiaryLogging.debug(TAG + ".onError message body = " + errorResponse.getMessageBody());
                return errorResponse;
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ErrorResponse errorResponse) {
            super.onPostExecute(errorResponse);
            dismissQueryDialog();
            // When the body could not be parsed, no toast appears, but the dialog is still closed
            // above.
            if (errorResponse != null){
                Toast.makeText(getContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showQueryDialog(){
        // Any earlier dialog is closed before the reference is replaced, so repeated fetches never
        // leave an orphan dialog on screen.
        dismissQueryDialog();
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("\u60c5\u5831\u958b\u793a\u5148\u4e00\u89a7\u3092\u53d6\u5f97\u5b9f\u884c\u4e2d\u3002\n\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002");
        // Not cancelable, so the dialog closes only on one of the completion paths.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissQueryDialog(){
        // Guards calls made before any request has created the dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_subscribe:
                AnalyticsHelper.sendEvent("add_disc");
                mInfoListFragmentInterface.onGoToSubscribeScreen();
                break;
        }
    }

    @Override
    public void onUnsubscribed(boolean unsusbscribed) {
        if (unsusbscribed) {
            mInfoListFragmentInterface.onUnsubscribed();
        }
    }
}
