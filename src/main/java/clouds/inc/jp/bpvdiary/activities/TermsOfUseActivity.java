/*
 * Shows the terms of use in a WebView with JavaScript turned off; tapping the agree button records
 * the acceptance and replaces this screen with RegistrationActivity.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;

public class TermsOfUseActivity extends BaseActivity {

    private WebView mWvTermsOfUse;
    private Button mBtnAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews(R.layout.activity_terms_of_use);

        AnalyticsHelper.sendScreen("regulation");
    }

    @Override
    protected void initViews(int layoutId) {
        super.initViews(layoutId);

        // The toolbar back button is used here, so super.initViews must run before this line.
        mTbBtnBack.setVisibility(View.VISIBLE);

        mWvTermsOfUse = (WebView) findViewById(R.id.wv_terms_of_use);
        mBtnAgree = (Button) findViewById(R.id.btn_agree);

        mWvTermsOfUse.getSettings().setJavaScriptEnabled(false);
        mWvTermsOfUse.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWvTermsOfUse.loadUrl("https://app.example/eula_common/");

        mBtnAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is passed to super first; only the agree button is handled here.
        super.onClick(v);

        if (v.getId() == R.id.btn_agree) {
            AnalyticsHelper.sendEvent("accept_from_regulation");
            startActivity(new Intent(this, RegistrationActivity.class));
            // finish removes the terms screen, so going back from registration does not return to
            // it.
            finish();
        }
    }
}
