/*
 * Collects a first-time user's name, birth date, height, weight and sex, prefilled from the
 * locally stored profile, and sends them to the user API. Pressing register runs registerUserInfo,
 * which validates the fields in screen order, saves the profile locally, shows a blocking progress
 * dialog and issues a PUT whose callbacks come back to this activity. A successful body is parsed
 * off the main thread by ParseDataAsyncTask, stored again and followed by a jump to MainActivity.
 * An error body is parsed by ParseErrorResponse and shown as a toast. mProgressDialog is shared
 * across these steps and is closed by the result handlers and onDestroy.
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
import clouds.inc.jp.bpvdiary.models.ErrorResponse;
import clouds.inc.jp.bpvdiary.models.UserInfo;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.HTTPUtilities;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.NumericParsingUtilities;
import clouds.inc.jp.bpvdiary.utilities.UserInfoManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 始めて設定画面は管理できるユーザーデータ
 */
public class FirstTimeUserInfoSettingActivity extends BaseActivity implements OkHttpResponseListener {

    public static final String TAG = "FirstTimeUserInfoSettingActivity";

    // ウィジット #START
    private EditText mEdtLastName, mEdtFirstName, mEdtHeight, mEdtWeight, mEdtYear, mEdtMonth, mEdtDay;
    /**
     * The selected state of the two gender buttons, set through setGender, is the only record of
     * the chosen sex.
     */
    private Button mBtnGenderMale, mBtnGenderFemale, mBtnRegister;
    // ウィジット #END

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_first_time_user_info_setting);
        AnalyticsHelper.sendScreen("basic_profile");
    }

    @Override
    protected void initViews(int layoutResId) {
        super.initViews(layoutResId);
        mEdtLastName = (EditText) findViewById(R.id.edt_last_name);
        mEdtFirstName = (EditText) findViewById(R.id.edt_first_name);
        mEdtHeight = (EditText) findViewById(R.id.edt_height);
        mEdtWeight = (EditText) findViewById(R.id.edt_weight);
        mEdtYear = (EditText) findViewById(R.id.edt_year);
        mEdtMonth = (EditText) findViewById(R.id.edt_month);
        mEdtDay = (EditText) findViewById(R.id.edt_day);
        mBtnGenderMale = (Button) findViewById(R.id.btn_gender_male);
        mBtnGenderFemale = (Button) findViewById(R.id.btn_gender_female);
        mBtnRegister = (Button) findViewById(R.id.btn_register_user_info);
        mBtnGenderMale.setOnClickListener(this);
        mBtnGenderFemale.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);

        // The form is prefilled only after every view is found, because setUserInfo writes into
        // those views.
        setUserInfo(UserInfoManager.getLocalUserInfo(this));
    }

    @Override
    protected void onLogOut() {
        super.onLogOut();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, so its handling of shared views still happens alongside the
        // cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_gender_male: //男
                setGender(true);
                break;
            case R.id.btn_gender_female: //女
                setGender(false);
                break;
            case R.id.btn_register_user_info:
                AnalyticsHelper.sendEvent("regist_basic_profile");
                registerUserInfo();
                break;
        }
    }

    /***
     * 新しくユーザーを登録する
     */
    private void registerUserInfo() {
        // データの確認
        String lastName = mEdtLastName.getText().toString();
        String firstName = mEdtFirstName.getText().toString();
        String height = mEdtHeight.getText().toString();
        String weight = mEdtWeight.getText().toString();
        String year = mEdtYear.getText().toString();
        String month = mEdtMonth.getText().toString();
        String day = mEdtDay.getText().toString();

        // Each check stops at the first failure and shows that field's own message, so one press
        // reports one error; the order is names, birth date, height, weight, then sex.
        if (TextUtils.isEmpty(lastName)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_last_name_error), this);
            return;
        }

        if (TextUtils.isEmpty(firstName)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_first_name_error), this);
            return;
        }

        if (TextUtils.isEmpty(year)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_year_error), this);
            return;
        }
        // Emptiness is tested before format, so an empty field gets the missing-value message
        // rather than the invalid one.
        if (!DataValidationHelper.isValidYear(year)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_invalid_year_error), this);
            return;
        }

        if (TextUtils.isEmpty(month)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_month_error), this);
            return;
        }
        if (!DataValidationHelper.isValidMonth(month)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_invalid_month_error), this);
            return;
        }

        if (TextUtils.isEmpty(day)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_day_error), this);
            return;
        }
        if (!DataValidationHelper.isValidDay(day)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_invalid_day_error), this);
            return;
        }
        // After each part passes alone, the combined date is checked; a failure shows the
        // future-date message.
        if(!DataValidationHelper.isValidDate(year, month, day)){
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_future_date), this);
            return;
        }

        if (TextUtils.isEmpty(height)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_height_error), this);
            return;
        }
        if (!DataValidationHelper.isValidHeight(height)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_invalid_height_error), this);
            return;
        }

        if (TextUtils.isEmpty(weight)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_weight_error), this);
            return;
        }
        if (!DataValidationHelper.isValidWeight(weight)) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_invalid_weight_error), this);
            return;
        }

        // If neither button is selected, the sex was never chosen, either here or through the
        // prefilled profile.
        if (!mBtnGenderFemale.isSelected() && !mBtnGenderMale.isSelected()) {
            DataValidationHelper.showErrorDialog(getString(R.string.data_validation_user_sex_error), this);
            return;
        }

        UserInfo info = new UserInfo();
        info.setFamilyName(lastName);
        info.setGivenName(firstName);
        if (!TextUtils.isEmpty(height)) {
            info.setHeight(NumericParsingUtilities.getFloatValue(height));
        }
        if (!TextUtils.isEmpty(weight)) {
            info.setWeight(NumericParsingUtilities.getFloatValue(weight));
        }

        if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month) || TextUtils.isEmpty(day)) {
            info.setBirthday("");
        } else {
            // The parts are joined as typed, so year 1980, month 5 and day 3 give 1980-5-3 without
            // zero padding; setUserInfo splits on the same dash.
            info.setBirthday(year + "-" + month + "-" + day);

        }

        // Sex is encoded as 1 for male and 2 for female.
        info.setSex(mBtnGenderMale.isSelected() ? 1 : 2);

        // ローカルユーザー情報に保存
        UserInfoManager.saveUserInfo(this, info);

        // The profile is saved locally before the request, so the local copy holds the entered
        // values even if the request fails.
        showDialog("更新中。しばらくお待ちください。");

        // アックス
        updateUserInfo(info);
    }

    /**
     * ユーザー情報を画面に表示する
     */
    private void setUserInfo(UserInfo info) {
        // Fills the form from a profile; height and weight each go through their own formatting
        // helper.
        mEdtLastName.setText(info.getFamilyName());
        mEdtFirstName.setText(info.getGivenName());
        mEdtHeight.setText(NumericParsingUtilities.getFloatStringRepresentationForHeight(info.getHeight()));
        mEdtWeight.setText(NumericParsingUtilities.getFloatStringRepresentationForWeight(info.getWeight()));

        // The birthday is read as year, month and day separated by dashes, as registerUserInfo
        // writes it; an empty birthday leaves the date fields blank.
        String birthday = info.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            String[] bdArr = birthday.split("-");
            mEdtYear.setText(bdArr[0]);
            mEdtMonth.setText(bdArr[1]);
            mEdtDay.setText(bdArr[2]);
        }

        // The gender buttons are set only when the profile has a sex, so a new user starts with
        // neither selected and must pick one.
        if (info.isGenderSet()) {
            setGender(info.isMale());
        }
    }

    //region アックス
    private void updateUserInfo(final UserInfo info) {

        // The access token is passed as a query parameter on the user endpoint.
        String url = HTTPUtilities.instace(this).USER + "?access_token=" + LoginInfoManager.getsToken();

        // Sends the profile as body parameters of an uncached PUT, with height and weight
        // formatted by separate helpers; the result arrives in onResponse or onError on this
        // activity.
        AndroidNetworking.put(url)
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .addBodyParameter("name_family", info.getFamilyName())
                .addBodyParameter("name_given", info.getGivenName())
                .addBodyParameter("sex", NumericParsingUtilities.getIntStringRepresentation(info.getSex()))
                .addBodyParameter("birthday", info.getBirthday())
                .addBodyParameter("height", NumericParsingUtilities.getFloatStringRepresentation1f(info.getHeight()))
                .addBodyParameter("weight", NumericParsingUtilities.getFloatStringRepresentation2f(info.getWeight()))
                .setPriority(Priority.LOW)
                .doNotCacheResponse()
                .build()
                .getAsOkHttpResponse(this);
    }

    @Override
    public void onResponse(Response response) {
        BPVDiaryLogging.debug(TAG + ".onResponse response = " + response.code());
        // トークン制限切ってる
        if (LoginInfoManager.checkResposeCodeForTokenExpired(response.code())) {
            response.close();
            LoginInfoManager.logOut(this);
            onLogOut();
            return;
        }

        // The body is read and parsed in an AsyncTask to keep that work off the main thread; the
        // catch covers only starting the task, and closes the dialog if that fails.
        if (response.isSuccessful()) {
            try {
                new ParseDataAsyncTask().execute(response);
            } catch (Exception e) {
                dismissDialog();
                e.printStackTrace();
            }
        } else {
            try {
                new ParseErrorResponse().execute(response);
            } catch (Exception e) {
                dismissDialog();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(ANError anError) {
        // Failures reported by the networking library arrive here; the dialog is closed and the
        // error detail is shown as a short toast.
        dismissDialog();
        BPVDiaryLogging.debug(TAG + ".onError errorCode = " + anError.getErrorCode());
        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + anError.getErrorDetail());
        BPVDiaryLogging.debug(TAG + ".onError localizedMessage = " + anError.getLocalizedMessage());
        BPVDiaryLogging.debug(TAG + ".onError errorBody = " + anError.getErrorBody());
        BPVDiaryLogging.debug(TAG + ".onError response = " + anError.getResponse());
        Toast.makeText(this, anError.getErrorDetail(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the success body into a UserInfo; any read or parse failure returns null.
     */
    private class ParseDataAsyncTask extends AsyncTask<Response, Void, UserInfo> {
        @Override
        protected UserInfo doInBackground(Response... params) {
            try {
                Response response = params[0];
                ResponseBody body = response.body();
                String responseString = body.string();
                return new Gson().fromJson(responseString, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(UserInfo info) {
            super.onPostExecute(info);
            dismissDialog();
            // A null result keeps the local copy saved by registerUserInfo and still goes home, so
            // an unreadable body does not hold the user on this screen.
            if (info != null) {
                UserInfoManager.saveUserInfo(FirstTimeUserInfoSettingActivity.this, info);
            }
            goToHomeScreen();
        }
    }

    /**
     * Reads an error body into an ErrorResponse and logs its fields; any read or parse failure
     * returns null.
     */
    private class ParseErrorResponse extends AsyncTask<Response, Void, ErrorResponse> {
        @Override
        protected ErrorResponse doInBackground(Response... params) {
            try {
                Response response = params[0];
                ResponseBody body = response.body();
                String responseString = body.string();
                ErrorResponse errorResponse = new Gson().fromJson(responseString, ErrorResponse.class);
                BPVDiaryLogging.debug(TAG + ".onError message = " + errorResponse.getMessage());
                BPVDiaryLogging.debug(TAG + ".onError url = " + errorResponse.getUrl());
                BPVDiaryLogging.debug(TAG + ".onError code = " + errorResponse.getCode());
                BPVDiaryLogging.debug(TAG + ".onError message body = " + errorResponse.getMessageBody());
                return errorResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ErrorResponse errorResponse) {
            super.onPostExecute(errorResponse);
            dismissDialog();
            // When the error body cannot be parsed, the dialog simply closes and no message is
            // shown.
            if (errorResponse == null) {
                return;
            }
            Toast.makeText(FirstTimeUserInfoSettingActivity.this, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    //endregion

    /***
     * アックス実行中のダイアログ
     *
     * @param msg
     */
    private void showDialog(String msg) {
        // Any earlier dialog is closed first, so at most one is on screen.
        dismissDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        // The dialog is not cancelable, so the user cannot dismiss it while the request runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissDialog() {
        // mProgressDialog is null until the first showDialog, so the dismiss is guarded.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void setGender(boolean isMale) {
        // Selecting one button always deselects the other, which keeps the pair mutually
        // exclusive.
        mBtnGenderMale.setSelected(isMale);
        mBtnGenderFemale.setSelected(!isMale);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-open dialog from outliving the activity's window.
        dismissDialog();
    }

    // 戻るボタンを無効にする
    @Override
    public void onBackPressed() {
    }

    private void goToHomeScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity, including this form, so
        // back from home does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
