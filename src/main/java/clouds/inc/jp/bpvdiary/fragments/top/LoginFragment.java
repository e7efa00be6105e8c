/*
 * Validates the login form, posts the credentials to the login endpoint, and on success stores the
 * returned token and user info before telling the host. After validation, login shows a
 * non-cancelable progress dialog and sends the request with this fragment as the listener.
 * onResponse passes a successful reply to ParseDataAsyncTask and any other reply to
 * ParseErrorResponse. Both tasks and onError dismiss the dialog. The register link opens
 * TermsOfUseActivity.
 */
package clouds.inc.jp.bpvdiary.fragments.top;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.activities.TermsOfUseActivity;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.models.ErrorResponse;
import clouds.inc.jp.bpvdiary.models.LoginResponse;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.HTTPUtilities;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;
import clouds.inc.jp.bpvdiary.utilities.UserInfoManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;

import okhttp3.Response;

/**
 * Login with an email address or a phone number and a password. A successful login saves the
 * token and the user info and tells the host through LoginFragmentInterface. The link under the
 * form opens the terms of use, the start of registration.
 */
public class LoginFragment extends BaseFragment implements OkHttpResponseListener, View.OnClickListener {
    public static final String TAG = "LoginFragment";

    /**
     * Set in onAttach only when the host implements the interface; onPostExecute checks it for
     * null before use.
     */
    private LoginFragmentInterface mLoginFragmentInterface;
    private EditText mEdtAccount;
    private EditText mEdtPassword;
    private Button mBtnLogin;
    private TextView mTvRegister;

    /**
     * Holds at most one dialog at a time; showProgressDialog dismisses any earlier one before
     * creating a new dialog.
     */
    private ProgressDialog mProgressDialog;

    public interface LoginFragmentInterface {
        void onLoginSuccess();
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginFragmentInterface) {
            mLoginFragmentInterface = (LoginFragmentInterface) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mEdtAccount = (EditText) view.findViewById(R.id.edt_login_account);
        mEdtPassword = (EditText) view.findViewById(R.id.edt_login_password);
        mBtnLogin = (Button) view.findViewById(R.id.btn_login);
        mTvRegister = (TextView) view.findViewById(R.id.tv_register);
        mBtnLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The analytics event is sent before validation, so it counts every tap, including
                // ones that fail the form checks.
                AnalyticsHelper.sendEvent(AnalyticsHelper.BUTTON_LOGIN);
                login();
                break;
            case R.id.tv_register:
                AnalyticsHelper.sendEvent(AnalyticsHelper.BUTTON_REGIST_ACCOUNT_FROM_LOGIN);
                startActivity(new Intent(getContext(), TermsOfUseActivity.class));
                break;
        }
    }

    /**
     * Checks the fields in order, account then password, and stops at the first failure.
     */
    private void login() {
        // The account is trimmed, so surrounding spaces don't fail the email or phone check; the
        // password is used as typed, spaces included.
        String account = mEdtAccount.getText().toString().trim();
        String password = mEdtPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_account_error), getContext());
            return;
        }
        // isEmail is kept because it also picks the body field name: "email" when true, otherwise
        // "phoneno". For example, an account that fails the email check but passes the phone check
        // is sent as phoneno.
        boolean isEmail = DataValidationHelper.isValidEmail(account);
        if (!isEmail && !DataValidationHelper.isValidPhoneNumber(account)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_invalid_account_error), getContext());
            return;
        }
        if (TextUtils.isEmpty(password)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_password_error), getContext());
            return;
        }
        if (!DataValidationHelper.isValidPassword(password)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_invalid_password_error), getContext());
            return;
        }
        // Connectivity is checked last, so form errors are still shown when the device is offline.
        if (!NetworkConnectivityManager.isConnectedToInternet(getContext())) {
            DataValidationHelper.showErrorDialog(getString(R.string.top_screen_no_internet_popup), getContext());
            return;
        }
        // The dialog is shown before the request and must be dismissed on every reply path:
        // onError and both parse tasks.
        showProgressDialog(getString(R.string.login_screen_progress));
        // A POST with form body parameters, so the account and password travel in the body, not
        // the URL.
        AndroidNetworking.post(HTTPUtilities.instace(getContext()).LOGIN)
                .addHeaders("Accept", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .addBodyParameter(isEmail ? "email" : "phoneno", account)
                .addBodyParameter("password", password)
                .setPriority(Priority.LOW)
                .build()
                .getAsOkHttpResponse(this);
    }

    @Override
    public void onResponse(Response response) {
        BPVDiaryLogging.debug(TAG + ".onResponse response = " + response.code());
        // A non-2xx reply is parsed as an ErrorResponse so the server's message can be shown.
        if (response.isSuccessful()) {
            new ParseDataAsyncTask().execute(response);
        } else {
            new ParseErrorResponse().execute(response);
        }
    }

    @Override
    public void onError(ANError error) {
        // Closes the dialog first so a network failure doesn't leave the screen blocked.
        dismissProgressDialog();
        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + error.getErrorDetail());
        Toast.makeText(getContext(), error.getErrorDetail(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the token and the user info of a parsed reply, then tells the host. A null result only
     * closes the dialog.
     */
    private class ParseDataAsyncTask extends AsyncTask<Response, Void, LoginResponse> {
        @Override
        protected LoginResponse doInBackground(Response... responses) {
            try {
                // Reads the whole body and parses it; any exception returns null.
                return new Gson().fromJson(responses[0].body().string(), LoginResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);
            dismissProgressDialog();
            // getContext() is null once the fragment has detached, so nothing is saved if the
            // reply arrives after the user has left.
            if (loginResponse == null || getContext() == null) {
                return;
            }
            // TimeStampProcessing converts the raw expires value into the form that saveToken
            // stores alongside the token.
            long expirationTime = TimeStampProcessing.convertTokenExpirationTimeForSaving(loginResponse.getExpires());
            LoginInfoManager.saveToken(getContext(), loginResponse.getAccessToken(), expirationTime);
            UserInfoManager.saveUserInfo(getContext(), loginResponse.getUserInfo());
            if (mLoginFragmentInterface != null) {
                // The host is told only after the token and user info are saved, so it can read
                // them at once.
                mLoginFragmentInterface.onLoginSuccess();
            }
        }
    }

    /**
     * Shows the server's message, e.g. for a wrong password. A null result only closes the dialog.
     */
    private class ParseErrorResponse extends AsyncTask<Response, Void, ErrorResponse> {
        @Override
        protected ErrorResponse doInBackground(Response... responses) {
            try {
                // Parses the error body the same way; a body that is not the expected JSON yields
                // null and shows nothing.
                return new Gson().fromJson(responses[0].body().string(), ErrorResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ErrorResponse errorResponse) {
            super.onPostExecute(errorResponse);
            dismissProgressDialog();
            if (errorResponse == null || getContext() == null) {
                return;
            }
            Toast.makeText(getContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgressDialog(String message) {
        // Dismissing first keeps a second login attempt from leaving an earlier dialog on screen.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(message);
        // Not cancelable, so the user can't back out while the request is in flight; only
        // dismissProgressDialog closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog was ever created. The field keeps the dismissed dialog, so a
        // later call dismisses it again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
