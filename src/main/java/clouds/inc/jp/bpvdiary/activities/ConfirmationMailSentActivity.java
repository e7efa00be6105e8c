/*
 * Tells the user that a confirmation mail was sent. When the OK button is pressed with a network
 * connection, it opens the verification code input screen; without a connection it only shows an
 * error dialog.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;

public class ConfirmationMailSentActivity extends BaseActivity {

    private Button mBtnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_confirmation_mail_sent);
        AnalyticsHelper.sendScreen("temp_regist");
    }

    @Override
    protected void initViews(int layoutResId) {
        super.initViews(layoutResId);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // Connectivity is checked before leaving, so the next screen opens only while
                // online; this activity stays on the back stack beneath it.
                if (!NetworkConnectivityManager.isConnectedToInternet(this)) {
                    DataValidationHelper.showErrorDialog(getString(R.string.top_screen_no_internet_popup), this);
                } else {
                    AnalyticsHelper.sendEvent("regist_auth_id");
                    startActivity(new Intent(ConfirmationMailSentActivity.this, VerificationCodeInputActivity.class));
                }
                break;
        }
    }

}
