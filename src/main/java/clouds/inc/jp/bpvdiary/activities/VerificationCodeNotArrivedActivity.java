/*
 * Shows a help screen for when the verification code never arrived. It offers a coloured,
 * underlined web address that opens through an ACTION_VIEW intent. A back button logs an analytics
 * event and finishes the activity, returning to whichever screen started it.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;

public class VerificationCodeNotArrivedActivity extends BaseActivity {
    private TextView mTvLink;

    private Button mBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_verification_code_not_arrived);
        AnalyticsHelper.sendScreen("auth_request");
    }

    @Override
    protected void initViews(int layoutId) {
        super.initViews(layoutId);
        mTvLink = findViewById(R.id.tv_link);
        mBtnBack = findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        // This text is both what the link displays and what ClickableSpannable opens, and the
        // address is written out in both places. Changing one means changing the other.
        String actionText = "http://www.diary-support.example/faq/entry/page-169/";
        final Spannable spanLink = new SpannableString(actionText);
        spanLink.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                0,
                actionText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanLink.setSpan(
                new UnderlineSpan(), 0, actionText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spanLink.setSpan(
                new ClickableSpannable(), 0, actionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        mTvLink.setText(spanLink, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        mTvLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first; only btn_back is handled here.
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.btn_back) {
            AnalyticsHelper.sendEvent("back_from_no_auth_id");
            finish();
        }
    }

    /**
     * Hands the address to the system as an ACTION_VIEW intent, which picks the app that opens it.
     */
    private class ClickableSpannable extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.diary-support.example/faq/entry/page-169/"));
            startActivity(intent);
        }
    }
}
