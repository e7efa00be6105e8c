/*
 * Drives the screen where a newly registered user types a four-digit verification code into four
 * separate boxes. All four boxes share one text watcher. It enables the register button only when
 * every box holds text, and it moves focus forward as each digit is typed. Pressing register joins
 * the boxes into one code and posts it with the stored registered email. A background task parses
 * the reply: success stores the token and user info and opens the first-time user info screen,
 * while an error shows the incorrect-code label. Two underlined links either resend the code or
 * open a help screen. One progress dialog field is shared by both requests and by every parsing
 * task.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.models.ErrorResponse;
import clouds.inc.jp.bpvdiary.models.LoginResponse;
import clouds.inc.jp.bpvdiary.utilities.AccountRegistrationManager;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;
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
 * The activity itself is the TextWatcher for all four boxes, so afterTextChanged has to work out
 * which box changed by comparing Editable instances.
 */
public class VerificationCodeInputActivity extends BaseActivity implements TextWatcher {
    public static final String TAG = "VerificationCodeInputActivity";

    /**
     * Made visible by ParseErrorResponse after a rejected code; nothing in this class sets it
     * back.
     */
    private TextView mTvVerificationCodeIncorrect;
    /**
     * The four boxes are read in order 1 to 4 both for enabling the button and for building the
     * code string.
     */
    private EditText mEdtInput1;
    private EditText mEdtInput2;
    private EditText mEdtInput3;
    private EditText mEdtInput4;

    private Button mBtnRegister;

    /**
     * Holds the one progress dialog used by register, resend and every parsing task;
     * showProgressDialog dismisses the current one before replacing it.
     */
    private ProgressDialog mProgressDialog;

    private TextView mTvResend;

    private TextView mTvNotArrived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews both lays out the screen through the base class and wires every listener, so
        // it must run before any field below is touched.
        initViews(R.layout.activity_verification_code_input);

