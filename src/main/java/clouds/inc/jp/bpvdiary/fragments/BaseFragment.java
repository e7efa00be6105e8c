/*
 * Base for the app's fragments. It builds two calendars set to the start of today when the
 * fragment attaches. It calls the subclass hook initViews once the view exists. It also offers a
 * one-second lock against double taps on a button.
 */
package clouds.inc.jp.bpvdiary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;

import java.util.Calendar;

public class BaseFragment extends Fragment {

    public static final String TAG = "BaseFragment";

    protected Calendar mCalendar;
    protected Calendar mCurrentCalendar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so subclasses can read mCalendar in their own onCreate.
        setUpCalendar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * mCalendar is the working calendar that subclasses move around. mCurrentCalendar stays on
     * today for comparison.
     */
    protected void setUpCalendar() {
        // set primary calendar
        mCalendar = Calendar.getInstance();

        // remove all other fluctuation elements
        TimeStampProcessing.resetCalendarToMinDay(mCalendar);

        // set current calendar, this refers to the current day
        mCurrentCalendar = Calendar.getInstance();
        TimeStampProcessing.resetCalendarToMinDay(mCurrentCalendar);
    }

    /**
     * Empty hook that subclasses override to find and wire their views. It runs from
     * onViewCreated, after inflation.
     */
    protected void initViews(final View rootview) {
    }

    protected void btnDoubleShotPrevention(final Button btn){
        btn.setEnabled(false);
        // The no-argument Handler binds to the calling thread's looper, so this must be called on
        // the main thread to touch the button.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                btn.setEnabled(true);
            }
        }, 1000); // re-enable after 1 second
    }

    public String getFragmentTag() {
        return TAG;
    }
}
