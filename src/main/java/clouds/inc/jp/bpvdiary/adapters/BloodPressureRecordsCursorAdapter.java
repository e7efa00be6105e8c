/*
 * Shows one day of blood pressure readings per cursor row as a list cell, with up to two morning
 * and two evening measurements plus a memo. newView inflates the cell and caches its child views
 * in an ItemViewHolder stored as the view's tag. bindView is called by CursorAdapter with the
 * cursor already on the row; it reads that holder back, looks up column indexes by name and fills
 * each field. The helper methods turn zero or negative numbers and timestamps into empty text. Row
 * backgrounds are chosen from the parity of the cursor position, which gives alternating colours.
 */
package clouds.inc.jp.bpvdiary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;

/**
 * This is adapter class that display blood pressure records.
 */
public class BloodPressureRecordsCursorAdapter extends CursorAdapter {

    /**
     * For memory management.
     */
    private static class ItemViewHolder {
        /**
         * Both date views are filled from the same "regist_day" column, one with a month-day
         * format and one with a day-of-week format.
         */
        private TextView mTvRecordDate;
        private TextView mTvRecordDay;

        /**
         * Each measurement row's container is kept so that bindView can swap its background for
         * alternating highlighting.
         */
        private LinearLayout mMorning1Row;
        private TextView mTvRecordTimeMorning1;
        private TextView mTvRecordContractionMorning1;
        private TextView mTvRecordExpansionMorning1;
        private TextView mTvRecordPulseMorning1;

        private LinearLayout mMorning2Row;
        private TextView mTvRecordTimeMorning2;
        private TextView mTvRecordContractionMorning2;
        private TextView mTvRecordExpansionMorning2;
        private TextView mTvRecordPulseMorning2;

        private LinearLayout mEvening1Row;
        private TextView mTvRecordTimeEvening1;
        private TextView mTvRecordContractionEvening1;
        private TextView mTvRecordExpansionEvening1;
        private TextView mTvRecordPulseEvening1;

        private LinearLayout mEvening2Row;
        private TextView mTvRecordTimeEvening2;
        private TextView mTvRecordContractionEvening2;
        private TextView mTvRecordExpansionEvening2;
        private TextView mTvRecordPulseEvening2;

        /**
         * The memo row is highlighted together with the first morning and evening rows, never with
         * the second ones.
         */
        private LinearLayout mMemoRow;
        private TextView mTvRecordMemo;
    }


    /**
     * Constructor of Blood pressure records adapter.
     *
     * @param context The application context.
     * @param cursor  The cursor from which to get the data.
     */
    public BloodPressureRecordsCursorAdapter(Context context, Cursor cursor) {
        // Flags 0 turns off automatic requery and content observer registration, so the list
        // changes only when the owner swaps or changes the cursor.
        super(context, cursor, 0);
    }