        AnalyticsHelper.sendScreen("auth_id");
    }

    @Override
    protected void initViews(int layoutId) {
        super.initViews(layoutId);
        mTvVerificationCodeIncorrect = findViewById(R.id.tv_verification_code_incorrect);
        mEdtInput1 = findViewById(R.id.edt_verfication_input_1);
        mEdtInput2 = findViewById(R.id.edt_verfication_input_2);
        mEdtInput3 = findViewById(R.id.edt_verfication_input_3);
        mEdtInput4 = findViewById(R.id.edt_verfication_input_4);
        mBtnRegister = findViewById(R.id.btn_register);
        mTvResend = findViewById(R.id.tv_resend_verification_code);
        mTvNotArrived = findViewById(R.id.tv_not_arrived_verification_code);

        // The same watcher instance goes on every box, so any single edit re-evaluates all four.
        mEdtInput1.addTextChangedListener(this);
        mEdtInput2.addTextChangedListener(this);
        mEdtInput3.addTextChangedListener(this);
        mEdtInput4.addTextChangedListener(this);

        // The whole resend text gets a colour, an underline and a clickable span that leads to
        // resendVerificationCode.
        String actionText = getResources().getString(R.string.verification_code_input_screen_resend);
        final Spannable spanResend = new SpannableString(actionText);
        spanResend.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                0,
                actionText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanResend.setSpan(
                new UnderlineSpan(), 0, actionText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spanResend.setSpan(
                new ResendClickableSpannable(), 0, actionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        mTvResend.setText(spanResend, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the text would
        // look like a link but do nothing.
        mTvResend.setMovementMethod(LinkMovementMethod.getInstance());


        // Same styling as the resend link, but a tap opens VerificationCodeNotArrivedActivity
        // instead.
        String actionNotArrives = getResources().getString(R.string.verification_code_input_screen_not_arrived);
        final Spannable notArrivedSpan = new SpannableString(actionNotArrives);
        notArrivedSpan.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                0,
                actionNotArrives.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notArrivedSpan.setSpan(
                new UnderlineSpan(), 0, actionNotArrives.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        notArrivedSpan.setSpan(
                new NotArrivedClickableSpannable(), 0, actionNotArrives.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        mTvNotArrived.setText(notArrivedSpan, TextView.BufferType.SPANNABLE);
        mTvNotArrived.setMovementMethod(LinkMovementMethod.getInstance());

        // The register button reports to this activity's onClick, which also passes the view to
        // the base class first.
        mBtnRegister.setOnClickListener(this);
    }

    @Override
    protected void onLogOut() {
        super.onLogOut();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        // With no connection, an error dialog is shown and the method returns before the analytics
        // event or any request.
        if (viewId == R.id.btn_register) {
            if (!NetworkConnectivityManager.isConnectedToInternet(this)) {
                DataValidationHelper.showErrorDialog(getString(R.string.top_screen_no_internet_popup), this);
                return;
            }
            AnalyticsHelper.sendEvent("comp_auth");
            register();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Button state is rebuilt from all four boxes on every change, not just the edited one.
     * Clearing any box therefore disables it again; for example, boxes "1", "2", "", "4" leave it
     * disabled at alpha 0.6.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String input1 = mEdtInput1.getText().toString();
        String input2 = mEdtInput2.getText().toString();
        String input3 = mEdtInput3.getText().toString();
        String input4 = mEdtInput4.getText().toString();
        if (TextUtils.isEmpty(input1) || TextUtils.isEmpty(input2) || TextUtils.isEmpty(input3) || TextUtils.isEmpty(input4)) {
            mBtnRegister.setEnabled(false);
            mBtnRegister.setAlpha(0.6f);
        } else {
            mBtnRegister.setEnabled(true);
            mBtnRegister.setAlpha(1f);
        }
        // Advance focus to the next box once a digit is entered; hide the keyboard after the last one.
        if (editable == mEdtInput1.getEditableText()) {
            // Only an exact length of 1 moves focus. Deleting back to empty leaves focus where it
            // is, so focus never moves backward on its own.
            if (editable.toString().length() == 1) {
                mEdtInput2.requestFocus();
            }
        } else if (editable == mEdtInput2.getEditableText()) {
            if (editable.toString().length() == 1) {
                mEdtInput3.requestFocus();
            }
        } else if (editable == mEdtInput3.getEditableText()) {
            if (editable.toString().length() == 1) {
                mEdtInput4.requestFocus();
            }
        } else if (editable == mEdtInput4.getEditableText()) {
            if (editable.toString().length() == 1) {
                // The keyboard is hidden only when some view holds focus; with none, it is left as
                // it is.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * The progress dialog opened here stays up until a parsing task or onError dismisses it. The
     * code is the four boxes joined in order, so "1", "2", "3", "4" becomes "1234".
     */
    private void register() {
        showProgressDialog("登録中。\nしばらくお待ちください。");
        String registeredAccount = AccountRegistrationManager.getRegisteredAccount(VerificationCodeInputActivity.this);
        StringBuilder builder = new StringBuilder();
        builder.append(mEdtInput1.getText().toString());
        builder.append(mEdtInput2.getText().toString());
        builder.append(mEdtInput3.getText().toString());
        builder.append(mEdtInput4.getText().toString());
        String code = builder.toString();
        // The body carries the email saved at registration plus the joined code, posted to the
        // USER_CONFIRM endpoint.
        AndroidNetworking.post(HTTPUtilities.instace(VerificationCodeInputActivity.this).USER_CONFIRM)
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .addBodyParameter("email", registeredAccount)
                .addBodyParameter("code", code)
                .setPriority(Priority.LOW)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(final Response response) {
                        BPVDiaryLogging.debug(TAG + ".onResponse response = " + response.code());
                        // A token-expired status closes the response unread, logs the user out,
                        // calls onLogOut and returns before either parsing task is created.
                        if (LoginInfoManager.checkResposeCodeForTokenExpired(response.code())) {
                            response.close();
                            LoginInfoManager.logOut(VerificationCodeInputActivity.this);
                            VerificationCodeInputActivity.this.onLogOut();
                            return;
                        }
                        // Reading the body with body().string() is blocking I/O, so both branches
                        // hand the response to an AsyncTask that reads it on a background thread.
                        if (response.isSuccessful()) {
                            try {
                                ParseDataAsyncTask task = new ParseDataAsyncTask();
                                task.execute(response);
                            } catch (Exception e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ParseErrorResponse task = new ParseErrorResponse();
                                task.execute(response);
                            } catch (Exception e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        dismissProgressDialog();
                        BPVDiaryLogging.debug(TAG + ".onError errorCode = " + error.getErrorCode());
                        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + error.getErrorDetail());
                        BPVDiaryLogging.debug(TAG + ".onError localizedMessage = " + error.getLocalizedMessage());
                        BPVDiaryLogging.debug(TAG + ".onError errorBody = " + error.getErrorBody());
                        BPVDiaryLogging.debug(TAG + ".onError response = " + error.getResponse());
                        Toast.makeText(VerificationCodeInputActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so only dismissProgressDialog
     * closes it.
     */
    private void showProgressDialog(String message) {
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(VerificationCodeInputActivity.this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The field is not cleared after dismissing, so later calls reach the same dialog object
     * again.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The next screen is started without finishing this one, so it stays on the back stack
     * beneath.
     */
    private void goToUserInfoSettingActivity() {
        Intent intent = new Intent(VerificationCodeInputActivity.this, FirstTimeUserInfoSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Uses the same request shape as register but sends only the email. Success and failure each
     * toast a message; neither touches the code boxes or the incorrect-code label.
     */
    private void resendVerificationCode() {
        showProgressDialog("リクエスト実行中。\nしばらくお待ちください。");
        String registeredAccount = AccountRegistrationManager.getRegisteredAccount(VerificationCodeInputActivity.this);
        AndroidNetworking.post(HTTPUtilities.instace(VerificationCodeInputActivity.this).USER_CONFIRMATION_CODE)
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .addBodyParameter("email", registeredAccount)
                .setPriority(Priority.LOW)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(final Response response) {
                        BPVDiaryLogging.debug(TAG + ".onResponse response = " + response.code());
                        // Same token-expiry handling as register: close, log out and return
                        // without parsing.
                        if (LoginInfoManager.checkResposeCodeForTokenExpired(response.code())) {
                            response.close();
                            LoginInfoManager.logOut(VerificationCodeInputActivity.this);
                            VerificationCodeInputActivity.this.onLogOut();
                            return;
                        }
                        if (response.isSuccessful()) {
                            try {
                                ParseResendData task = new ParseResendData();
                                task.execute(response);
                            } catch (Exception e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ParseResendDataErrorResponse task = new ParseResendDataErrorResponse();
                                task.execute(response);
                            } catch (Exception e) {
                                dismissProgressDialog();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        dismissProgressDialog();
                        BPVDiaryLogging.debug(TAG + ".onError errorCode = " + error.getErrorCode());
                        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + error.getErrorDetail());
                        BPVDiaryLogging.debug(TAG + ".onError localizedMessage = " + error.getLocalizedMessage());
                        BPVDiaryLogging.debug(TAG + ".onError errorBody = " + error.getErrorBody());
                        BPVDiaryLogging.debug(TAG + ".onError response = " + error.getResponse());
                        Toast.makeText(VerificationCodeInputActivity.this, error.getErrorDetail(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing on destroy closes any dialog still showing when the activity goes away.
        dismissProgressDialog();
    }

    /**
     * Parses a failed resend body into an ErrorResponse and logs its fields. Any exception during
     * the read or parse yields null.
     */
    private class ParseResendDataErrorResponse extends AsyncTask<Response, Void, ErrorResponse> {

        @Override
        protected ErrorResponse doInBackground(Response... responses) {
            try {
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(responses[0].body().string(), ErrorResponse.class);
                BPVDiaryLogging.debug(TAG + ".onError message = " + errorResponse.getMessage());
                BPVDiaryLogging.debug(TAG + ".onError url = " + errorResponse.getUrl());
                BPVDiaryLogging.debug(TAG + ".onError code = " + errorResponse.getCode());
                BPVDiaryLogging.debug(TAG + ".onError message body = " + errorResponse.getMessageBody());
                return errorResponse;
            } catch (Exception e) {
                dismissProgressDialog();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ErrorResponse errorResponse) {
            super.onPostExecute(errorResponse);
            dismissProgressDialog();
            if (errorResponse == null) {
                return;
            }
            Toast.makeText(VerificationCodeInputActivity.this, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The success body is never read, only closed. Any successful status is reported to the user
     * as a resent code.
     */
    private class ParseResendData extends AsyncTask<Response, Void, Void> {

        /**
         * Any successful status ends here, closing the dialog and toasting a fixed resent message.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgressDialog();
            Toast.makeText(VerificationCodeInputActivity.this, "認証コードを再送しました。", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Response... responses) {
            responses[0].close();
            return null;
        }
    }

    /**
     * Like the register button, it checks connectivity first, then logs the analytics event and
     * resends.
     */
    private class ResendClickableSpannable extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (!NetworkConnectivityManager.isConnectedToInternet(VerificationCodeInputActivity.this)) {
                DataValidationHelper.showErrorDialog(getString(R.string.top_screen_no_internet_popup), VerificationCodeInputActivity.this);
                return;
            }
            AnalyticsHelper.sendEvent("resend_auth_id_from_auth_id");
            resendVerificationCode();
        }
    }

    /**
     * Also requires a connection before it opens the help screen.
     */
    private class NotArrivedClickableSpannable extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (!NetworkConnectivityManager.isConnectedToInternet(VerificationCodeInputActivity.this)) {
                DataValidationHelper.showErrorDialog(getString(R.string.top_screen_no_internet_popup), VerificationCodeInputActivity.this);
                return;
            }
            AnalyticsHelper.sendEvent("no_auth_id_from_auth_id");
            Intent intent = new Intent(VerificationCodeInputActivity.this, VerificationCodeNotArrivedActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Parses a rejected confirmation the same way as ParseResendDataErrorResponse. The difference
     * is in onPostExecute, which also reveals the incorrect-code label.
     */
    private class ParseErrorResponse extends AsyncTask<Response, Void, ErrorResponse> {

        @Override
        protected ErrorResponse doInBackground(Response... responses) {
            try {
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(responses[0].body().string(), ErrorResponse.class);
                BPVDiaryLogging.debug(TAG + ".onError message = " + errorResponse.getMessage());
                BPVDiaryLogging.debug(TAG + ".onError url = " + errorResponse.getUrl());
                BPVDiaryLogging.debug(TAG + ".onError code = " + errorResponse.getCode());
                BPVDiaryLogging.debug(TAG + ".onError message body = " + errorResponse.getMessageBody());
                return errorResponse;
            } catch (Exception e) {
                dismissProgressDialog();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ErrorResponse errorResponse) {
            super.onPostExecute(errorResponse);
            dismissProgressDialog();
            if (errorResponse == null) {
                return;
            }
            // The label appears only when the error body parsed; a null result leaves the screen
            // unchanged apart from the closed dialog.
            VerificationCodeInputActivity.this.mTvVerificationCodeIncorrect.setVisibility(View.VISIBLE);
            Toast.makeText(VerificationCodeInputActivity.this, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns a successful confirmation body into a LoginResponse, returning null when reading or
     * parsing throws.
     */
    private class ParseDataAsyncTask extends AsyncTask<Response, Void, LoginResponse> {

        @Override
        protected LoginResponse doInBackground(Response... responses) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(responses[0].body().string(), LoginResponse.class);
            } catch (Exception e) {
                dismissProgressDialog();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);
            dismissProgressDialog();
            // On a null result nothing is stored and the user stays on this screen.
            if (loginResponse == null) {
                return;
            }
            // After success the registered email is cleared and general info reset, then the token
            // and user info are saved, and only then does navigation happen.
            AccountRegistrationManager.clearRegisteredAccount(VerificationCodeInputActivity.this);
            GeneralManager.resetInfo(VerificationCodeInputActivity.this);
            String expiredTime = loginResponse.getExpires();
            // The server's expiry string is converted by TimeStampProcessing into the long value
            // that saveToken stores with the access token.
            long expirationTime = TimeStampProcessing.convertTokenExpirationTimeForSaving(expiredTime);
            LoginInfoManager.saveToken(VerificationCodeInputActivity.this, loginResponse.getAccessToken(), expirationTime);
            UserInfoManager.saveUserInfo(VerificationCodeInputActivity.this, loginResponse.getUserInfo());
            goToUserInfoSettingActivity();
        }
    }
}
