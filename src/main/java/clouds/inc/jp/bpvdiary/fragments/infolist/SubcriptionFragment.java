/*
 * Collects a subscription code typed across four text fields, sends it to the INFO endpoint, and
 * reports the outcome. A tap on the button runs subscribe, which joins the fields, rejects codes
 * shorter than 12 characters, and POSTs the code while a blocking dialog is shown. onResponse
 * handles an expired token by logging out, parses a successful body as an InfoResponse and tells
 * the host through onSubscribed, and shows the inline error label for a failed parse or a
 * non-success status. As a TextWatcher, the fragment moves focus to the next field when one holds
 * 3 characters, and hides the keyboard after the last field. clearViews empties the fields for
 * reuse.
 */
package clouds.inc.jp.bpvdiary.fragments.infolist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.activities.BaseActivity;
import clouds.inc.jp.bpvdiary.activities.InfoActivity;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.models.ErrorResponse;
import clouds.inc.jp.bpvdiary.models.InfoResponse;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.HTTPUtilities;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;

import okhttp3.Response;

public class SubcriptionFragment extends BaseFragment
        implements View.OnClickListener, OkHttpResponseListener, TextWatcher {
    public static final String TAG = "SubcriptionFragment";

    /**
     * Set only when the host is an InfoActivity; ParseDataAsyncTask calls onSubscribed on it
     * without a null check.
     */
    private SubscriptionFragmentInterface mSubscriptionFragmentInterface;

    private Button mBtnSubscribe;
    /**
     * The four fields hold consecutive pieces of one code, joined in order 1 to 4;
     * afterTextChanged tells them apart by their Editable.
     */
    private EditText mEdtSub1;
    private EditText mEdtSub2;
    private EditText mEdtSub3;
    private EditText mEdtSub4;

    /**
     * Hidden at the start of each subscribe attempt and shown when the success body cannot be
     * parsed or the status is not successful.
     */
    private TextView mTvSubscriptionError;

    private ProgressDialog mProgressDialog;

    public interface SubscriptionFragmentInterface {
        void onSubscribed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InfoActivity) {
            mSubscriptionFragmentInterface = (InfoActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sent on creation and again in onHiddenChanged, so returning to a hidden fragment also
        // counts as a view.
        AnalyticsHelper.sendScreen("disc_regist");
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AnalyticsHelper.sendScreen("disc_regist");
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mEdtSub1 = (EditText) view.findViewById(R.id.edt_sub_1);
        mEdtSub2 = (EditText) view.findViewById(R.id.edt_sub_2);
        mEdtSub3 = (EditText) view.findViewById(R.id.edt_sub_3);
        mEdtSub4 = (EditText) view.findViewById(R.id.edt_sub_4);
        mTvSubscriptionError = (TextView) view.findViewById(R.id.tv_subscription_error);
        // One watcher serves all four fields; afterTextChanged finds the source field by comparing
        // Editables.
        mEdtSub1.addTextChangedListener(this);
        mEdtSub2.addTextChangedListener(this);
        mEdtSub3.addTextChangedListener(this);
        mEdtSub4.addTextChangedListener(this);
        mBtnSubscribe = (Button) view.findViewById(R.id.btn_subscribe);
        mBtnSubscribe.setOnClickListener(this);

        TextView textView = (TextView) view.findViewById(R.id.subscription_explanation_textview);
        String templateStr = getActivity().getString(R.string.subscription_screen_explanatory_text);
        // The template's format slot is filled with the app name.
        textView.setText(String.format(templateStr, getActivity().getString(R.string.app_name)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_subscribe:
                AnalyticsHelper.sendEvent("join_disc");
                subscribe();
                break;
        }
    }

    private void subscribe(){
        // Clears any error from the previous attempt before the new one starts.
        mTvSubscriptionError.setVisibility(View.GONE);
        // Joined with no separator, so "123", "456", "789" and "012" become "123456789012".
        String id = mEdtSub1.getText().toString() + mEdtSub2.getText().toString() + mEdtSub3.getText().toString()
                + mEdtSub4.getText().toString();
        BPVDiaryLogging.debug(TAG + ".subscribe id = " + id);
        // Only a minimum length is enforced. With 11 characters the validation dialog shows and
        // nothing is sent; with 12 or more the request proceeds.
        if(id.length() < 12){
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_insufficient_subscription_id), getContext());
            return;
        }
        showQueryDialog();
        // Posts to the same INFO URL that the list fragment reads, with the token in the query and
        // the joined id as form parameter "code"; this fragment receives the reply.
        AndroidNetworking.post(HTTPUtilities.instace(getContext()).INFO
                + "?access_token=" + LoginInfoManager.getsToken())
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .addBodyParameter("code", id)
                .setPriority(Priority.LOW)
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
                    // The body is read in the background task; this catch covers only a failure to
                    // start it.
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
        // No usable HTTP reply arrived. The dialog is closed, each ANError field is logged, and
        // the error detail is toasted; the inline error label is not shown on this path.
        dismissQueryDialog();
        BPVDiaryLogging.debug(TAG + ".onError errorCode = " + e.getErrorCode());
        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + e.getErrorDetail());
        BPVDiaryLogging.debug(TAG + ".onError localizedMessage = " + e.getLocalizedMessage());
        BPVDiaryLogging.debug(TAG + ".onError errorBody = " + e.getErrorBody());
        BPVDiaryLogging.debug(TAG + ".onError response = " + e.getResponse());
        Toast.makeText(getContext(), e.getErrorDetail(), Toast.LENGTH_SHORT).show();
    }

    private class ParseDataAsyncTask extends AsyncTask<Response, Void, InfoResponse> {
        @Override
        protected InfoResponse doInBackground(Response... response) {
            try {
                // The body can be read only once, so it is captured as a string before logging and
                // parsing.
                String rep = response[0].body().string();
                BPVDiaryLogging.debug(TAG + ".response = " + rep);
                Gson gson = new Gson();
                // An empty body makes Gson return null, and malformed JSON lands in the catch;
                // both reach onPostExecute as null.
                return gson.fromJson(rep, InfoResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(InfoResponse infoResponse) {
            super.onPostExecute(infoResponse);
            dismissQueryDialog();
            // A null result counts as a failed subscription even though the HTTP status was
            // successful.
            if (infoResponse == null){
                mTvSubscriptionError.setVisibility(View.VISIBLE);
                return;
            }
            // The host is told only after a body has parsed; the code does not check any field of
            // the InfoResponse.
            mSubscriptionFragmentInterface.onSubscribed();
        }
    }

    private class ParseErrorResponse extends AsyncTask<Response, Void, ErrorResponse> {
        @Override
        protected ErrorResponse doInBackground(Response... response) {
            try{
                // Parsed only for logging: an empty body makes errorResponse null, the getter
                // throws, and the task returns null.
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
            // The label is shown whether or not the error body parsed, and the server's message is
            // not displayed.
            mTvSubscriptionError.setVisibility(View.VISIBLE);
        }
    }

    private void showQueryDialog(){
        // Any earlier dialog is closed before the reference is replaced, so repeated taps cannot
        // stack dialogs.
        dismissQueryDialog();
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("\u60c5\u5831\u958b\u793a\u5148\u3092\u767b\u9332\u3057\u3066\u3044\u307e\u3059\u3002\n\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002");
        // Not cancelable, so only a completion path can close the dialog.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissQueryDialog(){
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each EditText owns its Editable, so identity comparison with == finds the field that
        // changed.
        if (s == mEdtSub1.getEditableText()) {
            // The check is for exactly 3 characters, not at least 3. Typing "12" then "3" jumps to
            // the next field, and so does shortening a longer entry to 3.
            if (s.toString().length() == 3) {
                mEdtSub2.requestFocus();
            }
        } else if (s == mEdtSub2.getEditableText()) {
            if (s.toString().length() == 3) {
                mEdtSub3.requestFocus();
            }
        } else if (s == mEdtSub3.getEditableText()) {
            if (s.toString().length() == 3) {
                mEdtSub4.requestFocus();
            }
        } else if (s == mEdtSub4.getEditableText()) {
            // The last field has no next field, so reaching 3 characters hides the keyboard
            // instead of moving focus.
            if (s.toString().length() == 3 ) {
                // last field filled: hide the soft keyboard
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Each setText fires afterTextChanged with length 0, which never equals 3, so clearing moves
     * no focus. The error label and the dialog are left as they are.
     */
    public void clearViews() {
        mEdtSub1.setText("");
        mEdtSub2.setText("");
        mEdtSub3.setText("");
        mEdtSub4.setText("");
    }
}
