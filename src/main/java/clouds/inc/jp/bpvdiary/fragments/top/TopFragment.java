/*
 * Runs the app's top screen. Once the layout is inflated, it wires four buttons to one click
 * handler. Each time the screen is resumed or unhidden, it refreshes the prize banner, the
 * selected-device label and whether the sync button is enabled. The sync button picks a Bluetooth
 * measurement activity from the saved device name and starts it for a result. A successful result
 * opens a registration dialog that cannot be cancelled, and that dialog's result comes back
 * through onActivityResult and opens the blood pressure screen. Views are looked up in
 * onViewCreated, so every refresh method depends on that having run first.
 */
package clouds.inc.jp.bpvdiary.fragments.top;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.activities.AandDBPMBLEActivity;
import clouds.inc.jp.bpvdiary.activities.BloodPressureActivity;
import clouds.inc.jp.bpvdiary.activities.MedicineActivity;
import clouds.inc.jp.bpvdiary.activities.IxdadexBPMBLEActivity;
import clouds.inc.jp.bpvdiary.activities.SelectLinkDeviceActivity;
import clouds.inc.jp.bpvdiary.activities.TopFirstTimeActivity;
import clouds.inc.jp.bpvdiary.db.contracts.DailyBloodPressureContract;
import clouds.inc.jp.bpvdiary.fragments.BaseFragment;
import clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels.BloodPressureRegisterFragment;
import clouds.inc.jp.bpvdiary.fragments.dialogs.BloodPressureRegistrationDialogFragment;
import clouds.inc.jp.bpvdiary.models.UserInfo;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.DataValidationHelper;
import clouds.inc.jp.bpvdiary.utilities.GeneralManager;
import clouds.inc.jp.bpvdiary.utilities.LinkDeviceManager;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;
import clouds.inc.jp.bpvdiary.utilities.UserInfoManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

/**
 * The fragment is its own click listener, so onClick tells the four buttons apart by view id.
 */
