/*
 * Validates the typed account and password, then posts them to the registration endpoint. The
 * reply is routed by HTTP status: a success body is parsed into AccountCreatedResponse and an
 * error body into ErrorResponse, each in its own AsyncTask. A progress dialog covers the whole
 * request, and every ending path (network error, either task, onDestroy) closes it. The account's
 * form decides whether the server receives it as an email or as a phone number.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.models.AccountCreatedResponse;
import clouds.inc.jp.bpvdiary.models.ErrorResponse;
import clouds.inc.jp.bpvdiary.utilities.AccountRegistrationManager;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.HTTPUtilities;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;

import okhttp3.Response;

/**
 * Account registration with an email address or a phone number and a password. The server sends
 * a confirmation code; the registered account is saved for the code screen, and the mail-sent
 * screen opens.
 */
public class RegistrationActivity extends BaseActivity implements OkHttpResponseListener {
    /**
     * Prefix for this screen's debug log lines.
     */
    public static final String TAG = "RegistrationActivity";

    private EditText mEdtAccount;
    private EditText mEdtPassword;
    private Button mBtnRegister;

    /**
     * Holds at most one dialog at a time, since showProgressDialog closes the previous one before
     * making another.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_registration);
        AnalyticsHelper.sendScreen(AnalyticsHelper.REGISTRATION_SCREEN);
    }

    @Override
    protected void initViews(int layoutResId) {
        super.initViews(layoutResId);
        mTbBtnBack.setVisibility(View.VISIBLE);
        mEdtAccount = (EditText) findViewById(R.id.edt_registration_account);
        mEdtPassword = (EditText) findViewById(R.id.edt_registration_password);
        mBtnRegister = (Button) findViewById(R.id.btn_register_account);
        mBtnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super handles the toolbar buttons; this method handles only the register button.
        super.onClick(v);
        if (v.getId() == R.id.btn_register_account) {
            AnalyticsHelper.sendEvent(AnalyticsHelper.BUTTON_REGIST_ACCOUNT);
            register();
        }
    }

    /**
     * Checks the fields in order, account then password, and stops at the first failure.
     */
    private void register() {
        // The account is trimmed, but the password is sent exactly as typed, so any spaces in it
        // count.
        String account = mEdtAccount.getText().toString().trim();
        String password = mEdtPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_account_error), this);
            return;
        }
        // isEmail is reused below to choose the body field. True sends the account as email;
        // false, having passed isValidPhoneNumber, sends it as phoneno.
        boolean isEmail = DataValidationHelper.isValidEmail(account);
        if (!isEmail && !DataValidationHelper.isValidPhoneNumber(account)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_invalid_account_error), this);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_password_error), this);
            return;
        }
        if (!DataValidationHelper.isValidPassword(password)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_invalid_password_error), this);
            return;
        }
        // Connectivity is checked only after the fields pass, so field errors still show while
        // offline.
        if (!NetworkConnectivityManager.isConnectedToInternet(this)) {
            DataValidationHelper.showErrorDialog(getString(R.string.top_screen_no_internet_popup), this);
            return;
        }
        // The dialog cannot be cancelled, so the register button can't be pressed again until a
        // reply or an error closes it.
        showProgressDialog(getString(R.string.registration_screen_progress));
        AndroidNetworking.post(HTTPUtilities.instace(this).REGISTRATION)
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
        // isSuccessful is true only for status codes 200 to 299; any other status, for example
        // 409, goes to the error parser.
        if (response.isSuccessful()) {
            // body().string() reads the response stream once, and that happens inside
            // doInBackground, off the UI thread.
            new ParseDataAsyncTask().execute(response);
        } else {
            new ParseErrorResponse().execute(response);
        }
    }

    @Override
    public void onError(ANError error) {
        // A transport failure starts no AsyncTask, so the dialog is closed here directly.
        dismissProgressDialog();
        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + error.getErrorDetail());
        Toast.makeText(this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the registered account of a parsed reply and opens the mail-sent screen. A null result
     * only closes the dialog.
     */
    private class ParseDataAsyncTask extends AsyncTask<Response, Void, AccountCreatedResponse> {
        @Override
        protected AccountCreatedResponse doInBackground(Response... responses) {
            try {
                // Any failure to read or parse the body, including malformed JSON, becomes null.
                return new Gson().fromJson(responses[0].body().string(), AccountCreatedResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AccountCreatedResponse accountCreatedResponse) {
            super.onPostExecute(accountCreatedResponse);
            // The dialog closes before the null check, so a failed parse still frees the screen,
            // though it shows no message.
            dismissProgressDialog();
            if (accountCreatedResponse == null) {
                return;
            }
            // The account is saved first and then the next screen is started. This activity is not
            // finished, so it stays in the back stack.
            AccountRegistrationManager.saveRegisteredAccount(RegistrationActivity.this, accountCreatedResponse);
            startActivity(new Intent(RegistrationActivity.this, ConfirmationMailSentActivity.class));
        }
    }

    /**
     * Shows the server's message, e.g. for an account already registered.
     */
    private class ParseErrorResponse extends AsyncTask<Response, Void, ErrorResponse> {
        @Override
        protected ErrorResponse doInBackground(Response... responses) {
            try {
                // Same as the success parser: a body that can't be read or parsed yields null and
                // no toast.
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
            if (errorResponse == null) {
                return;
            }
            Toast.makeText(RegistrationActivity.this, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgressDialog(String message) {
        // Closing any earlier dialog first keeps two dialogs from stacking if a second request
        // starts.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // The field keeps the last dialog after dismiss, so repeated calls dismiss that same
        // dialog again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the activity is destroyed, for example when the user
        // leaves mid-request, so it does not outlive its window.
        dismissProgressDialog();
    }
}