    /**
     * Called only when no recycled view is available; the cell is left empty here, and bindView
     * fills it for each row.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Use layout inflater to get the row view from xml
        View listItemView = LayoutInflater.from(context)
                .inflate(R.layout.view_list_cell, parent, false);

        ItemViewHolder viewHolder = new ItemViewHolder();

        viewHolder.mTvRecordDate = (TextView) listItemView
                .findViewById(R.id.tv_record_date);
        viewHolder.mTvRecordDay = (TextView) listItemView
                .findViewById(R.id.tv_record_day);

        viewHolder.mMorning1Row = (LinearLayout) listItemView
                .findViewById(R.id.record_morning_1_row);
        viewHolder.mTvRecordTimeMorning1 = (TextView) listItemView
                .findViewById(R.id.tv_record_time_morning_1);
        viewHolder.mTvRecordContractionMorning1 = (TextView) listItemView
                .findViewById(R.id.tv_record_contraction_morning_1);
        viewHolder.mTvRecordExpansionMorning1 = (TextView) listItemView
                .findViewById(R.id.tv_record_expansion_morning_1);
        viewHolder.mTvRecordPulseMorning1 = (TextView) listItemView
                .findViewById(R.id.tv_record_pulse_morning_1);

        viewHolder.mMorning2Row = (LinearLayout) listItemView
                .findViewById(R.id.record_morning_2_row);
        viewHolder.mTvRecordTimeMorning2 = (TextView) listItemView
                .findViewById(R.id.tv_record_time_morning_2);
        viewHolder.mTvRecordContractionMorning2 = (TextView) listItemView
                .findViewById(R.id.tv_record_contraction_morning_2);
        viewHolder.mTvRecordExpansionMorning2 = (TextView) listItemView
                .findViewById(R.id.tv_record_expansion_morning_2);
        viewHolder.mTvRecordPulseMorning2 = (TextView) listItemView
                .findViewById(R.id.tv_record_pulse_morning_2);

        viewHolder.mEvening1Row = (LinearLayout) listItemView
                .findViewById(R.id.record_evening_1_row);
        viewHolder.mTvRecordTimeEvening1 = (TextView) listItemView
                .findViewById(R.id.tv_record_time_evening_1);
        viewHolder.mTvRecordContractionEvening1 = (TextView) listItemView
                .findViewById(R.id.tv_record_contraction_evening_1);
        viewHolder.mTvRecordExpansionEvening1 = (TextView) listItemView
                .findViewById(R.id.tv_record_expansion_evening_1);
        viewHolder.mTvRecordPulseEvening1 = (TextView) listItemView
                .findViewById(R.id.tv_record_pulse_evening_1);

        viewHolder.mEvening2Row = (LinearLayout) listItemView
                .findViewById(R.id.record_evening_2_row);
        viewHolder.mTvRecordTimeEvening2 = (TextView) listItemView
                .findViewById(R.id.tv_record_time_evening_2);
        viewHolder.mTvRecordContractionEvening2 = (TextView) listItemView
                .findViewById(R.id.tv_record_contraction_evening_2);
        viewHolder.mTvRecordExpansionEvening2 = (TextView) listItemView
                .findViewById(R.id.tv_record_expansion_evening_2);
        viewHolder.mTvRecordPulseEvening2 = (TextView) listItemView
                .findViewById(R.id.tv_record_pulse_evening_2);

        viewHolder.mMemoRow = (LinearLayout) listItemView
                .findViewById(R.id.memo_row);
        viewHolder.mTvRecordMemo = (TextView) listItemView
                .findViewById(R.id.tv_record_memo);

        // bindView casts this tag back to ItemViewHolder, so every view passed to bindView must
        // have been created by this method.
        listItemView.setTag(viewHolder);

        return listItemView;
    }

    /**
     * Get view value to display from cursor.
     *
     * @param cursor    The current cursor.
     * @param itemIndex The column index to get the value to display.
     * @return The value to display.
     */
    private String getIntValueToDisplay(Cursor cursor, int itemIndex) {
        // Reads the column as an int, which is used for the pressure and pulse values.
        int valueToDisplay = cursor.getInt(itemIndex);

        // Values below 1 mean no reading and are shown blank, so 0 gives "" and 128 gives "128".
        return (valueToDisplay < 1) ? "" : Integer.toString(valueToDisplay);
    }

    /**
     * Get view value to display from cursor.
     *
     * @param cursor         The current cursor.
     * @param itemIndex      The column index to get the value to display.
     * @param stampFormatKey The stamp format key.
     * @return The value to display.
     */
    private String getLongValueToDisplay(Cursor cursor, int itemIndex,
                                         TimeStampProcessing.STAMP_FORMAT stampFormatKey) {
        // A stored timestamp of 0 or less means no value and yields the empty string set below.
        long value = cursor.getLong(itemIndex);
        String valueToDisplay = "";

        if (value > 0) {
            // The raw value goes through convertToNormalTime first and is then formatted with the
            // requested key, such as the month-day or day-of-week format.
            valueToDisplay = TimeStampProcessing.convertTimeStampToString(stampFormatKey,
                    TimeStampProcessing.convertToNormalTime(value));
        }

        return valueToDisplay;
    }

