/*
 * Shows the selected month and an expandable calendar panel with year arrows and a month grid, and
 * reports month changes and panel open or close events to the hosting activity. The month is held
 * in the inherited mCalendar. Each arrow click and each grid selection changes it and then calls
 * reloadViews, which redraws the labels and calls onMonthChanged. CalendarGridAdapter calls back
 * into onMonthSelected, and after each arrow step the fragment pushes the current month back into
 * the adapter so the grid highlight follows.
 */
package clouds.inc.jp.bpvdiary.fragments.bloodpressuretoppanels;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.activities.BloodPressureActivity;
import clouds.inc.jp.bpvdiary.adapters.CalendarGridAdapter;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;

import java.util.Calendar;

public class BloodPressureMonthFragment extends BaseFragment implements View.OnClickListener, CalendarGridAdapter.CalendarGridAdapterCallbacks {
	/**
	 * Assigned only when the context is BloodPressureActivity. Clicks and reloadViews call it
	 * without checking.
	 */
	private MonthFragmentInterface mMonthFragmentInterface;

	private ImageView mBtnPreviousMonth;
	private ImageView mBtnCurrentMonth;
	private ImageView mBtnNextMonth;

	private ImageView mBtnPreviousYear;
	private TextView mTvCurrentYear; // non-clickable TextView
	private ImageView mBtnNextYear;
	private ImageView mTvCloseCalendar;

	private TextView mTvCurrentMonth;

	/**
	 * Panel that holds the year controls and the month grid; its visibility is what the
	 * current-month button toggles.
	 */
	private View mLayoutCalendar;
	private GridView mGridCalendar;
	private CalendarGridAdapter mCalendarGridAdapter;

	public static final String TAG = "BloodPressureMonthFragment";

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		if (context instanceof BloodPressureActivity) {
			mMonthFragmentInterface = (BloodPressureActivity) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_blood_pressure_month, container, false);
	}

	/**
	 * The year controls are searched inside mLayoutCalendar rather than the root view. The adapter
	 * receives this fragment as its callback, and the final reloadViews fills both labels and
	 * sends the host the initial month.
	 */
	@Override
	protected void initViews(final View view) {
		super.initViews(view);
		mBtnPreviousMonth = view.findViewById(R.id.btn_previous_month);
		mBtnCurrentMonth = view.findViewById(R.id.btn_current_month);
		mBtnNextMonth = view.findViewById(R.id.btn_next_month);
		mTvCurrentMonth = view.findViewById(R.id.btn_current_month_text);

		mLayoutCalendar = view.findViewById(R.id.layout_calendar);
		mBtnPreviousYear = mLayoutCalendar.findViewById(R.id.btn_previous_year);
		mTvCurrentYear = mLayoutCalendar.findViewById(R.id.tv_current_year);
		mBtnNextYear = mLayoutCalendar.findViewById(R.id.btn_next_year);
		mTvCloseCalendar = mLayoutCalendar.findViewById(R.id.tv_close_calendar);

		mGridCalendar = view.findViewById(R.id.grid_calendar);
		mCalendarGridAdapter = new CalendarGridAdapter(getContext(), this);
		mGridCalendar.setAdapter(mCalendarGridAdapter);

		mBtnPreviousMonth.setOnClickListener(this);
		mBtnCurrentMonth.setOnClickListener(this);
		mBtnNextMonth.setOnClickListener(this);
		mBtnPreviousYear.setOnClickListener(this);
		mBtnNextYear.setOnClickListener(this);
		mTvCloseCalendar.setOnClickListener(this);

		reloadViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_current_month:
				// The current-month button toggles the panel and tells the host whether it is now
				// open or closed.
				if (mLayoutCalendar.getVisibility() == View.VISIBLE) {
					mLayoutCalendar.setVisibility(View.GONE);
					mMonthFragmentInterface.onCalendarOpened(false);
				} else {
					mLayoutCalendar.setVisibility(View.VISIBLE);
					// The highlight update is posted, so it runs on a later UI-thread pass after
					// the panel has been made visible, not during this click.
					mLayoutCalendar.post(new Runnable() {
						@Override
						public void run() {
							mCalendarGridAdapter.setSelectedMonth(mCalendar.get(Calendar.MONTH));
						}
					});
					mMonthFragmentInterface.onCalendarOpened(true);
				}
				break;
			case R.id.btn_next_month:
				// Calendar.add carries into the year, so December plus one month becomes January
				// of the next year.
				mCalendar.add(Calendar.MONTH, 1);
				reloadViews();

				// After each arrow step the grid highlight is synced to the new month, because the
				// grid does not learn of the change otherwise.
				mCalendarGridAdapter.setSelectedMonth(mCalendar.get(Calendar.MONTH));

				break;
			case R.id.btn_previous_month:
				mCalendar.add(Calendar.MONTH, -1);
				reloadViews();

				mCalendarGridAdapter.setSelectedMonth(mCalendar.get(Calendar.MONTH));
				break;
			case R.id.btn_next_year:
				// Adding a year keeps the month; Calendar.add clamps the day if needed, so Feb 29
				// becomes Feb 28 in a non-leap year.
				mCalendar.add(Calendar.YEAR, 1);
				reloadViews();

				mCalendarGridAdapter.setSelectedMonth(mCalendar.get(Calendar.MONTH));
				break;
			case R.id.btn_previous_year:
				mCalendar.add(Calendar.YEAR, -1);
				reloadViews();

				mCalendarGridAdapter.setSelectedMonth(mCalendar.get(Calendar.MONTH));
				break;
			// Closing through this control also tells the host the panel is closed.
			case R.id.tv_close_calendar:
				mLayoutCalendar.setVisibility(View.GONE);
				mMonthFragmentInterface.onCalendarOpened(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void onMonthSelected(int month) {
		mCalendar.set(Calendar.MONTH, month);
		reloadViews();
	}

	/**
	 * Both labels are built from mCalendar, one as year and month, one as the year alone. Every
	 * month change ends here, so the host always gets onMonthChanged.
	 */
	private void reloadViews() {
		mTvCurrentMonth.setText(TimeStampProcessing.convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.YEAR_MONTH_STAMP_FORMAT,
				mCalendar.getTime().getTime()));
		mTvCurrentYear.setText(TimeStampProcessing.convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.YEAR_STAMP_FORMAT,
				mCalendar.getTime().getTime()));
		mMonthFragmentInterface.onMonthChanged(mCalendar);
	}

	/**
	 * The null check lets this run before initViews has assigned the panel. Unlike the close
	 * control, it does not call onCalendarOpened(false).
	 */
	public void hideCalendar() {
		if (mLayoutCalendar != null && mLayoutCalendar.getVisibility() == View.VISIBLE) {
			mLayoutCalendar.setVisibility(View.GONE);
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Implemented by the host activity. onMonthChanged receives the fragment's own mCalendar
	 * instance.
	 */
	public interface MonthFragmentInterface {
		void onMonthChanged(Calendar calendar);

		void onCalendarOpened(boolean isOpened);
	}
}
