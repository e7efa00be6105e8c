/*
 * Shows a one-day blood pressure form with four reading slots (morning 1 and 2, evening 1 and 2),
 * each holding hour, minute, contraction, expansion and pulse, plus a memo, and saves it through
 * content providers. The day comes from the arguments or the current time. That day's stored row
 * is loaded into the fields, and a camera reading carried in the arguments is written into the
 * next free slot half a second later. The camera button runs a chain of steps (setting screen,
 * warning dialog, tutorial, then version and permission checks and the camera screen), each later
 * step started from onActivityResult and posted through a Handler. Registering validates all
 * slots, inserts one row per slot, then updates or inserts the day row that links the four row
 * ids, and starts a server sync.
 */
package clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.activities.CameraActivity;
import clouds.inc.jp.bpvdiary.activities.CameraSettingActivity;
import clouds.inc.jp.bpvdiary.activities.CameraTutorialActivity;
import clouds.inc.jp.bpvdiary.db.contracts.BloodPressureContract;
import clouds.inc.jp.bpvdiary.db.contracts.DailyBloodPressureContract;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.fragments.dialogs.BloodPressureRegistrationDialogFragment;
import clouds.inc.jp.bpvdiary.fragments.dialogs.CameraWarningDialogFragment;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing.STAMP_FORMAT;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import java.util.Calendar;

import static clouds.inc.jp.bpvdiary.utilities.DataValidationHelper.BLOODPRESSURE_REGISTRATION_DATA_STATUS.INVALID_DATA;
import static clouds.inc.jp.bpvdiary.utilities.DataValidationHelper.BLOODPRESSURE_REGISTRATION_DATA_STATUS.NO_DATA;
import static clouds.inc.jp.bpvdiary.utilities.DataValidationHelper.BLOODPRESSURE_REGISTRATION_DATA_STATUS.VALID_DATA;
import static clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing.DAY_INTERVAL.AM_CURRENT_DAY;

public class BloodPressureRegisterFragment extends BaseFragment implements View.OnClickListener,TextWatcher{

	/**
	 * Request codes that onActivityResult switches on: the confirmation dialog, the warning dialog
	 * and the tutorial screen each get their own. The request codes in this class, 1000 to 1005,
	 * all differ, so each result lands in exactly one case.
	 */
	public final static int DATA_REGISTRATION_DIALOG_REQUEST_CODE = 1001;
	public final static int CAMERA_WARNING_DIALOG_REQUEST_CODE = 1003;
	public final static int CAMERA_TUTORIAL_REQUEST_CODE = 1004;

	/**
	 * Argument key for the target time in milliseconds. initViews falls back to the current time
	 * when the key is absent or the value is negative.
	 */
	public final static String NEW_TARGET_TIME_BUNDLE_NAME = "result_taken_time";
	public final static String TAG = "BloodPressureRegisterFragment";
	
	/**
	 * Scroll container for the slots. addNewData calls requestChildFocus on it with a slot row so
	 * the slot being filled scrolls into view.
	 */
	private ScrollView mScrollView;
	private ImageButton mBtnReadFromCamera;
	private Button mBtnRegister;
	/**
	 * Row container of the first morning slot, used only as a focus target for mScrollView, like
	 * the other three record rows.
	 */
	private View mRecordMorning1;;
	/**
	 * The five fields of one slot. hasInputData counts a slot as filled only when all five are
	 * non-empty, and each slot becomes one row in registerData.
	 */
	private EditText mEdtHourMorning1;
	private EditText mEdtMinuteMorning1;
	private EditText mEdtContractionMorning1;
	private EditText mEdtExpansionMorning1;
	private EditText mEdtPulseMorning1;
	
	private View mRecordMorning2;
	private EditText mEdtHourMorning2;
	private EditText mEdtMinuteMorning2;
	private EditText mEdtContractionMorning2;
	private EditText mEdtExpansionMorning2;
	private EditText mEdtPulseMorning2;
	
	private View mRecordEvening1;
	private EditText mEdtHourEvening1;
	private EditText mEdtMinuteEvening1;
	private EditText mEdtContractionEvening1;
	private EditText mEdtExpansionEvening1;
	private EditText mEdtPulseEvening1;
	
	private View mRecordEvening2;
	private EditText mEdtHourEvening2;
	private EditText mEdtMinuteEvening2;
	private EditText mEdtContractionEvening2;
	private EditText mEdtExpansionEvening2;
	private EditText mEdtPulseEvening2;
	
	private EditText mEdtMemo;
	
	/**
	 * Code for the runtime camera permission request, matched in onRequestPermissionsResult rather
	 * than onActivityResult.
	 */
	private static final int REQUEST_CODE_CAMERA_PERMISSION = 1002;
	
	/**
	 * Confirmation dialog for a camera reading, shown as non-cancelable; its OK result passes the
	 * reading's extras to the host.
	 */
	private BloodPressureRegistrationDialogFragment mRegistrationDialogFragment;
	/**
	 * Kept so that a warning dialog still visible can be dismissed before a new one is shown.
	 */
	private CameraWarningDialogFragment mCameraWarningDialogFragment;
	
    /**
     * Host activity, set in onAttach only when it implements the interface, and null otherwise.
     */
    private BloodPressureRegisterInterface mBloodPressureRegisterInterface;
    
    /**
     * Created in onCreateView; VisitorEventRunner posts every camera step to this handler.
     */
    private Handler mHandler;
	/**
	 * Runner and step chooser for the camera chain, both created in onCreateView before any click
	 * can reach onClick.
	 */
	private VisitorEventRunner mVisitorRunner;
	private OCRShotMoveEventManager mOCRMoveManager;
	
    /**
     * Request code for the camera screen; its OK result opens the confirmation dialog.
     */
    private static final int CAMERA_REQUEST_REQUEST_CODE = 1000;
    private static final int CAMERA_SETTING_REQUEST_CODE = 1005;
    
	/**
	 * Camera chain steps, in the order that createNextEvent falls through them.
	 */
	private enum OCRShotMoveStep {
		CAMERA_SETTING, CAMERA_WARNING, TUTORIAL, MOVE_IF_ENABLED;
	}
    
    /**
     * Picks the next camera step. It reads the GeneralManager flags on every call, so a step whose
     * condition is false is skipped without being shown.
     */
    private final class OCRShotMoveEventManager {
		
		private OCRShotMoveEventManager() {
			
		}
		