public class TopFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = TopFragment.class.getSimpleName();
    /**
     * Request code for the Bluetooth blood pressure measurement activity
     */
    private static final int REQUEST_CODE_BLUE_TOOTH = 1 << 12;

    /**
     * Request code for selecting a link device
     */
    private static final int REQUEST_CODE_SELECT_LINK_DEVICE = REQUEST_CODE_BLUE_TOOTH + 1;

    /**
     * Prize's code none
     */
    public static final int PRIZE_NONE = 0;
    /**
     * Prize's code fair
     */
    public static final int PRIZE_FAIR = 1;
    /**
     * Prize's code good
     */
    public static final int PRIZE_GOOD = 2;
    /**
     * Prize's code excellent
     */
    public static final int PRIZE_EXCELLENT = 3;


    private View mBaseLayout;
    private ImageView mBanner;
    private ImageView mBtnMedicine;
    private ImageView mBtnBloodPressure;
    private Button mBtnAddDevice;
    private TextView mTvSelectedLinkDevice;
    private ImageView mBtnSync;

    private LinearLayout mExcellentViews;
    private TextView mExcellentText;

    private PopupWindow mPopupWindow;

    /**
     * Holds the registration dialog shown most recently; it is replaced each time a Bluetooth
     * measurement returns successfully.
     */
    private BloodPressureRegistrationDialogFragment mRegistrationDialogFragment;

    public TopFragment() {
    }

    public static TopFragment newInstance() {
        return new TopFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view two parents.
        mBaseLayout = inflater.inflate(R.layout.fragment_top, container, false);
        return mBaseLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBanner = (ImageView) view.findViewById(R.id.img_banner);
        mBtnBloodPressure = (ImageView) view.findViewById(R.id.btn_blood_pressure);
        mTvSelectedLinkDevice = (TextView) view.findViewById(R.id.tv_selected_link_device);
        mBtnMedicine = (ImageView) view.findViewById(R.id.btn_medicine);
        mBtnAddDevice = (Button) view.findViewById(R.id.btn_add_device);
        mBtnSync = (ImageView) view.findViewById(R.id.btn_sync);
        mExcellentViews = (LinearLayout) view.findViewById(R.id.home_excellent_views);
        mExcellentText = (TextView) view.findViewById(R.id.home_excellent_text);

        // Only these four views get the listener, so onClick only sees their ids; the banner and
        // the device label do not respond to taps.
        mBtnBloodPressure.setOnClickListener(this);
        mBtnMedicine.setOnClickListener(this);
        mBtnAddDevice.setOnClickListener(this);
        mBtnSync.setOnClickListener(this);

        // The flag is set before the first-time activity is started, so that launch depends only
        // on what isTopFirstTime reports on later visits, not on whether the started activity
        // finishes.
        if (GeneralManager.isTopFirstTime(getContext())) {
            GeneralManager.flagTopFirstTime(getContext());
            Intent topFirstTimeActivity = new Intent(getContext(), TopFirstTimeActivity.class);
            getContext().startActivity(topFirstTimeActivity);
        }
    }

    /**
     * Enables the sync button unless today's record already holds two complete measurements. This
     * check only runs in the morning interval of the current day; at any other time, or if the
     * query fails, the button stays enabled.
     */
    private void setUpViews() {
        boolean canSync;
        // Outside AM_CURRENT_DAY the whole query is skipped and sync is always allowed.
        if (TimeStampProcessing.getDayInterval(System.currentTimeMillis()) == TimeStampProcessing.DAY_INTERVAL.AM_CURRENT_DAY) {
            TimeStampProcessing.resetCalendarToMinDay(mCurrentCalendar);
            // from and to are both read from mCurrentCalendar, each after a reset call on it, so
            // the calendar ends at the day's maximum after this method runs.
            long from = TimeStampProcessing.convertToUnixTime(mCurrentCalendar.getTimeInMillis());
            TimeStampProcessing.resetCalendarToMaxDay(mCurrentCalendar);
            long to = TimeStampProcessing.convertToUnixTime(mCurrentCalendar.getTimeInMillis());

            // The day bounds are passed as selection arguments with no selection string, so how
            // they filter the rows is left to the content provider behind CONTENT_URI.
            String[] requestTimestamp = new String[]{Long.toString(from), Long.toString(to)};

            Cursor cursor = null;
            try {
                // A null cursor or an empty result leaves needToSyncData true, so a day with no
                // record keeps sync enabled.
                cursor = getContext().getContentResolver().query(
                        DailyBloodPressureContract.CONTENT_URI, null, null, requestTimestamp, null, null);
                boolean needToSyncData = true;
                if (cursor != null && cursor.getCount() != 0) {
                    // Only the first row is read; any further rows for the same range are ignored.
                    cursor.moveToFirst();

                    int recordTimeM1Index = cursor.getColumnIndex("regist_date_m1");
                    int expansionM1Index = cursor.getColumnIndex("lbp_m1");
                    int contractionM1Index = cursor.getColumnIndex("hbp_m1");
                    int pulseM1Index = cursor.getColumnIndex("pulse_m1");

                    int recordTimeM2Index = cursor.getColumnIndex("regist_date_m2");
                    int expansionM2Index = cursor.getColumnIndex("lbp_m2");
                    int contractionM2Index = cursor.getColumnIndex("hbp_m2");
                    int pulseM2Index = cursor.getColumnIndex("pulse_m2");

                    long m1TakenTime = cursor.getLong(recordTimeM1Index);
                    int m1CON = cursor.getInt(contractionM1Index);
                    int m1EXP = cursor.getInt(expansionM1Index);
                    int m1Pulse = cursor.getInt(pulseM1Index);

                    long m2TakenTime = cursor.getLong(recordTimeM2Index);
                    int m2CON = cursor.getInt(contractionM2Index);
                    int m2EXP = cursor.getInt(expansionM2Index);
                    int m2Pulse = cursor.getInt(pulseM2Index);

                    // A measurement counts only if its time, both pressures and pulse are all
                    // positive. For example, if m1 is complete but m2 has pulse 0,
                    // isMeasurementTwo is false, needToSyncData becomes true and the button stays
                    // enabled.
                    boolean isMeasureOne = m1TakenTime > 0 && m1CON > 0 && m1EXP > 0 && m1Pulse > 0;
                    boolean isMeasurementTwo = m2TakenTime > 0 && m2CON > 0 && m2EXP > 0 && m2Pulse > 0;

                    needToSyncData = !(isMeasureOne && isMeasurementTwo);
                }
                canSync = needToSyncData;
            } catch (Exception exception) {
                BPVDiaryLogging.error("Error = " + exception.getMessage());
                canSync = true;
            } finally {
                // The cursor is closed in finally, so it is released on both the normal path and
                // the exception path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            canSync = true;
        }

        if (canSync) {
            mBtnSync.setEnabled(true);
            mBtnSync.setAlpha(1.0F);
        } else {
            mBtnSync.setEnabled(false);
            // The disabled state is also shown visually by dimming the button to 60% opacity,
            // because setEnabled alone does not change how an ImageView looks.
            mBtnSync.setAlpha(0.6F);
        }
    }

    private void createPopUp() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View contentView = layoutInflater.inflate(R.layout.view_pop_up_no_internet, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindow.setElevation(10);
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources().getDisplayMetrics());
        mPopupWindow.setWidth(width - dp);
    }

    private void showPopUp() {
        try {
            BPVDiaryLogging.debug("TopFragment.showPopUp");
            if (mPopupWindow == null) {
                return;
            }

            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
            int actionBarHeight = (int) (getResources().getDimensionPixelSize(typedValue.resourceId) * 1.2);
            mBaseLayout.post(new Runnable() {
                @Override
                public void run() {
                    mPopupWindow.showAtLocation(mBaseLayout, Gravity.TOP, 0, actionBarHeight);
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void dismissPopup() {
        try {
            BPVDiaryLogging.debug("TopFragment.dismissPopup");
            if (mPopupWindow == null) {
                return;
            }

            mPopupWindow.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three refreshes run on each resume, so changes made in activities started from this
        // screen appear when the user comes back.
        setUpBanner();
        setUpSelectedLinkDevice();
        setUpViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again through a hide/show transaction does not get onResume, so the
        // same refresh is repeated here whenever the fragment becomes visible.
        if (!hidden) {
            setUpBanner();
            setUpSelectedLinkDevice();
            setUpViews();
        }
    }

    /**
     * Resets the banner before choosing a new one: the plain banner is made visible and the
     * excellent views are hidden, so the result does not depend on the previous call.
     */
    private void setUpBanner() {
        UserInfo userInfo = UserInfoManager.getLocalUserInfo(getContext());
        //set init banner
        mBanner.setVisibility(View.VISIBLE);
        setupExcellentBanner(false);

        int prize = userInfo.getRecordingDaysPrize();

        // NONE (0) and FAIR (1) share the fair banner, GOOD (2) uses the good banner, and
        // EXCELLENT (3) swaps in the excellent views. Any other value matches no case and keeps
        // the visible banner with whatever image it last had.
        switch (prize) {
            case PRIZE_NONE:
            case PRIZE_FAIR: {
                mBanner.setImageResource(R.drawable.banner_fair);
                break;
            }
            case PRIZE_GOOD: {
                mBanner.setImageResource(R.drawable.banner_good);
                break;
            }
            case PRIZE_EXCELLENT: {
                // INVISIBLE rather than GONE keeps the banner's space in the layout, presumably
                // where the excellent views appear instead.
                mBanner.setVisibility(View.INVISIBLE);
                setupExcellentBanner(true);
                break;
            }
        }
    }

    /**
     * Loads the user info again so the excellent text uses the current recording-day count in the
     * home_excellent_text_base format. Hiding only changes visibility, so the old text stays until
     * the next call with true.
     */
    private void setupExcellentBanner(Boolean show) {
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        if (show) {
            UserInfo userInfo = UserInfoManager.getLocalUserInfo(getContext());
            mExcellentText.setText(getString(R.string.home_excellent_text_base, userInfo.getRecordingDays()));
        }
        mExcellentViews.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_blood_pressure: {
                AnalyticsHelper.sendEvent("blood_pressure");
                Intent bloodPressureActivity = new Intent(getActivity(), BloodPressureActivity.class);
                startActivity(bloodPressureActivity);
                break;
            }
            case R.id.btn_medicine: {
                // With no connection, an error dialog is shown and the medicine screen is not
                // opened; the analytics event is also skipped, because it is sent only after this
                // check.
                boolean isInternetConnected = NetworkConnectivityManager.isConnectedToInternet(getContext());
                if (!isInternetConnected) {
                    String message = getString(R.string.top_screen_no_internet_popup);
                    DataValidationHelper.showErrorDialog(message, getContext());
                    break;
                }
                AnalyticsHelper.sendEvent("medicine");
                Intent medicineActivity = new Intent(getActivity(), MedicineActivity.class);
                startActivity(medicineActivity);
                break;
            }
            case R.id.btn_add_device: {
                AnalyticsHelper.sendEvent("add_sphygmomanometer");
                Intent selectLinkDevice = new Intent(getActivity(), SelectLinkDeviceActivity.class);
                // The result code is not checked for this request; onActivityResult refreshes the
                // device label whenever this activity returns.
                startActivityForResult(selectLinkDevice, REQUEST_CODE_SELECT_LINK_DEVICE);
                break;
            }
            case R.id.btn_sync: {
                // Checks run in a fixed order: Bluetooth must be on, then a device must be saved,
                // then its name must match a supported model. The first check that fails stops the
                // flow with a dialog or a toast.
                boolean isBluetoothEnabled = NetworkConnectivityManager.isBluetoothEnabled(getContext());
                if (!isBluetoothEnabled) {
                    createBluetoothConfirmationDialog();
                    break;
                } else {
                    String selectedLinkDevice = LinkDeviceManager.getSelectedDevice(getContext());
                    // TextUtils.isEmpty covers both a null and an empty saved device name.
                    if (TextUtils.isEmpty(selectedLinkDevice)) {
                        Toast.makeText(getContext(), R.string.tutorial_screen_not_selected_device, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The model is matched by substring, and the Ixdadex check runs first, so a name
                    // containing both models opens the Ixdadex activity.
                    boolean containsIXDADEX = selectedLinkDevice.contains("HEM-9200T");
                    boolean containsAnD = selectedLinkDevice.contains("UA-651BLE");
                    Intent intent;
                    if (containsIXDADEX) {
                        AnalyticsHelper.sendEvent("call_9200t");
                        intent = new Intent(getActivity(), IxdadexBPMBLEActivity.class);
                    } else {
                        if (containsAnD) {
                            AnalyticsHelper.sendEvent("call_ua651");
                            intent = new Intent(getActivity(), AandDBPMBLEActivity.class);
                        } else {
                            Toast.makeText(getContext(), R.string.tutorial_screen_unsupported_device, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Started with REQUEST_CODE_BLUE_TOOTH (1 << 12, which is 4096) so its result
                    // is routed to the registration dialog in onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_BLUE_TOOTH);
                }
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_BLUE_TOOTH:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {

                        Bundle dataResult = data.getExtras();
                        String contraction = dataResult.getString("result_contraction");
                        String expansion = dataResult.getString("result_expansion");
                        String pulse = dataResult.getString("result_pulse");
                        // If the measuring activity leaves out the taken time, it falls back to 0
                        // and is logged as that timestamp.
                        long time = dataResult.getLong("result_taken_time", 0);

                        BPVDiaryLogging.debug("contraction = " + contraction + " expansion = " + expansion + " pulse = " + pulse +
                                " time = " + TimeStampProcessing.convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.FULL_TIME_STAMP_FORMAT, time));

                        // The dialog gets the whole extras bundle, not just the three strings and
                        // the time that are logged above.
                        mRegistrationDialogFragment = BloodPressureRegistrationDialogFragment.newInstance(data.getExtras());

                        // The dialog cannot be dismissed by back or outside touch; it reports
                        // through the target fragment with DATA_REGISTRATION_DIALOG_REQUEST_CODE.
                        mRegistrationDialogFragment.setCancelable(false);
                        mRegistrationDialogFragment.setTargetFragment(this, BloodPressureRegisterFragment.DATA_REGISTRATION_DIALOG_REQUEST_CODE);
                        // The dialog is shown through the activity's support fragment manager;
                        // because the target fragment was set above, its result still comes back
                        // to this method.
                        mRegistrationDialogFragment.show(getActivity().getSupportFragmentManager(), "BloodPressureRegistrationDialogFragment");
                        AnalyticsHelper.sendScreen("sync_bp_confirm");
                    }
                }
                break;

            // result of the blood pressure registration dialog
            case BloodPressureRegisterFragment.DATA_REGISTRATION_DIALOG_REQUEST_CODE:
                // Reached when the registration dialog sends its result to this fragment as the
                // target; a confirmed result opens the blood pressure screen.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Intent bloodPressureActivity = new Intent(getActivity(), BloodPressureActivity.class);
                        // putExtras with an Intent copies that Intent's extras, so the blood
                        // pressure activity gets everything the dialog returned.
                        bloodPressureActivity.putExtras(data);
                        startActivity(bloodPressureActivity);
                    }
                }
                break;
            case REQUEST_CODE_SELECT_LINK_DEVICE:
                // Runs for any result code, including cancel, so the label always matches the
                // saved device after selection returns.
                setUpSelectedLinkDevice();
                break;

        }
    }

    /**
     * A missing device name hides the label with GONE, so it takes no space; a saved name is shown
     * as it is stored.
     */
    private void setUpSelectedLinkDevice() {
        String selectedLinkDevice = LinkDeviceManager.getSelectedDevice(getContext());
        if (TextUtils.isEmpty(selectedLinkDevice)) {
            mTvSelectedLinkDevice.setVisibility(View.GONE);
        } else {
            mTvSelectedLinkDevice.setText(selectedLinkDevice);
            mTvSelectedLinkDevice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a two-button prompt for when Bluetooth is off. The button labelled for settings sits
     * in the negative slot and opens the system Bluetooth settings; the button labelled cancel
     * sits in the positive slot and only dismisses.
     */
    private void createBluetoothConfirmationDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setMessage(getString(R.string.top_screen_no_bluetooth_dialog_before));
        alertBuilder.setNegativeButton(
                getString(R.string.top_screen_no_bluetooth_dialog_button_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intentOpenBluetoothSettings = new Intent();
                        intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        // The settings activity is started before the dialog is dismissed; when
                        // the user returns, the sync button has to be pressed again for the
                        // Bluetooth check to run.
                        startActivity(intentOpenBluetoothSettings);
                        dialogInterface.dismiss();
                    }
                });

        alertBuilder.setPositiveButton(
                getString(R.string.top_screen_no_bluetooth_dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog ad = alertBuilder.create();
        ad.show();
    }
}
