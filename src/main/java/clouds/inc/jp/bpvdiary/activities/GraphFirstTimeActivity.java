/*
 * Shows a full-screen cover image on first use of the graph and closes when the image is tapped.
 * The tap listener is attached only one second after creation, so an earlier tap does nothing.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import clouds.inc.jp.bpvdiary.R;

public class GraphFirstTimeActivity extends AppCompatActivity {
    private ImageView mImgCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_first_time);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        // postDelayed runs the runnable on the main thread through the view's message queue.
        mImgCover.postDelayed(new Runnable() {
            @Override
            public void run() {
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