		/**
		 * Only the if blocks contain a break, so a step whose condition fails drops into the next
		 * case. Example: starting at CAMERA_SETTING with a setting already stored and both shown
		 * flags false, control falls through CAMERA_WARNING and TUTORIAL to MOVE_IF_ENABLED. A
		 * null step starts at CAMERA_WARNING. With a non-null step the result is never null,
		 * because the last case always creates an event.
		 */
		public Visitor createNextEvent(@Nullable OCRShotMoveStep step) {
			Visitor visitor = null;

			if (step == null) {
				step = OCRShotMoveStep.CAMERA_WARNING;
			}

			switch (step) {
				case CAMERA_SETTING:
					if (GeneralManager.getCameraOcrSetting(getContext()) == null) {
						visitor = createCameraSettingEvent();
						break;
					}
				case CAMERA_WARNING:
					if (GeneralManager.isCameraDialogShown(getContext())) {
						visitor = createCameraWarningEvent();
						break;
					}
				case TUTORIAL:
					if (GeneralManager.isCameraTutorialShown(getContext())) {
						visitor = createTutorialEvent();
						break;
					}
				case MOVE_IF_ENABLED:
					visitor = createMoveIfEnabledEvent();
					break;
			}

			return visitor;
		}

		/**
		 * Opens the camera setting screen. An OK result resumes the chain at CAMERA_WARNING; any
		 * other result finishes the host activity.
		 */
		private Visitor createCameraSettingEvent() {
			return new Visitor() {
				@Override
				public void visit() {
					Intent intent = new Intent(getContext(), CameraSettingActivity.class);
					startActivityForResult(intent, CAMERA_SETTING_REQUEST_CODE);
				}
			};
		}
		
		private Visitor createCameraWarningEvent() {
			return new Visitor() {
				@Override
				public void visit() {
					// A previous warning dialog that is still visible is dismissed first, so only
					// one is on screen.
					if (mCameraWarningDialogFragment != null && mCameraWarningDialogFragment.isVisible()) {
						mCameraWarningDialogFragment.dismiss();
					}

					mCameraWarningDialogFragment = CameraWarningDialogFragment.newInstance();
					// Registers this fragment as target under CAMERA_WARNING_DIALOG_REQUEST_CODE.
					// onActivityResult matches that code and moves on to TUTORIAL when the result
					// is OK.
					mCameraWarningDialogFragment.setTargetFragment(
							BloodPressureRegisterFragment.this,
							CAMERA_WARNING_DIALOG_REQUEST_CODE
					);
					mCameraWarningDialogFragment.show(getActivity().getSupportFragmentManager(), "CameraWarningDialogFragment");
				}
			};
		}

		private Visitor createTutorialEvent() {
			return new Visitor() {
				@Override
				public void visit() {
					// Tutorial result: OK continues to MOVE_IF_ENABLED, and any other result
					// finishes the host activity.
					Intent intent = new Intent(getContext(), CameraTutorialActivity.class);
					startActivityForResult(intent, CAMERA_TUTORIAL_REQUEST_CODE);
				}
			};
		}

		private Visitor createMoveIfEnabledEvent() {
			return new Visitor() {
				@Override
				public void visit() {
					// Final step: the version check and the permission check come before the
					// camera screen opens.
					showOCRScreenIfEnabled();
				}
			};
		}
    }

	/**
	 * One deferred step of the camera chain, run by VisitorEventRunner.
	 */
	private interface Visitor {

	    void visit();
	}
	
    private final class VisitorEventRunner {
        /**
         * Posts the step to mHandler, so it runs on a later pass of the main loop rather than
         * inside the click or result callback that asked for it. A null step is ignored. mHandler
         * must already exist from onCreateView.
         */
        void accept(@Nullable final Visitor nextEvent) {
        	if (nextEvent == null) {
        		return;
        	}

        	mHandler.post(new Runnable() {
				@Override
				public void run() {
					nextEvent.visit();
				}
			});
        }
    }
    