    /**
     * Get evening value to display from cursor.
     *
     * @param cursor    The current cursor.
     * @param itemIndex The column index to get the value to display.
     * @return The value to display.
     */
    private String getLongValueToDisplayForEveningHour(Cursor cursor, int itemIndex) {
        // Shares the positive-value rule of getLongValueToDisplay but builds its own text for
        // evening times.
        long value = cursor.getLong(itemIndex);
        String valueToDisplay = "";

        if (value > 0) {
            // The hour comes from getEveningHourRepresentation and the minutes from
            // MINUTE_STAMP_FORMAT, joined by ":"; both parts use the same converted timestamp.
            valueToDisplay = TimeStampProcessing.getEveningHourRepresentation(
                    TimeStampProcessing.convertToNormalTime(value)) + ":" + TimeStampProcessing
                    .convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.MINUTE_STAMP_FORMAT,
                            TimeStampProcessing.convertToNormalTime(value));
        }

        return valueToDisplay;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Masking the lowest bit gives the parity of the row, so position 0 gives 0 and is not
        // highlighted, while position 3 gives 1 and is highlighted.
        int rowPosition = (cursor.getPosition() & 1);
        boolean highlight = rowPosition != 0;

        // The holder was attached in newView; recycled views keep it, so no lookup is repeated
        // here.
        ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();

        // Find fields to populate in inflated template
        // getColumnIndex returns -1 for an absent column, so every name below must be in the
        // cursor's projection.
        int idxRecordDate = cursor.getColumnIndex("regist_day");
        // The m1/m2 columns feed the two morning rows and the n1/n2 columns feed the two evening
        // rows, each as a time, two pressure values and a pulse.
        int idxRecordTimeMorning1 = cursor.getColumnIndex("regist_date_m1");
        int idxRecordContractionMorning1 = cursor.getColumnIndex("hbp_m1");
        int idxRecordExpansionMorning1 = cursor.getColumnIndex("lbp_m1");
        int idxRecordPulseMorning1 = cursor.getColumnIndex("pulse_m1");
        int idxRecordTimeMorning2 = cursor.getColumnIndex("regist_date_m2");
        int idxRecordContractionMorning2 = cursor.getColumnIndex("hbp_m2");
        int idxRecordExpansionMorning2 = cursor.getColumnIndex("lbp_m2");
        int idxRecordPulseMorning2 = cursor.getColumnIndex("pulse_m2");

        int idxRecordTimeEvening1 = cursor.getColumnIndex("regist_date_n1");
        int idxRecordContractionEvening1 = cursor.getColumnIndex("hbp_n1");
        int idxRecordExpansionEvening1 = cursor.getColumnIndex("lbp_n1");
        int idxRecordPulseEvening1 = cursor.getColumnIndex("pulse_n1");

        int idxRecordTimeEvening2 = cursor.getColumnIndex("regist_date_n2");
        int idxRecordContractionEvening2 = cursor.getColumnIndex("hbp_n2");
        int idxRecordExpansionEvening2 = cursor.getColumnIndex("lbp_n2");
        int idxRecordPulseEvening2 = cursor.getColumnIndex("pulse_n2");

        int idxRecordMemo = cursor.getColumnIndex("memo");

        // fill the values to items
        viewHolder.mTvRecordDate.setText(getLongValueToDisplay(cursor, idxRecordDate,
                TimeStampProcessing.STAMP_FORMAT.WESTERN_MONTH_DAY_STAMP_FORMAT));
        viewHolder.mTvRecordDay.setText(getLongValueToDisplay(cursor, idxRecordDate,
                TimeStampProcessing.STAMP_FORMAT.DAY_OF_WEEK_STAMP_FORMAT));

