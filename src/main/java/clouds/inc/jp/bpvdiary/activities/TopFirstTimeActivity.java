/*
 * Shows a cover image that closes the activity when tapped, but only once one second has passed
 * since creation.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import clouds.inc.jp.bpvdiary.R;

public class TopFirstTimeActivity extends AppCompatActivity {

    private ImageView mImgCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top_first_time);

        mImgCover = (ImageView) findViewById(R.id.img_cover);

        // the cover closes on tap only after a short delay
        mImgCover.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Until this runnable runs, 1000 ms after creation, the image has no click
                // listener, so earlier taps do nothing.
                mImgCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }, 1000);
    }

}
