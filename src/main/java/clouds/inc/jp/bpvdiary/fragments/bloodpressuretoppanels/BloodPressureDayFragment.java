/*
 * Shows one selected day, lets the user step it back or forward or pick it from a date dialog, and
 * reports every change to the host through DayFragmentInterface. The chosen day lives in the
 * inherited mCalendar, while the inherited mCurrentCalendar serves as the upper bound that
 * disables the next button and caps the picker. initViews finds the views, then setUpViews seeds
 * the date from the arguments. Each change then runs checkNextButton to refresh the label and the
 * next button's state.
 */
package clouds.inc.jp.bpvdiary.fragments.bloodpressuretoppanels;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import java.util.Calendar;
import java.util.Date;

public class BloodPressureDayFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set only when the attaching context implements DayFragmentInterface. Each date change path
	 * that calls onDayChanged goes through this reference.
	 */
	private DayFragmentInterface mDayFragmentInterface;

	private ImageView mBtnPreviousDate;
	private ImageView mBtnCurrentDate;
	private ImageView mBtnNextDate;

	private TextView mTvCurrentDate;

	public static final String TAG = "BloodPressureDayFragment";

	/**
	 * The bundle may carry "result_taken_time" in epoch milliseconds, which setUpViews reads to
	 * choose the starting day.
	 */
	public static BloodPressureDayFragment newInstance(Bundle args) {
		BloodPressureDayFragment bloodPressureDiaryFragmentNow =
				new BloodPressureDayFragment();
		bloodPressureDiaryFragmentNow.setArguments(args);
		return bloodPressureDiaryFragmentNow;
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		if (context instanceof DayFragmentInterface) {
			mDayFragmentInterface = (DayFragmentInterface) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BPVDiaryLogging.debug("BloodPressureDayFragment onCreateView");
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_blood_pressure_day, container, false);
	}

	/**
	 * The views are looked up before setUpViews runs because it ends in checkNextButton, which
	 * writes to mBtnNextDate and mTvCurrentDate.
	 */
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mBtnPreviousDate = view.findViewById(R.id.btn_previous_day);
		mBtnCurrentDate = view.findViewById(R.id.btn_current_day);
		mBtnNextDate = view.findViewById(R.id.btn_next_day);
		mTvCurrentDate = view.findViewById(R.id.btn_current_day_text);
		mBtnPreviousDate.setOnClickListener(this);
		mBtnCurrentDate.setOnClickListener(this);
		mBtnNextDate.setOnClickListener(this);
		setUpViews(getArguments());
	}

	public void setUpViews(final Bundle extras) {
		BPVDiaryLogging.debug("BloodPressureDayFragment.setUpViews extras = " + extras);
		// -1 is the fallback for a missing key, so a missing or negative time stamp both lead to
		// the current time.
		long timeStamp = -1;
		if (extras != null) {
			timeStamp = extras.getLong("result_taken_time", -1);
		}
		if (timeStamp < 0) {
			timeStamp = System.currentTimeMillis();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		// Only year, month and day are copied, so mCalendar keeps its existing time-of-day fields.
		mCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		mCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		mCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
		// When the time stamp falls in the PM_PREVIOUS_DAY interval, it counts toward the prior
		// date; for example, a reading classed that way on the 10th is shown under the 9th.
		if (TimeStampProcessing.getDayInterval(timeStamp) == TimeStampProcessing.DAY_INTERVAL.PM_PREVIOUS_DAY) {
			mCalendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		mDayFragmentInterface.onDayChanged(mCalendar);
		checkNextButton();
	}

	/**
	 * Replaces mCalendar wholesale, time of day included, and refreshes only the label and next
	 * button; unlike the other paths it does not call onDayChanged. A null date leaves everything
	 * unchanged.
	 */
	public void changeTargetDate(final Date date) {
		if (date == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		mCalendar = calendar;
		checkNextButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_current_day:
				// DatePickerDialog uses 0-based months like Calendar.MONTH, so the values pass
				// through unconverted in both directions.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						mCalendar.set(Calendar.YEAR, year);
						mCalendar.set(Calendar.MONTH, month);
						mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						mDayFragmentInterface.onDayChanged(mCalendar);
						checkNextButton();
					}
				},
						mCalendar.get(Calendar.YEAR),
						mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.DAY_OF_MONTH));
				// Dates after mCurrentCalendar cannot be chosen in the picker, which matches the
				// limit the next button enforces.
				datePickerDialog.getDatePicker().setMaxDate(mCurrentCalendar.getTimeInMillis());
				datePickerDialog.show();
				break;
			case R.id.btn_next_day:
				// Calendar.add carries over month and year boundaries; for example, Jan 31 plus
				// one day becomes Feb 1.
				mCalendar.add(Calendar.DAY_OF_MONTH, 1);
				checkNextButton();
				mDayFragmentInterface.onDayChanged(mCalendar);
				break;
			case R.id.btn_previous_day:
				mCalendar.add(Calendar.DAY_OF_MONTH, -1);
				checkNextButton();
				mDayFragmentInterface.onDayChanged(mCalendar);
				break;
			default:
				break;
		}
	}

	/**
	 * Next is enabled only while mCalendar is strictly earlier than mCurrentCalendar, compared as
	 * full instants including time of day; once they are equal or later it is dimmed to half alpha
	 * and disabled. The label always shows mCalendar in month-day format.
	 */
	private void checkNextButton() {
		if (mCalendar.before(mCurrentCalendar)) {
			mBtnNextDate.setEnabled(true);
			mBtnNextDate.setAlpha(1f);
		}
		else {
			mBtnNextDate.setEnabled(false);
			mBtnNextDate.setAlpha(0.5f);
		}

		mTvCurrentDate.setText(TimeStampProcessing.convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.MONTH_DAY_STAMP_FORMAT,
				mCalendar.getTime().getTime()));
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Implemented by the host context and called with the fragment's own mCalendar instance.
	 */
	public interface DayFragmentInterface {
		void onDayChanged(final Calendar cal);
	}

}