        // Time columns are shown as the stored string, without the blanking that the numeric
        // helpers apply.
        viewHolder.mTvRecordTimeMorning1.setText(cursor.getString(idxRecordTimeMorning1));
        viewHolder.mTvRecordContractionMorning1.setText(getIntValueToDisplay(cursor, idxRecordContractionMorning1));
        viewHolder.mTvRecordExpansionMorning1.setText(getIntValueToDisplay(cursor, idxRecordExpansionMorning1));
        viewHolder.mTvRecordPulseMorning1.setText(getIntValueToDisplay(cursor, idxRecordPulseMorning1));

        viewHolder.mTvRecordTimeMorning2.setText(cursor.getString(idxRecordTimeMorning2));
        viewHolder.mTvRecordContractionMorning2.setText(getIntValueToDisplay(cursor, idxRecordContractionMorning2));
        viewHolder.mTvRecordExpansionMorning2.setText(getIntValueToDisplay(cursor, idxRecordExpansionMorning2));
        viewHolder.mTvRecordPulseMorning2.setText(getIntValueToDisplay(cursor, idxRecordPulseMorning2));

        viewHolder.mTvRecordTimeEvening1.setText(cursor.getString(idxRecordTimeEvening1));
        viewHolder.mTvRecordContractionEvening1.setText(getIntValueToDisplay(cursor, idxRecordContractionEvening1));
        viewHolder.mTvRecordExpansionEvening1.setText(getIntValueToDisplay(cursor, idxRecordExpansionEvening1));
        viewHolder.mTvRecordPulseEvening1.setText(getIntValueToDisplay(cursor, idxRecordPulseEvening1));

        viewHolder.mTvRecordTimeEvening2.setText(cursor.getString(idxRecordTimeEvening2));
        viewHolder.mTvRecordContractionEvening2.setText(getIntValueToDisplay(cursor, idxRecordContractionEvening2));
        viewHolder.mTvRecordExpansionEvening2.setText(getIntValueToDisplay(cursor, idxRecordExpansionEvening2));
        viewHolder.mTvRecordPulseEvening2.setText(getIntValueToDisplay(cursor, idxRecordPulseEvening2));

        // The memo is shown as stored; this row's visibility is never changed here.
        viewHolder.mTvRecordMemo.setText(cursor.getString(idxRecordMemo));

        // Odd rows colour the first morning, first evening and memo rows, and even rows colour
        // only the second morning and evening rows.
        if (highlight) {
            Drawable highlightedDrawable = mContext.getResources().getDrawable(
                    R.drawable.blood_pressure_list_cell_highlighted_background);
            Drawable highlightedMemoDrawable = mContext.getResources().getDrawable(
                    R.drawable.blood_pressure_list_cell_memo_highlighted_background);

            // Every row's background is set in both branches because cells are recycled, so a
            // colour left from a previous bind would otherwise remain.
            viewHolder.mMorning1Row.setBackground(highlightedDrawable);
            viewHolder.mEvening1Row.setBackground(highlightedDrawable);
            viewHolder.mMemoRow.setBackground(highlightedMemoDrawable);

            viewHolder.mMorning2Row.setBackground(null);
            viewHolder.mEvening2Row.setBackground(null);
        } else {
            // Even rows use only the plain highlighted drawable, because their memo row is
            // cleared.
            Drawable highlightedDrawable = mContext.getResources().getDrawable(
                    R.drawable.blood_pressure_list_cell_highlighted_background);

            viewHolder.mMorning1Row.setBackground(null);
            viewHolder.mEvening1Row.setBackground(null);
            viewHolder.mMemoRow.setBackground(null);

            viewHolder.mMorning2Row.setBackground(highlightedDrawable);
            viewHolder.mEvening2Row.setBackground(highlightedDrawable);
        }
    }
}
