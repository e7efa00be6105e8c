/*
 * Shows the month names from the calendar_months string array as grid cells and tracks one
 * selected index. The index starts at the current month taken from Calendar. getView reuses cells
 * through a ViewHolder tag, marks the selected cell and wires both the background and the text to
 * setSelectedMonth. That method changes state only when the index actually changes; it then
 * redraws the grid through notifyDataSetChanged and reports the new index to the callback.
 */
package clouds.inc.jp.bpvdiary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;

import java.util.Calendar;

/**
 * This is adapter class for the grid display of the calendar.
 */
public class CalendarGridAdapter extends BaseAdapter {

    /**
     * For memory management.
     */
    private static class ViewHolder {
        private TextView mBtnMonthText;
        private ImageView mBtnMonthBackground;
    }

    private String[] mMonths;
    private Context mContext;
    /**
     * Index into mMonths of the highlighted cell; it is compared directly with getView positions.
     */
    private int mSelectedPosition;
    private CalendarGridAdapterCallbacks mCallbacks;

    public interface CalendarGridAdapterCallbacks {
        void onMonthSelected(int position);
    }

    public CalendarGridAdapter(Context context, CalendarGridAdapterCallbacks callbacks) {
        mContext = context;
        mMonths = mContext.getResources().getStringArray(R.array.calendar_months);
        this.mCallbacks = callbacks;
        // Calendar.MONTH is zero-based, so in March this starts at 2, the third entry of the
        // array.
        mSelectedPosition = Calendar.getInstance().get(Calendar.MONTH);
    }

    @Override
    public int getCount() {
        return mMonths.length;
    }

    @Override
    public Object getItem(int i) {
        return mMonths[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            // Use layout inflater to get the cell view from xml
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.view_calendar_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.mBtnMonthBackground = (ImageView) convertView
                    .findViewById(R.id.btn_month_background);
            viewHolder.mBtnMonthText = (TextView) convertView
                    .findViewById(R.id.btn_month_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both views get an explicit selected state because a recycled cell may still show the
        // state of the cell it last displayed.
        if (position == mSelectedPosition) {
            viewHolder.mBtnMonthText.setSelected(true);
            viewHolder.mBtnMonthBackground.setSelected(true);
        } else {
            viewHolder.mBtnMonthText.setSelected(false);
            viewHolder.mBtnMonthBackground.setSelected(false);
        }

        // The height of the background is known only after layouting is done.
        viewHolder.mBtnMonthBackground.post(new Runnable() {
            @Override
            public void run() {
                // Each call to getView queues this runnable, so the text height follows the
                // background after every layout of the cell.
                viewHolder.mBtnMonthText.setHeight(viewHolder.mBtnMonthBackground.getHeight());
            }
        });

        viewHolder.mBtnMonthText.setText(mMonths[position]);

        // Listeners are set again on each call so that a recycled cell reports its current
        // position, not the one it was created for.
        viewHolder.mBtnMonthBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedMonth(position);
            }
        });

        viewHolder.mBtnMonthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedMonth(position);
            }
        });

        // Forward touches on the month text to the background so it reflects them.
        viewHolder.mBtnMonthText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                viewHolder.mBtnMonthBackground.onTouchEvent(event);
                // Returning false leaves the text free to run its own click listener after the
                // background has been given the event.
                return false;
            }
        });

        return convertView;
    }

    public void setSelectedMonth(int position) {
        // Choosing the month that is already selected does nothing, so neither a redraw nor the
        // callback happens; the callback must be non-null.
        if (mSelectedPosition != position) {
            mSelectedPosition = position;
            notifyDataSetChanged();
            mCallbacks.onMonthSelected(position);
        }
    }
}