	/**
	 * The extras double as the fragment arguments. initViews reads the target time from them, and
	 * addNewData reads result_contraction, result_expansion and result_pulse.
	 */
	public static BloodPressureRegisterFragment newInstance(@Nullable Bundle extras) {
		BloodPressureRegisterFragment fragment = new BloodPressureRegisterFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	public BloodPressureRegisterFragment() {
		super();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// A host without the interface leaves mBloodPressureRegisterInterface null.
		if (context instanceof BloodPressureRegisterInterface) {
			mBloodPressureRegisterInterface = (BloodPressureRegisterInterface) context;
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BPVDiaryLogging.debug("BloodPressureRegisterFragment onViewCreated");
		// All three are built here, before the view exists, because onClick and onActivityResult
		// use them directly.
		mHandler = new Handler();
		mVisitorRunner = new VisitorEventRunner();
		mOCRMoveManager = new OCRShotMoveEventManager();

		// Logs the screen view each time a view is created; onHiddenChanged logs the same name
		// when the fragment is shown again.
		AnalyticsHelper.sendScreen("bp_input");

		return inflater.inflate(R.layout.fragment_blood_pressure_register, container, false);
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);

		// Binds every slot field by id; the layout must contain all of these ids.
		mScrollView = (ScrollView) rootView.findViewById(R.id.view_record);
		mBtnReadFromCamera = (ImageButton) rootView.findViewById(R.id.btn_read_from_camera);
		mBtnRegister = (Button) rootView.findViewById(R.id.btn_register);
		
		mRecordMorning1 = rootView.findViewById(R.id.record_morning_1);
		
		mEdtHourMorning1 = (EditText) rootView.findViewById(R.id.edt_hour_morning_1);
		mEdtMinuteMorning1 = (EditText) rootView.findViewById(R.id.edt_minute_morning_1);
		mEdtContractionMorning1 = (EditText) rootView.findViewById(R.id.edt_contraction_morning_1);
		mEdtExpansionMorning1 = (EditText) rootView.findViewById(R.id.edt_expansion_morning_1);
		mEdtPulseMorning1 = (EditText) rootView.findViewById(R.id.edt_pulse_morning_1);
		
		mRecordMorning2 = rootView.findViewById(R.id.record_morning_2);
		
		mEdtHourMorning2 = (EditText) rootView.findViewById(R.id.edt_hour_morning_2);
		mEdtMinuteMorning2 = (EditText) rootView.findViewById(R.id.edt_minute_morning_2);
		mEdtContractionMorning2 = (EditText) rootView.findViewById(R.id.edt_contraction_morning_2);
		mEdtExpansionMorning2 = (EditText) rootView.findViewById(R.id.edt_expansion_morning_2);
		mEdtPulseMorning2 = (EditText) rootView.findViewById(R.id.edt_pulse_morning_2);
		
		mRecordEvening1 = rootView.findViewById(R.id.record_evening_1);
		
		mEdtHourEvening1 = (EditText) rootView.findViewById(R.id.edt_hour_evening_1);
		mEdtMinuteEvening1 = (EditText) rootView.findViewById(R.id.edt_minute_evening_1);
		mEdtContractionEvening1 = (EditText) rootView.findViewById(R.id.edt_contraction_evening_1);
		mEdtExpansionEvening1 = (EditText) rootView.findViewById(R.id.edt_expansion_evening_1);
		mEdtPulseEvening1 = (EditText) rootView.findViewById(R.id.edt_pulse_evening_1);
		
		mRecordEvening2 = rootView.findViewById(R.id.record_evening_2);
		
		mEdtHourEvening2 = (EditText) rootView.findViewById(R.id.edt_hour_evening_2);
		mEdtMinuteEvening2 = (EditText) rootView.findViewById(R.id.edt_minute_evening_2);
		mEdtContractionEvening2 = (EditText) rootView.findViewById(R.id.edt_contraction_evening_2);
		mEdtExpansionEvening2 = (EditText) rootView.findViewById(R.id.edt_expansion_evening_2);
		mEdtPulseEvening2 = (EditText) rootView.findViewById(R.id.edt_pulse_evening_2);
		
		mEdtMemo = (EditText) rootView.findViewById(R.id.edt_memo);
		
		// Every slot field reports to afterTextChanged, which recomputes the camera button after
		// each edit. The memo field is not watched.
		mEdtHourMorning1.addTextChangedListener(this);
		mEdtMinuteMorning1.addTextChangedListener(this);
		mEdtContractionMorning1.addTextChangedListener(this);
		mEdtExpansionMorning1.addTextChangedListener(this);
		mEdtPulseMorning1.addTextChangedListener(this);
		mEdtHourMorning2.addTextChangedListener(this);
		mEdtMinuteMorning2.addTextChangedListener(this);
		mEdtContractionMorning2.addTextChangedListener(this);
		mEdtExpansionMorning2.addTextChangedListener(this);
		mEdtPulseMorning2.addTextChangedListener(this);
		mEdtHourEvening1.addTextChangedListener(this);
		mEdtMinuteEvening1.addTextChangedListener(this);
		mEdtContractionEvening1.addTextChangedListener(this);
		mEdtExpansionEvening1.addTextChangedListener(this);
		mEdtPulseEvening1.addTextChangedListener(this);
		mEdtHourEvening2.addTextChangedListener(this);
		mEdtMinuteEvening2.addTextChangedListener(this);
		mEdtContractionEvening2.addTextChangedListener(this);
		mEdtExpansionEvening2.addTextChangedListener(this);
		mEdtPulseEvening2.addTextChangedListener(this);

		// Both buttons route to onClick, which tells them apart by view id.
		mBtnReadFromCamera.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		
		final long targetTimeForAddNewData;
		final Bundle bundle = getArguments();
		// -1 marks "no time given". Both missing arguments and a missing key leave it below 0, so
		// the current time is used.
		long targetTime = -1l;
		if (bundle != null) {
			targetTime = bundle.getLong(NEW_TARGET_TIME_BUNDLE_NAME, -1l);
		}

		if (targetTime < 0) {
			targetTime = System.currentTimeMillis();
		}

		// The stored day loads synchronously here, before the delayed addNewData below, so saved
		// readings already fill the fields when a free slot is picked.
		notifyTargetDateChanged(targetTime);
		targetTimeForAddNewData = targetTime;

		if (bundle != null) {
			// Runs 500 ms later on a new Handler, whenever arguments exist, whether or not they
			// hold camera values.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					addNewData(targetTimeForAddNewData, bundle);
				}
			}, 500l);
		}
	}

	/**
	 * Replaces mCurrentCalendar with a fresh calendar at timeStamp, then reloads every field from
	 * the database, overwriting anything typed so far.
	 */
	public void notifyTargetDateChanged(long timeStamp) {
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTimeInMillis(timeStamp);
		mCurrentCalendar = newCalendar;

		showCurrentData();
	}

	/**
	 * Chooses the slot from the interval of targetTime: AM_CURRENT_DAY fills a morning slot and
	 * any other interval an evening slot. Example: a morning reading arriving while morning 1
	 * holds 07, 30, 120, 80, 65 goes into morning 2, with hour and minute taken from targetTime.
	 * If morning 1 misses even one field, it is overwritten instead.
	 */
	public void addNewData(long targetTime, Bundle extras) {
		BPVDiaryLogging.debug("BloodPressureRegisterFragment.addNewData extras = " + extras);

		if (extras == null) {
			return;
		}

		String contraction = extras.getString("result_contraction");
		String expansion = extras.getString("result_expansion");
		String pulse = extras.getString("result_pulse");

		BPVDiaryLogging.debug(
				"contraction = " + contraction + " expansion = " + expansion + " pulse = " + pulse +
						" time = " + TimeStampProcessing.convertTimeStampToString(STAMP_FORMAT.FULL_TIME_STAMP_FORMAT, targetTime)
		);

		switch (TimeStampProcessing.getDayInterval(targetTime)) {
			case AM_CURRENT_DAY:
				// Morning 2 is filled whenever morning 1 is complete, even if morning 2 already
				// holds data.
				if (hasInputData(mEdtHourMorning1, mEdtMinuteMorning1, mEdtContractionMorning1, mEdtExpansionMorning1, mEdtPulseMorning1)) {
					// Fill in the second morning data
					mScrollView.requestChildFocus(mRecordMorning2, mRecordMorning2);
					// Morning branch: the time is written only for a positive targetTime, and each
					// value only when its extra is non-null, so missing extras keep what the field
					// held.
					if (targetTime > 0) {
						mEdtHourMorning2.setText(TimeStampProcessing.convertTimeStampToString(STAMP_FORMAT.HOUR_STAMP_FORMAT, targetTime));
						mEdtMinuteMorning2.setText(TimeStampProcessing.convertTimeStampToString(STAMP_FORMAT.MINUTE_STAMP_FORMAT, targetTime));
					}

					if (contraction != null) {
						mEdtContractionMorning2.setText(contraction);
					}

					if (expansion != null) {
						mEdtExpansionMorning2.setText(expansion);
					}

					if (pulse != null) {
						mEdtPulseMorning2.setText(pulse);
					}
				} else {
					// Fill in the first morning data
					mScrollView.requestChildFocus(mRecordMorning1, mRecordMorning1);
					if (targetTime > 0) {
						mEdtHourMorning1.setText(TimeStampProcessing.convertTimeStampToString(STAMP_FORMAT.HOUR_STAMP_FORMAT, targetTime));
						mEdtMinuteMorning1.setText(TimeStampProcessing.convertTimeStampToString(STAMP_FORMAT.MINUTE_STAMP_FORMAT, targetTime));
					}

					if (contraction != null) {
						mEdtContractionMorning1.setText(contraction);
					}

					if (expansion != null) {
						mEdtExpansionMorning1.setText(expansion);
					}

					if (pulse != null) {
						mEdtPulseMorning1.setText(pulse);
					}
				}
				break;
			default:
				// Evening branch: the time is always written, and the three values are set as
				// given, null extras included. Example: evening 1 at 19:00 and evening 2 at 21:00
				// are both complete; 21:00 moves into evening 1, replacing 19:00, and the new
				// reading goes into evening 2.
				if (hasInputData(mEdtHourEvening1, mEdtMinuteEvening1, mEdtContractionEvening1, mEdtExpansionEvening1, mEdtPulseEvening1)) {
					// First evening data is already present
					if (hasInputData(mEdtHourEvening2, mEdtMinuteEvening2, mEdtContractionEvening2, mEdtExpansionEvening2, mEdtPulseEvening2)) {
						// There already is 2 evening data. Add new data in this case...
						mScrollView.requestChildFocus(mRecordEvening2, mRecordEvening2);

						// Set the 1st evening to the 2nd evening...
						mEdtHourEvening1.setText(mEdtHourEvening2.getText().toString());
						mEdtMinuteEvening1.setText(mEdtMinuteEvening2.getText().toString());
						mEdtContractionEvening1.setText(mEdtContractionEvening2.getText().toString());
						mEdtExpansionEvening1.setText(mEdtExpansionEvening2.getText().toString());
						mEdtPulseEvening1.setText(mEdtPulseEvening2.getText().toString());

						// ... and fill in the second evening data
						mEdtHourEvening2.setText(TimeStampProcessing.getEveningHourRepresentation(targetTime));
						// Minutes come from the timestamp format, while the evening hour text
						// comes from getEveningHourRepresentation and not from HOUR_STAMP_FORMAT
						// as in the morning.
						mEdtMinuteEvening2.setText(TimeStampProcessing.convertTimeStampToString(STAMP_FORMAT.MINUTE_STAMP_FORMAT, targetTime));
						mEdtContractionEvening2.setText(contraction);
						mEdtExpansionEvening2.setText(expansion);
						mEdtPulseEvening2.setText(pulse);
					} else {
						// It is the only one evening data. Add new one at the second evening
						mScrollView.requestChildFocus(mRecordEvening2, mRecordEvening2);
						// Evening 1 is complete but evening 2 is not, so evening 2 takes the
						// reading and evening 1 keeps its values.
						mEdtHourEvening2.setText(TimeStampProcessing.getEveningHourRepresentation(targetTime));
						mEdtMinuteEvening2.setText(TimeStampProcessing.convertTimeStampToString(STAMP_FORMAT.MINUTE_STAMP_FORMAT, targetTime));
						mEdtContractionEvening2.setText(contraction);
						mEdtExpansionEvening2.setText(expansion);
						mEdtPulseEvening2.setText(pulse);
					}
				} else {
					// No data at first evening. Add new data at first evening
					mScrollView.requestChildFocus(mRecordEvening1, mRecordEvening1);
					// Evening 1 is empty or only partly filled, so it is overwritten with the new
					// reading.
					mEdtHourEvening1.setText(TimeStampProcessing.getEveningHourRepresentation(targetTime));
					mEdtMinuteEvening1.setText(TimeStampProcessing.convertTimeStampToString(STAMP_FORMAT.MINUTE_STAMP_FORMAT, targetTime));
					mEdtContractionEvening1.setText(contraction);
					mEdtExpansionEvening1.setText(expansion);
					mEdtPulseEvening1.setText(pulse);
				}
		}
	}

    @Override
    public String getFragmentTag() {
        // Returns the same TAG that is exposed as a public constant.
        return TAG;
    }

    /**
     * Returns true only when all five fields are non-empty. A partly filled slot counts as free,
     * so addNewData overwrites it and resetCameraButton leaves the camera enabled.
     */
    private boolean hasInputData(EditText edtHour, EditText edtMinute, EditText edtContraction, EditText edtExpansion, EditText edtPulse) {
    	return (     !TextUtils.isEmpty(edtHour.getText().toString())
    			  && !TextUtils.isEmpty(edtMinute.getText().toString())
    			  && !TextUtils.isEmpty(edtContraction.getText().toString())
    			  && !TextUtils.isEmpty(edtExpansion.getText().toString())
    			  && !TextUtils.isEmpty(edtPulse.getText().toString()));
    }
	@Override
	public void onClick(View v) {
		// Dispatch by view id. The camera button starts the chain at its first step,
		// CAMERA_SETTING, and the register button saves the form.
		switch(v.getId()) {
			case R.id.btn_read_from_camera:
				AnalyticsHelper.sendEvent("camera_from_bloodpressure");
				Visitor visitor = mOCRMoveManager.createNextEvent(OCRShotMoveStep.CAMERA_SETTING);
				mVisitorRunner.accept(visitor);
				break;

			case R.id.btn_register:
				AnalyticsHelper.sendEvent("bp_apply_bloodpressure");
				registerData();
				break;
		}
	}
	

	/**
	 * Only afterTextChanged does work among the three TextWatcher methods; this one and
	 * onTextChanged are left empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}
	

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
	}
	

	@Override
	public void afterTextChanged(Editable sequence) {

		// Fires for every setText call as well as for typing, so loading or clearing the form also
		// refreshes the button.
		resetCameraButton();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BPVDiaryLogging.debug("BloodPressureRegisterFragment.onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

		// Routes each result by request code. Codes not listed here fall through to default and
		// are ignored.
		switch (requestCode) {
			case DATA_REGISTRATION_DIALOG_REQUEST_CODE: {
				if (resultCode == Activity.RESULT_OK) {
					// OK passes the confirmed reading's extras to the host. Cancel reopens the
					// camera through the version and permission checks only, without repeating the
					// setting, warning or tutorial steps.
					mBloodPressureRegisterInterface.onCameraResultReturn(data.getExtras());
				} else if(resultCode == Activity.RESULT_CANCELED) {
					showOCRScreenIfEnabled();
				}

				break;
			}

			case CAMERA_REQUEST_REQUEST_CODE: {
				if (resultCode == Activity.RESULT_OK) {
					// The camera result's extras go into a non-cancelable confirmation dialog that
					// targets this fragment under DATA_REGISTRATION_DIALOG_REQUEST_CODE.
					mRegistrationDialogFragment = BloodPressureRegistrationDialogFragment.newInstance(data.getExtras());
					mRegistrationDialogFragment.setCancelable(false);
					mRegistrationDialogFragment.setTargetFragment(this, DATA_REGISTRATION_DIALOG_REQUEST_CODE);
					mRegistrationDialogFragment.show(getActivity().getSupportFragmentManager(), "BloodPressureRegistrationDialogFragment");
					AnalyticsHelper.sendScreen("bp_camera_confirm");
				}

				break;
			}

			case CAMERA_WARNING_DIALOG_REQUEST_CODE: {
				if (resultCode == Activity.RESULT_OK) {
					// Warning accepted: the chain resumes at TUTORIAL. A non-OK result ends the
					// chain with no other action.
					Visitor nextEvent = mOCRMoveManager.createNextEvent(OCRShotMoveStep.TUTORIAL);
					mVisitorRunner.accept(nextEvent);
				}

				break;
			}

			case CAMERA_TUTORIAL_REQUEST_CODE: {
				if (resultCode == Activity.RESULT_OK) {
					Visitor nextEvent = mOCRMoveManager.createNextEvent(OCRShotMoveStep.MOVE_IF_ENABLED);
					mVisitorRunner.accept(nextEvent);
				} else {
					// getActivity returns null once the fragment is detached, so finish is called
					// only when it is present.
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
				break;
			}
			case CAMERA_SETTING_REQUEST_CODE: {
				if (resultCode == Activity.RESULT_OK) {
					// Setting saved: the chain resumes at CAMERA_WARNING. Any other result
					// finishes the host activity.
					Visitor nextEvent = mOCRMoveManager.createNextEvent(OCRShotMoveStep.CAMERA_WARNING);
					mVisitorRunner.accept(nextEvent);
				} else {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Loads the day held in mCurrentCalendar into all fields, or clears them when no day row
	 * exists.
	 */
	private void showCurrentData() {
		BPVDiaryLogging.debug("BloodPressureRegisterFragment.showCurrentData date = " + TimeStampProcessing.convertTimeStampToString(STAMP_FORMAT.FULL_TIME_STAMP_FORMAT, mCurrentCalendar.getTimeInMillis()));

		// The two reset calls act on mCurrentCalendar, whose millis are read right after each
		// call. The calendar is left at whatever resetCalendarToMaxDay set, and registerData later
		// reads it in that state.
		TimeStampProcessing.resetCalendarToMinDay(mCurrentCalendar);
		long startTime = TimeStampProcessing.convertToUnixTime(mCurrentCalendar.getTimeInMillis());
		TimeStampProcessing.resetCalendarToMaxDay(mCurrentCalendar);
		long endTime = TimeStampProcessing.convertToUnixTime(mCurrentCalendar.getTimeInMillis());

		// The day's start and end go in as selection arguments with no selection string. How they
		// filter rows is up to the provider behind DailyBloodPressureContract.CONTENT_URI.
		String conditions[] = new String[2];
		conditions[0] = Long.toString(startTime);
		conditions[1] = Long.toString(endTime);


		Cursor cursor = null;

		try {
			cursor = getContext().getContentResolver().query(
					DailyBloodPressureContract.CONTENT_URI, null,
					null, conditions, null, null);

			// No row for the day: every field is cleared, so values from a previously shown day do
			// not remain.
			if (cursor == null || cursor.getCount() == 0) {
				// No data in the database, just need to
				// reset all the views as empty
				resetViews();
			} else {
				// Only the first row is read, even if the range matches more than one.
				cursor.moveToFirst();

				int timeIdxMorning1 = cursor.getColumnIndex("regist_date_m1");
				int contractionIdxMorning1 = cursor.getColumnIndex("hbp_m1");
				int expansionIdxMorning1 = cursor.getColumnIndex("lbp_m1");
				int pulseIdxMorning1 = cursor.getColumnIndex("pulse_m1");

				int timeIdxMorning2 = cursor.getColumnIndex("regist_date_m2");
				int contractionIdxMorning2 = cursor.getColumnIndex("hbp_m2");
				int expansionIdxMorning2 = cursor.getColumnIndex("lbp_m2");
				int pulseIdxMorning2 = cursor.getColumnIndex("pulse_m2");

				int timeIdxEvening1 = cursor.getColumnIndex("regist_date_n1");
				int contractionIdxEvening1 = cursor.getColumnIndex("hbp_n1");
				int expansionIdxEvening1 = cursor.getColumnIndex("lbp_n1");
				int pulseIdxEvening1 = cursor.getColumnIndex("pulse_n1");

				int timeIdxEvening2 = cursor.getColumnIndex("regist_date_n2");
				int contractionIdxEvening2 = cursor.getColumnIndex("hbp_n2");
				int expansionIdxEvening2 = cursor.getColumnIndex("lbp_n2");
				int pulseIdxEvening2 = cursor.getColumnIndex("pulse_n2");

				int memoIdx = cursor.getColumnIndex("memo");

				// Each slot's stored time string is split into hour and minute text by
				// TimeStampProcessing.
				mEdtHourMorning1.setText(TimeStampProcessing.getHour(cursor.getString(timeIdxMorning1)));
				mEdtMinuteMorning1.setText(TimeStampProcessing.getMinute(cursor.getString(timeIdxMorning1)));
				mEdtContractionMorning1.setText(getIntValueToDisplay(cursor, contractionIdxMorning1));
				mEdtExpansionMorning1.setText(getIntValueToDisplay(cursor, expansionIdxMorning1));
				mEdtPulseMorning1.setText(getIntValueToDisplay(cursor, pulseIdxMorning1));

				mEdtHourMorning2.setText(TimeStampProcessing.getHour(cursor.getString(timeIdxMorning2)));
				mEdtMinuteMorning2.setText(TimeStampProcessing.getMinute(cursor.getString(timeIdxMorning2)));
				mEdtContractionMorning2.setText(getIntValueToDisplay(cursor, contractionIdxMorning2));
				mEdtExpansionMorning2.setText(getIntValueToDisplay(cursor, expansionIdxMorning2));
				mEdtPulseMorning2.setText(getIntValueToDisplay(cursor, pulseIdxMorning2));

				mEdtHourEvening1.setText(TimeStampProcessing.getHour(cursor.getString(timeIdxEvening1)));
				mEdtMinuteEvening1.setText(TimeStampProcessing.getMinute(cursor.getString(timeIdxEvening1)));
				mEdtContractionEvening1.setText(getIntValueToDisplay(cursor, contractionIdxEvening1));
				mEdtExpansionEvening1.setText(getIntValueToDisplay(cursor, expansionIdxEvening1));
				mEdtPulseEvening1.setText(getIntValueToDisplay(cursor, pulseIdxEvening1));

				mEdtHourEvening2.setText(TimeStampProcessing.getHour(cursor.getString(timeIdxEvening2)));
				mEdtMinuteEvening2.setText(TimeStampProcessing.getMinute(cursor.getString(timeIdxEvening2)));
				mEdtContractionEvening2.setText(getIntValueToDisplay(cursor, contractionIdxEvening2));
				mEdtExpansionEvening2.setText(getIntValueToDisplay(cursor, expansionIdxEvening2));
				mEdtPulseEvening2.setText(getIntValueToDisplay(cursor, pulseIdxEvening2));

				// The memo column is read as a plain string with no conversion.
				mEdtMemo.setText(cursor.getString(memoIdx));
			}
		} catch (Exception e) {
			// Any exception, for example from the query or a column read, is only logged, and
			// fields already set keep their values. The finally block closes the cursor in every
			// case.
			BPVDiaryLogging.error("Error = " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Empties all twenty slot fields and the memo. Each setText also triggers afterTextChanged.
	 */
	private void resetViews() {
		mEdtHourMorning1.setText("");
		mEdtMinuteMorning1.setText("");
		mEdtContractionMorning1.setText("");
		mEdtExpansionMorning1.setText("");
		mEdtPulseMorning1.setText("");

		mEdtHourMorning2.setText("");
		mEdtMinuteMorning2.setText("");
		mEdtContractionMorning2.setText("");
		mEdtExpansionMorning2.setText("");
		mEdtPulseMorning2.setText("");

		mEdtHourEvening1.setText("");
		mEdtMinuteEvening1.setText("");
		mEdtContractionEvening1.setText("");
		mEdtExpansionEvening1.setText("");
		mEdtPulseEvening1.setText("");
		
		mEdtHourEvening2.setText("");
		mEdtMinuteEvening2.setText("");
		mEdtContractionEvening2.setText("");
		mEdtExpansionEvening2.setText("");
		mEdtPulseEvening2.setText("");

		mEdtMemo.setText("");
	}
	
	/**
	 * Values below 1 show as an empty field and larger ones as digits: 0 becomes "" and 118
	 * becomes "118". A stored 0 therefore reads back as blank.
	 */
	private String getIntValueToDisplay(Cursor cursor, int columnIdx) {
		int value = cursor.getInt(columnIdx);
		if (value < 1) {
			return "";
		} else {
			return Integer.toString(value);
		}
	}

	/**
	 * Builds one slot row. An empty hour stores "" as regist_date. An hour with an empty minute
	 * passes validation and reaches getSaveTimeString with an empty minute.
	 */
	private ContentValues getContentValueToInsert(String hour, String minute, String contraction, String expansion, String pulse) {
		ContentValues values = new ContentValues();
		if (TextUtils.isEmpty(hour)) {
			values.put("regist_date", "");
		} else {
			values.put("regist_date", TimeStampProcessing.getSaveTimeString(hour, minute));
		}

		values.put("hbp", TimeStampProcessing.convertStringToInt(contraction));
		values.put("lbp", TimeStampProcessing.convertStringToInt(expansion));
		values.put("pulse", TimeStampProcessing.convertStringToInt(pulse));

		return values;
	}
	
	/**
	 * Checks the slots in order, morning 1 through evening 2, then the memo. The first failure
	 * shows one error dialog and returns INVALID_DATA, so later problems are reported only after
	 * that one is corrected.
	 */
	private DataValidationHelper.BLOODPRESSURE_REGISTRATION_DATA_STATUS checkInputData() {

		String hourMorning1 = mEdtHourMorning1.getText().toString();
		String minuteMorning1 = mEdtMinuteMorning1.getText().toString();
		String contractionMorning1 = mEdtContractionMorning1.getText().toString();
		String expansionMorning1 = mEdtExpansionMorning1.getText().toString();
		String pulseMorning1 = mEdtPulseMorning1.getText().toString();
		
		String hourMorning2 = mEdtHourMorning2.getText().toString();
		String minuteMorning2 = mEdtMinuteMorning2.getText().toString();
		String contractionMorning2 = mEdtContractionMorning2.getText().toString();
		String expansionMorning2 = mEdtExpansionMorning2.getText().toString();
		String pulseMorning2 = mEdtPulseMorning2.getText().toString();
		
		String hourEvening1 = mEdtHourEvening1.getText().toString();
		String minuteEvening1 = mEdtMinuteEvening1.getText().toString();
		String contractionEvening1 = mEdtContractionEvening1.getText().toString();
		String expansionEvening1 = mEdtExpansionEvening1.getText().toString();
		String pulseEvening1 = mEdtPulseEvening1.getText().toString();
		
		String hourEvening2 = mEdtHourEvening2.getText().toString();
		String minuteEvening2 = mEdtMinuteEvening2.getText().toString();
		String contractionEvening2 = mEdtContractionEvening2.getText().toString();
		String expansionEvening2 = mEdtExpansionEvening2.getText().toString();
		String pulseEvening2 = mEdtPulseEvening2.getText().toString();
		
		String memo = mEdtMemo.getText().toString();
		
		// NO_DATA only when all twenty slot fields and the memo are empty; otherwise the checks
		// below apply.
		if (TextUtils.isEmpty(hourMorning1) && TextUtils.isEmpty(minuteMorning1)
				&& TextUtils.isEmpty(contractionMorning1) && TextUtils.isEmpty(expansionMorning1) && TextUtils.isEmpty(pulseMorning1)
				&& TextUtils.isEmpty(hourMorning2) && TextUtils.isEmpty(minuteMorning2)
				&& TextUtils.isEmpty(contractionMorning2) && TextUtils.isEmpty(expansionMorning2) && TextUtils.isEmpty(pulseMorning2)
				&& TextUtils.isEmpty(hourEvening1) && TextUtils.isEmpty(minuteEvening1)
				&& TextUtils.isEmpty(contractionEvening1) && TextUtils.isEmpty(expansionEvening1) && TextUtils.isEmpty(pulseEvening1)
				&& TextUtils.isEmpty(hourEvening2) && TextUtils.isEmpty(minuteEvening2)
				&& TextUtils.isEmpty(contractionEvening2) && TextUtils.isEmpty(expansionEvening2) && TextUtils.isEmpty(pulseEvening2)
				&& TextUtils.isEmpty(memo)) {
			return NO_DATA;
		}
		
		// Check morning 1 data
		
		if (!TextUtils.isEmpty(hourMorning1) && !DataValidationHelper.isValidHour(hourMorning1)) {
			// A non-empty hour must pass isValidHour. The evening slots use isValidEveningHour
			// instead.
			DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_hour_error), getContext());
			return INVALID_DATA;
		}
		
		// A minute needs an hour in the same slot. An hour without a minute is accepted.
		if (!TextUtils.isEmpty(minuteMorning1)) {
			if (TextUtils.isEmpty(hourMorning1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_hour_empty), getContext());
				return INVALID_DATA;
			}
			if (!DataValidationHelper.isValidMinute(minuteMorning1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_minute_error), getContext());
				return INVALID_DATA;
			}
		}
		
		// Contraction and expansion go together: if either is typed, both must be present and each
		// must pass its own range check.
		if (!TextUtils.isEmpty(contractionMorning1) || !TextUtils.isEmpty(expansionMorning1)) {
			// Expansion is checked first, so a slot holding only a contraction reports the
			// expansion error.
			if (TextUtils.isEmpty(expansionMorning1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_expansion_error), getContext());
				return INVALID_DATA;
			}
			
			if (TextUtils.isEmpty(contractionMorning1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_contraction_error), getContext());
				return INVALID_DATA;
			}
		
			if (!DataValidationHelper.isValidContraction(contractionMorning1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_invalid_contraction_error), getContext());
				return INVALID_DATA;
			}
	
			if (!DataValidationHelper.isValidExpansion(expansionMorning1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_invalid_expansion_error), getContext());
				return INVALID_DATA;
			}
		}
		
		// Pulse is optional and is checked only when it is typed.
		if (!TextUtils.isEmpty(pulseMorning1) && !DataValidationHelper.isValidPulse(pulseMorning1)) {
			DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_pulse_error), getContext());
			return INVALID_DATA;
		}

		// Check morning 2 data
		
		if (!TextUtils.isEmpty(hourMorning2) && !DataValidationHelper.isValidHour(hourMorning2)) {
			DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_hour_error), getContext());
			return INVALID_DATA;
		}
		
		if (!TextUtils.isEmpty(minuteMorning2)) {
			if (TextUtils.isEmpty(hourMorning2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_hour_empty), getContext());
				return INVALID_DATA;
			}
			if (!DataValidationHelper.isValidMinute(minuteMorning2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_minute_error), getContext());
				return INVALID_DATA;
			}
		}
		
		if (!TextUtils.isEmpty(contractionMorning2) || !TextUtils.isEmpty(expansionMorning2)) {
			if (TextUtils.isEmpty(expansionMorning2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_expansion_error), getContext());
				return INVALID_DATA;
			}
			
			if (TextUtils.isEmpty(contractionMorning2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_contraction_error), getContext());
				return INVALID_DATA;
			}
		
			if (!DataValidationHelper.isValidContraction(contractionMorning2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_invalid_contraction_error), getContext());
				return INVALID_DATA;
			}
	
			if (!DataValidationHelper.isValidExpansion(expansionMorning2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_invalid_expansion_error), getContext());
				return INVALID_DATA;
			}
		}
		
		if (!TextUtils.isEmpty(pulseMorning2) && !DataValidationHelper.isValidPulse(pulseMorning2)) {
			DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_pulse_error), getContext());
			return INVALID_DATA;
		}
		
		// Check evening 1 data
		
		if (!TextUtils.isEmpty(hourEvening1) && !DataValidationHelper.isValidEveningHour(hourEvening1)) {
			// Evening slots validate the hour with isValidEveningHour; the minute, pair and pulse
			// rules match the morning slots.
			DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_hour_error), getContext());
			return INVALID_DATA;
		}
		
		if (!TextUtils.isEmpty(minuteEvening1)) {
			if (TextUtils.isEmpty(hourEvening1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_hour_empty), getContext());
				return INVALID_DATA;
			}
			if (!DataValidationHelper.isValidMinute(minuteEvening1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_minute_error), getContext());
				return INVALID_DATA;
			}
		}
		
		if (!TextUtils.isEmpty(contractionEvening1) || !TextUtils.isEmpty(expansionEvening1)) {
			if (TextUtils.isEmpty(expansionEvening1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_expansion_error), getContext());
				return INVALID_DATA;
			}
			
			if (TextUtils.isEmpty(contractionEvening1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_contraction_error), getContext());
				return INVALID_DATA;
			}
		
			if (!DataValidationHelper.isValidContraction(contractionEvening1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_invalid_contraction_error), getContext());
				return INVALID_DATA;
			}
	
			if (!DataValidationHelper.isValidExpansion(expansionEvening1)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_invalid_expansion_error), getContext());
				return INVALID_DATA;
			}
		}
		
		if (!TextUtils.isEmpty(pulseEvening1) && !DataValidationHelper.isValidPulse(pulseEvening1)) {
			DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_pulse_error), getContext());
			return INVALID_DATA;
		}

		// Check evening 2 data
		
		if (!TextUtils.isEmpty(hourEvening2) && !DataValidationHelper.isValidEveningHour(hourEvening2)) {
			DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_hour_error), getContext());
			return INVALID_DATA;
		}
		
		if (!TextUtils.isEmpty(minuteEvening2)) {
			if (TextUtils.isEmpty(hourEvening2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_hour_empty), getContext());
				return INVALID_DATA;
			}
			if (!DataValidationHelper.isValidMinute(minuteEvening2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_minute_error), getContext());
				return INVALID_DATA;
			}
		}
		
		if (!TextUtils.isEmpty(contractionEvening2) || !TextUtils.isEmpty(expansionEvening2)) {
			if (TextUtils.isEmpty(expansionEvening2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_expansion_error), getContext());
				return INVALID_DATA;
			}
			
			if (TextUtils.isEmpty(contractionEvening2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_contraction_error), getContext());
				return INVALID_DATA;
			}
		
			if (!DataValidationHelper.isValidContraction(contractionEvening2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_invalid_contraction_error), getContext());
				return INVALID_DATA;
			}
	
			if (!DataValidationHelper.isValidExpansion(expansionEvening2)) {
				DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_invalid_expansion_error), getContext());
				return INVALID_DATA;
			}
		}
		
		if (!TextUtils.isEmpty(pulseEvening2) && !DataValidationHelper.isValidPulse(pulseEvening2)) {
			DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_pulse_error), getContext());
			return INVALID_DATA;
		}
		
		// The memo is checked last and only when it is non-empty.
		if (!TextUtils.isEmpty(memo) && !DataValidationHelper.isValidMemo(memo)) {
			DataValidationHelper.showErrorDialog(getString(R.string.data_validation_blood_pressure_record_memo_error), getContext());
			return INVALID_DATA;
		}
		
		// Reached only when every non-empty field passed its check.
		return VALID_DATA;
	}
	
	/**
	 * Validates, writes four slot rows, links them in the day row, syncs, then closes the screen.
	 */
	private void registerData() {

		DataValidationHelper.BLOODPRESSURE_REGISTRATION_DATA_STATUS checkStatus = checkInputData();
		
		// Only INVALID_DATA stops here. NO_DATA continues, so an all-empty form still writes four
		// slot rows and a day row before the activity finishes.
		if (checkStatus == INVALID_DATA) {
			return;
		} else {
			ContentValues valueMorning1 = getContentValueToInsert(mEdtHourMorning1.getText().toString(), mEdtMinuteMorning1.getText().toString(), mEdtContractionMorning1.getText().toString(), mEdtExpansionMorning1.getText().toString(), mEdtPulseMorning1.getText().toString());
			ContentValues valueMorning2 = getContentValueToInsert(mEdtHourMorning2.getText().toString(), mEdtMinuteMorning2.getText().toString(), mEdtContractionMorning2.getText().toString(), mEdtExpansionMorning2.getText().toString(), mEdtPulseMorning2.getText().toString());
			ContentValues valueEvening1 = getContentValueToInsert(mEdtHourEvening1.getText().toString(), mEdtMinuteEvening1.getText().toString(), mEdtContractionEvening1.getText().toString(), mEdtExpansionEvening1.getText().toString(), mEdtPulseEvening1.getText().toString());
			ContentValues valueEvening2 = getContentValueToInsert(mEdtHourEvening2.getText().toString(), mEdtMinuteEvening2.getText().toString(), mEdtContractionEvening2.getText().toString(), mEdtExpansionEvening2.getText().toString(), mEdtPulseEvening2.getText().toString());
			
			Uri uriMorning1 = null;
			Uri uriMorning2 = null;
			Uri uriEvening1 = null;
			Uri uriEvening2 = null;
			try {
				// The four slot rows are inserted in a fixed order. An exception returns before
				// the day row is built, so no day row is written for that attempt.
				uriMorning1 = getContext().getContentResolver().insert(
						BloodPressureContract.CONTENT_URI, valueMorning1);
				uriMorning2 = getContext().getContentResolver().insert(
						BloodPressureContract.CONTENT_URI, valueMorning2);
				uriEvening1 = getContext().getContentResolver().insert(
						BloodPressureContract.CONTENT_URI, valueEvening1);
				uriEvening2 = getContext().getContentResolver().insert(
						BloodPressureContract.CONTENT_URI, valueEvening2);
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			ContentValues valueDay = new ContentValues();
			// regist_day is taken from mCurrentCalendar as it stands, before the day bounds below
			// are recomputed.
			valueDay.put("regist_day", TimeStampProcessing.convertToUnixTime(mCurrentCalendar.getTimeInMillis()));
			// The four slot row ids come from the URIs returned by the inserts above.
			valueDay.put("bpv_m1_id", ContentUris.parseId(uriMorning1));
			valueDay.put("bpv_m2_id", ContentUris.parseId(uriMorning2));
			valueDay.put("bpv_n1_id", ContentUris.parseId(uriEvening1));
			valueDay.put("bpv_n2_id", ContentUris.parseId(uriEvening2));
			// sync_flg is set to 0 on every save, whether the day row is updated or inserted.
			valueDay.put("sync_flg", 0);
			valueDay.put("memo", mEdtMemo.getText().toString());
			
			// Same day range as in showCurrentData, used to find an existing day row.
			TimeStampProcessing.resetCalendarToMinDay(mCurrentCalendar);
			long startTime = TimeStampProcessing.convertToUnixTime(mCurrentCalendar.getTimeInMillis());
			TimeStampProcessing.resetCalendarToMaxDay(mCurrentCalendar);
			long endTime = TimeStampProcessing.convertToUnixTime(mCurrentCalendar.getTimeInMillis());
			
			String conditions[] = new String[2];
			conditions[0] = Long.toString(startTime);
			conditions[1] = Long.toString(endTime);


			Cursor cursor = null ;
			try {
				cursor = getContext().getContentResolver().query(
					DailyBloodPressureContract.CONTENT_URI, null,
					null, conditions, null, null);

				// An existing day row is updated in place through its _id, taken from the first
				// matching row. Otherwise a new day row is inserted.
				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					BPVDiaryLogging.debug("Cursor size = " + cursor.getCount());
					int index = cursor.getColumnIndexOrThrow("_id");
					BPVDiaryLogging.debug("index = " + index);
					int id = cursor.getInt(index);
					Uri targetUri = ContentUris.withAppendedId(DailyBloodPressureContract.CONTENT_URI, id);
					int updateCount = getActivity().getContentResolver().update(targetUri, valueDay, null, null);
					BPVDiaryLogging.debug("updated count = " + updateCount + " id update = " + id);
				} else {
					BPVDiaryLogging.debug("Cursor null");
					// If no data for the specified day.
					// insert new record
					Uri insertedDay = getContext().getContentResolver().insert(
					DailyBloodPressureContract.CONTENT_URI, valueDay);
					BPVDiaryLogging.debug("insertedDay id = " + ContentUris.parseId(insertedDay));
				}
			} catch (Exception e ){
				// A failure here is only logged; the sync and the finish steps below still run.
				BPVDiaryLogging.error("Error = " + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// Sync starts after every save that reaches this point, using the application context.
			NetworkConnectivityManager.syncDataToServer(getContext().getApplicationContext());

			// An empty form closes the screen at once; a form with data shows a completion dialog
			// first.
			if (checkStatus == NO_DATA) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else {
				// Display a dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				// The completion dialog can only be closed with its button, which dismisses it and
				// finishes the host activity.
				builder.setMessage(getString(R.string.blood_pressure_register_complete_dialog));
				builder.setPositiveButton(getString(R.string.blood_pressure_register_complete_dialog_button), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
					
				});
				// Non-cancelable, so a back press cannot leave the activity open after a save.
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();

		// Recomputes the button each time the fragment resumes, since the time of day may have
		// changed.
		resetCameraButton();
	}
	

	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
			// Recomputes the button and logs the screen view only when the fragment becomes
			// visible, not when it is hidden.
			resetCameraButton();
			AnalyticsHelper.sendScreen("bp_input");
		}
    }

	private void resetCameraButton() {
		// Uses the current clock, not the selected day. The button is disabled only in the morning
		// interval when both morning slots are complete. It is never disabled in the evening,
		// where addNewData replaces the older reading.
		if ((TimeStampProcessing.getDayInterval(System.currentTimeMillis()) == AM_CURRENT_DAY)
				&& hasInputData(mEdtHourMorning1, mEdtMinuteMorning1, mEdtContractionMorning1, mEdtExpansionMorning1, mEdtPulseMorning1)
				&& hasInputData(mEdtHourMorning2, mEdtMinuteMorning2, mEdtContractionMorning2, mEdtExpansionMorning2, mEdtPulseMorning2)) {
			mBtnReadFromCamera.setEnabled(false);
			// Dimmed to 0.6 alpha while disabled and restored to 1.0 when enabled.
			mBtnReadFromCamera.setAlpha(0.6F);
		} else {
			mBtnReadFromCamera.setEnabled(true);
			mBtnReadFromCamera.setAlpha(1.0F);
		}
	}

	private void showOCRScreenIfEnabled() {
		int currentSDK = android.os.Build.VERSION.SDK_INT;
		String osVersion = android.os.Build.VERSION.RELEASE;

		// Below Lollipop an information dialog is shown and the chain ends there.
		if (currentSDK < android.os.Build.VERSION_CODES.LOLLIPOP) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.camera_not_supported);
			builder.setCancelable(false);
			// The button adds no action beyond the dialog's default dismissal.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		} else {
			// With the permission granted the camera opens at once; otherwise the request result
			// comes back to onRequestPermissionsResult.
			if (hasCameraPermission()) {
				showOCRShotScreen();
			} else {
				requestCameraPermission();
			}
		}
	}

    private boolean hasCameraPermission() {
		// Checks against the activity, so the fragment must be attached when this runs.
		return (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED);
	}

	private void requestCameraPermission() {
		// Requested through the fragment, so the result is delivered to this fragment's
		// onRequestPermissionsResult.
		requestPermissions(new String[] {
				Manifest.permission.CAMERA
		}, REQUEST_CODE_CAMERA_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Re-checks the actual permission state rather than reading grantResults. When it is still
		// missing, a dialog explains why the camera needs it, and the button only closes the
		// dialog.
		if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
			if (hasCameraPermission()) {
				showOCRShotScreen();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.camera_permission_need_if_need_to_shot);
				builder.setCancelable(false);
				builder.setPositiveButton("了解", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();
			}
		}
	}

	private void showOCRShotScreen() {
		// The camera screen's result comes back under CAMERA_REQUEST_REQUEST_CODE and opens the
		// confirmation dialog.
		Intent i = new Intent(getContext(), CameraActivity.class);
		startActivityForResult(i, CAMERA_REQUEST_REQUEST_CODE);
	}

	/**
	 * Implemented by the host activity, which receives the extras of a camera reading once the
	 * user confirms it in the dialog.
	 */
	public interface BloodPressureRegisterInterface {
		void onCameraResultReturn(Bundle bundle);
	}
}
