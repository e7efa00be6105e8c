/*
 * Runs blood pressure diary syncing in the background as an IntentService, in one of two
 * directions chosen by the SERVICE_TYPE extra. Fetching asks the server for one calendar month of
 * vitals, unless the local lookup for that month returns rows, in which case it hands over to the
 * push path through NetworkConnectivityManager. Fetched JSON is merged into the daily and blood
 * pressure tables by an AsyncTask, which then broadcasts completion and starts a push. Pushing
 * reads every unsynced day row, turns each into a VitalBody with up to four readings (two morning,
 * two night slots) and posts each day separately; the create response marks the matching day as
 * synced. Both paths stop when isTokenExpired says so, and log the user out when
 * checkResposeCodeForTokenExpired accepts a response code.
 */
package clouds.inc.jp.bpvdiary.networks;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import clouds.inc.jp.bpvdiary.db.contracts.BloodPressureContract;
import clouds.inc.jp.bpvdiary.db.contracts.DailyBloodPressureContract;
import clouds.inc.jp.bpvdiary.models.BloodPressure;
import clouds.inc.jp.bpvdiary.models.ErrorResponse;
import clouds.inc.jp.bpvdiary.models.RecordData;
import clouds.inc.jp.bpvdiary.models.VitalBody;
import clouds.inc.jp.bpvdiary.models.VitalResponse;
import clouds.inc.jp.bpvdiary.utilities.HTTPUtilities;
import clouds.inc.jp.bpvdiary.utilities.LoginInfoManager;
import clouds.inc.jp.bpvdiary.utilities.NetworkConnectivityManager;
import clouds.inc.jp.bpvdiary.utilities.SyncToServerFinishReceiver;
import clouds.inc.jp.bpvdiary.utilities.SyncUnauthorizedResponseReceiver;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;
import clouds.inc.jp.bpvdiary.utilities.UserInfoManager;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each intent is handled on the IntentService worker thread, but the HTTP calls it starts are
 * asynchronous, so onHandleIntent returns before their listeners and the parsing tasks run.
 */
public class DataSyncService extends IntentService {
    public static final String TAG = "DataSyncService";

    /**
     * Extra keys: search_time carries the millisecond time whose month is fetched, the broadcast
     * action and its boolean extra announce a finished fetch, and service_type selects the
     * direction.
     */
    public static final String INTENT_EXTRA_SEARCH_TIME_IDENTIFIER = "search_time";
    public static final String SYNC_FROM_SERVER_BROADCAST = "sync_from_server_broadcast";
    public static final String INTENT_EXTRA_SYNC_FROM_SERVER_COMPLETE = "sync_from_server_complete";
    public static final String SERVICE_TYPE = "service_type";

    /**
     * Values for the service_type extra; a missing extra reads as 0 and is handled like
     * SYNC_FROM_SERVER.
     */
    public static final int SYNC_FROM_SERVER = 300;
    public static final int SYNC_TO_SERVER = 301;

    /**
     * Class and index pairs name the four reading slots of a day: class 1 with index 1 or 2 maps
     * to the m1 and m2 columns, class 2 with index 1 or 2 to n1 and n2.
     */
    public static final String BLOOD_PRESSURE_CLASS_MORNING = "1";
    public static final String BLOOD_PRESSURE_CLASS_EVENING = "2";
    public static final int BLOOD_PRESSURE_INDEX_1 = 1;
    public static final int BLOOD_PRESSURE_INDEX_2 = 2;

    /**
     * Result codes returned from the parsing tasks' doInBackground and checked in their
     * onPostExecute; SUCCESS and FAILED belong to the fetch task, the 2xx codes to the push task.
     */
    public static final int SUCCESS = 100;
    public static final int FAILED = 101;
    public static final int NO_DATA_TO_PUSH_TO_SERVER = 200;
    public static final int PUSH_TO_SERVER_SUCCESS = 201;
    public static final int PUSH_TO_SERVER_FAILED = 202;

    public DataSyncService() {
        // IntentService uses the name passed up here for its worker thread.
        super(DataSyncService.class.getName());
    }

    /**
     * A null intent does nothing. Any service type other than SYNC_TO_SERVER, including an absent
     * one, fetches; a search time of 0 or an absent one makes retrieveServerData use the current
     * month.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        long searchTimeIdentifier = 0;
        int serviceType = 0;
        if (null != intent) {
            serviceType = intent.getIntExtra(SERVICE_TYPE, 0);
            if (serviceType != SYNC_TO_SERVER) {
                searchTimeIdentifier = intent.getLongExtra(INTENT_EXTRA_SEARCH_TIME_IDENTIFIER, 0);
                retrieveServerData(searchTimeIdentifier);
            } else
                pushDataToServer();
        }
    }

    /**
     * Builds the first and last day of the month containing timeArg, both as timestamps for a
     * local lookup and as a "/first/last" path suffix for the search URL. When the token is
     * expired it returns without any broadcast. Worked example: a time in a 30-day month sets
     * DAY_OF_MONTH to 1 and, after the min-day reset, reads the from value; it then sets
     * DAY_OF_MONTH to 30 and, after the max-day reset, reads the to value.
     */
    private void retrieveServerData(long timeArg) {
          /* check if the token is still valid then only perform the task */
        if (LoginInfoManager.isTokenExpired(this) == true) return;

        // Both bounds are in the form convertToUnixTime produces, the same form insertToDB stores
        // in regist_day; convertToNormalTime turns them back into milliseconds for logging.
        long fromTimeStamp;
        long toTimeStamp;
        // Calendar.getInstance uses the device's default time zone, so the month bounds follow
        // local time.
        Calendar calendar = Calendar.getInstance();
        if (timeArg > 0)
            calendar.setTimeInMillis(timeArg);
        // The range is built in this order: slash, first day, slash, last day, each formatted with
        // PATIENT_VITAL_RECORDED_DATE_FORMAT.
        StringBuilder range = new StringBuilder();

        range.append("/");
        /* set calendar to lowest day */
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        // The day of month is set before the reset so the from value lies on the month's first
        // day; reusing the same calendar afterwards keeps year and month unchanged for the to
        // value.
        TimeStampProcessing.resetCalendarToMinDay(calendar);
        fromTimeStamp = TimeStampProcessing.convertToUnixTime(calendar.getTimeInMillis());
        range.append(TimeStampProcessing.convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.PATIENT_VITAL_RECORDED_DATE_FORMAT, calendar.getTimeInMillis()));
        range.append("/");
        /* set calendar to biggest day */
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        TimeStampProcessing.resetCalendarToMaxDay(calendar);
        toTimeStamp = TimeStampProcessing.convertToUnixTime(calendar.getTimeInMillis());
        range.append(TimeStampProcessing.convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.PATIENT_VITAL_RECORDED_DATE_FORMAT, calendar.getTimeInMillis()));

        // The month bounds are passed only as selection arguments with a null selection, so which
        // rows come back depends on how the provider behind DailyBloodPressureContract.CONTENT_URI
        // uses them.
        String[] dateArgs = new String[]{Long.toString(fromTimeStamp), Long.toString(toTimeStamp)};
        Cursor c = null;
        try {
            c = getContentResolver().query(DailyBloodPressureContract.CONTENT_URI, null, null, dateArgs, null, null);
            /* local data exists for this month, push it instead of fetching */
            if (null != c && c.getCount() > 0) {
                BPVDiaryLogging.debug(TAG + ".retrieveServerData there is data from "
                        + TimeStampProcessing.convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.FULL_TIME_STAMP_FORMAT, TimeStampProcessing.convertToNormalTime(fromTimeStamp))
                        + " to "
                        + TimeStampProcessing.convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.FULL_TIME_STAMP_FORMAT, TimeStampProcessing.convertToNormalTime(toTimeStamp))
                );
                // Any returned row counts, whatever its sync_flg, so for such a month this call
                // starts the push path and merges nothing from the server.
                NetworkConnectivityManager.syncDataToServer(this);
                return;
            }
        } catch (Exception e) {
            // A failed query is only printed; control falls through to the server fetch as if the
            // lookup had returned nothing.
            e.printStackTrace();
        } finally {
            // The finally block also runs on the early return above, so the cursor is closed on
            // every path.
            if (null != c) c.close();
        }

        BPVDiaryLogging.debug("retrieveServerData range = " + range.toString());
        // A GET of the search endpoint plus the month range, with the token as an access_token
        // query parameter and response caching turned off.
        AndroidNetworking.get(HTTPUtilities.instace(getApplicationContext()).PATIENT_VITAL_SEARCH + range.toString() + "?access_token=" + LoginInfoManager.getsToken())
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .setPriority(Priority.LOW)
                .doNotCacheResponse()
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        // Three outcomes: an expiry code ends the session, a successful response
                        // goes to ParseSearchPatientVitalResponse and any other to
                        // ParsePatientVitalErrorResponse; each task reads and consumes the body
                        // itself.
                        BPVDiaryLogging.debug(TAG + ".retrieveServerData.onResponse response = " + response.code());
                        /* check if the token is expired or not */
                        if (true == LoginInfoManager.checkResposeCodeForTokenExpired(response.code())) {
                                    /* notify the user that the token is expired. */
                            LoginInfoManager.logOut(getApplicationContext());
                            SyncUnauthorizedResponseReceiver.sendBroadcast(getApplicationContext());
                            // The body is not read on this path, so the response is closed here to
                            // release it.
                            response.close();
                            return;
                        }

                        if (response.isSuccessful()) {
                            try {
                                // The task owns the response from here and reads its body in
                                // doInBackground; an AsyncTask instance runs only once, so a new
                                // one is created per response.
                                ParseSearchPatientVitalResponse parseSearchPatientVitalResponse = new ParseSearchPatientVitalResponse();
                                parseSearchPatientVitalResponse.execute(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ParsePatientVitalErrorResponse parsePatientVitalErrorResponse = new ParsePatientVitalErrorResponse();
                                parsePatientVitalErrorResponse.execute(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Unlike the push path, the fetch path sends no broadcast on a transport
                        // error; it only logs the details.
                        BPVDiaryLogging.debug(TAG + ".retrieveServerData.onError errorCode = " + error.getErrorCode());
                        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + error.getErrorDetail());
                        BPVDiaryLogging.debug(TAG + ".onError localizedMessage = " + error.getLocalizedMessage());
                        BPVDiaryLogging.debug(TAG + ".onError errorBody = " + error.getErrorBody());
                        BPVDiaryLogging.debug(TAG + ".onError response = " + error.getResponse());
                    }
                });
    }


    /**
     * Reads the day rows with sync_flg 0 in ascending regist_day order and posts each day that
     * yields at least one valid reading as its own request through executePushDataToServer. With
     * no such rows it sends the finish broadcast at once; otherwise each posted day leads to at
     * least one finish broadcast from executePushDataToServer or its callbacks.
     */
    private void pushDataToServer() {
        VitalBody vitalBody;
        RecordData recordData;

        String unsyncedArg[] = new String[]{"0"};
        Cursor cursor = null;
        try {

            // Only rows with sync_flg 0 are read; updateDB sets the flag to 1 once the server
            // accepts a day, which keeps that day out of later pushes.
            cursor = getContentResolver().query(DailyBloodPressureContract.CONTENT_URI, null, "sync_flg" + " =? ", unsyncedArg, "regist_day" + " ASC");
            // The whole cursor is dumped to the debug log before iteration; moveToFirst below sets
            // the starting row explicitly.
            BPVDiaryLogging.debug("pushDataToServer cursor = " + DatabaseUtils.dumpCursorToString(cursor));
            if (null == cursor || cursor.getCount() == 0) {
                SyncToServerFinishReceiver.sendBroadcast(this);
                return;
            }

            cursor.moveToFirst();

            // Column indexes are looked up once, outside the loop; each slot (m1, m2, n1, n2) has
            // an id column plus time, hbp, lbp and pulse columns, and the day has one memo column.
            final int registrationDayColumnIndex = cursor.getColumnIndex("regist_day");
            final int bloodPressureMorningId1ColumnIndex = cursor.getColumnIndex("bpv_m1_id");
            final int registrationTimeMorning1ColumnIndex = cursor.getColumnIndex("regist_date_m1");
            final int bloodPressureHBPMorning1ColumnIndex = cursor.getColumnIndex("hbp_m1");
            final int bloodPressureLBPMorning1ColumnIndex = cursor.getColumnIndex("lbp_m1");
            final int bloodPressurePulseMorning1ColumnIndex = cursor.getColumnIndex("pulse_m1");

            final int bloodPressureMorningId2ColumnIndex = cursor.getColumnIndex("bpv_m2_id");
            final int registrationTimeMorning2ColumnIndex = cursor.getColumnIndex("regist_date_m2");
            final int bloodPressureHBPMorning2ColumnIndex = cursor.getColumnIndex("hbp_m2");
            final int bloodPressureLBPMorning2ColumnIndex = cursor.getColumnIndex("lbp_m2");
            final int bloodPressurePulseMorning2ColumnIndex = cursor.getColumnIndex("pulse_m2");

            final int bloodPressureNightId1ColumnIndex = cursor.getColumnIndex("bpv_n1_id");
            final int registrationTimeNight1ColumnIndex = cursor.getColumnIndex("regist_date_n1");
            final int bloodPressureHBPNight1ColumnIndex = cursor.getColumnIndex("hbp_n1");
            final int bloodPressureLBPNight1ColumnIndex = cursor.getColumnIndex("lbp_n1");
            final int bloodPressurePulseNight1ColumnIndex = cursor.getColumnIndex("pulse_n1");

            final int bloodPressureNightId2ColumnIndex = cursor.getColumnIndex("bpv_n2_id");
            final int registrationTimeNight2ColumnIndex = cursor.getColumnIndex("regist_date_n2");
            final int bloodPressureHBPNight2ColumnIndex = cursor.getColumnIndex("hbp_n2");
            final int bloodPressureLBPNight2ColumnIndex = cursor.getColumnIndex("lbp_n2");
            final int bloodPressurePulseNight2ColumnIndex = cursor.getColumnIndex("pulse_n2");
            final int bloodPressureMemoColumnIndex = cursor.getColumnIndex("memo");


            // Each pass builds a fresh VitalBody and RecordData so nothing carries over from the
            // previous day.
            do {
                vitalBody = new VitalBody();
                // regist_day holds the convertToUnixTime form, so it is turned back with
                // convertToNormalTime before being formatted as the record date.
                final long registrationTimestamp = cursor.getLong(registrationDayColumnIndex);
                final String timeStampString = TimeStampProcessing.convertTimeStampToString(TimeStampProcessing.STAMP_FORMAT.PATIENT_VITAL_RECORDED_DATE_FORMAT, TimeStampProcessing.convertToNormalTime(registrationTimestamp));
                // Inside a do-while, continue jumps to the moveToNext condition, so a day whose
                // date formats to an empty string is skipped and the loop still advances.
                if (TextUtils.isEmpty(timeStampString))
                    continue;
                // A slot id above 0 means the day has a linked reading in that slot; a slot id of
                // 0 leaves that slot out of the request.
                final int bloodPressureMorning1Id = cursor.getInt(bloodPressureMorningId1ColumnIndex);
                final int bloodPressureMorning2Id = cursor.getInt(bloodPressureMorningId2ColumnIndex);
                final int bloodPressureNight1Id = cursor.getInt(bloodPressureNightId1ColumnIndex);
                final int bloodPressureNight2Id = cursor.getInt(bloodPressureNightId2ColumnIndex);

                recordData = new RecordData();

                /* morning 1 */
                if (bloodPressureMorning1Id > 0) {
                    // Each slot becomes one BloodPressure tagged with its class and index, so the
                    // server data can later be mapped back to the same slot; for example the night
                    // 2 slot is sent as class "2", index 2.
                    BloodPressure bloodPressure = new BloodPressure();
                    bloodPressure.setBloodPressureClass(BLOOD_PRESSURE_CLASS_MORNING);
                    bloodPressure.setBloodPressureIndex(BLOOD_PRESSURE_INDEX_1);
                    String bloodPressureTime = cursor.getString(registrationTimeMorning1ColumnIndex);
                    // The time is set only when the stored string is non-empty; otherwise the
                    // field keeps the value BloodPressure starts with.
                    if (TextUtils.isEmpty(bloodPressureTime) == false)
                    {
                        bloodPressure.setBloodPressureTime(bloodPressureTime);
                    }
                    // lbp feeds the diastolic value and hbp the systolic value; insertToDB uses
                    // the same pairing when it writes server data back.
                    bloodPressure.setBloodPressureDiastolic(cursor.getInt(bloodPressureLBPMorning1ColumnIndex));
                    bloodPressure.setBloodPressureSystolic(cursor.getInt(bloodPressureHBPMorning1ColumnIndex));
                    bloodPressure.setPulse(cursor.getInt(bloodPressurePulseMorning1ColumnIndex));
                    // A reading that fails areValidParametersAllEntered is dropped, while the
                    // other slots of the day are still sent.
                    if (bloodPressure.areValidParametersAllEntered())
                        recordData.getBloodPressures().add(bloodPressure);
                }

                /* morning 2 */
                if (bloodPressureMorning2Id > 0) {
                    // Morning 2, night 1 and night 2 repeat the morning 1 steps with their own
                    // columns, class and index.
                    BloodPressure bloodPressure = new BloodPressure();
                    bloodPressure.setBloodPressureClass(BLOOD_PRESSURE_CLASS_MORNING);
                    bloodPressure.setBloodPressureIndex(BLOOD_PRESSURE_INDEX_2);
                    String bloodPressureTime = cursor.getString(registrationTimeMorning2ColumnIndex);
                    if (TextUtils.isEmpty(bloodPressureTime) == false)
                        bloodPressure.setBloodPressureTime(bloodPressureTime);
                    bloodPressure.setBloodPressureDiastolic(cursor.getInt(bloodPressureLBPMorning2ColumnIndex));
                    bloodPressure.setBloodPressureSystolic(cursor.getInt(bloodPressureHBPMorning2ColumnIndex));
                    bloodPressure.setPulse(cursor.getInt(bloodPressurePulseMorning2ColumnIndex));
                    if (bloodPressure.areValidParametersAllEntered()) {
                        recordData.getBloodPressures().add(bloodPressure);
                    }
                }

                /* night 1*/
                if (bloodPressureNight1Id > 0) {
                    BloodPressure bloodPressure = new BloodPressure();
                    bloodPressure.setBloodPressureClass(BLOOD_PRESSURE_CLASS_EVENING);
                    bloodPressure.setBloodPressureIndex(BLOOD_PRESSURE_INDEX_1);
                    String bloodPressureTime = cursor.getString(registrationTimeNight1ColumnIndex);
                    if (TextUtils.isEmpty(bloodPressureTime) == false)
                        bloodPressure.setBloodPressureTime(bloodPressureTime);
                    bloodPressure.setBloodPressureDiastolic(cursor.getInt(bloodPressureLBPNight1ColumnIndex));
                    bloodPressure.setBloodPressureSystolic(cursor.getInt(bloodPressureHBPNight1ColumnIndex));
                    bloodPressure.setPulse(cursor.getInt(bloodPressurePulseNight1ColumnIndex));
                    if (bloodPressure.areValidParametersAllEntered()) {
                        recordData.getBloodPressures().add(bloodPressure);
                    }
                }

                /* night 2*/
                if (bloodPressureNight2Id > 0) {
                    BloodPressure bloodPressure = new BloodPressure();
                    bloodPressure.setBloodPressureClass(BLOOD_PRESSURE_CLASS_EVENING);
                    bloodPressure.setBloodPressureIndex(BLOOD_PRESSURE_INDEX_2);
                    String bloodPressureTime = cursor.getString(registrationTimeNight2ColumnIndex);
                    if (TextUtils.isEmpty(bloodPressureTime) == false)
                        bloodPressure.setBloodPressureTime(bloodPressureTime);
                    bloodPressure.setBloodPressureDiastolic(cursor.getInt(bloodPressureLBPNight2ColumnIndex));
                    bloodPressure.setBloodPressureSystolic(cursor.getInt(bloodPressureHBPNight2ColumnIndex));
                    bloodPressure.setPulse(cursor.getInt(bloodPressurePulseNight2ColumnIndex));
                    if (bloodPressure.areValidParametersAllEntered()) {
                        recordData.getBloodPressures().add(bloodPressure);
                    }
                }

                // The memo is attached even when empty or null; it only reaches the server if at
                // least one reading survives.
                String memo = cursor.getString(bloodPressureMemoColumnIndex);
                recordData.setBloodPressureComment(memo);

                // A day whose readings are all absent or invalid is not posted, so its sync_flg
                // stays 0 and it is read again on the next push.
                if (recordData.getBloodPressures().isEmpty() == false) {
                    vitalBody.setRecordDate(timeStampString);
                    vitalBody.setRecordData(recordData);
                    // Called once per day, so a month of unsynced days produces that many separate
                    // POST requests, each with its own callbacks.
                    executePushDataToServer(vitalBody);
                }
            }
            while (cursor.moveToNext());
        } catch (Exception e) {
            // An exception stops the loop for the remaining rows; days already handed to
            // executePushDataToServer are still in flight.
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
    }

    /**
     * Posts one day. The token check and the JSON conversion each end with the finish broadcast
     * when they fail, as do the response branches below. The body is serialized by Gson and
     * reparsed into a JSONObject because addJSONObjectBody takes a JSONObject.
     */
    private void executePushDataToServer(VitalBody vitalBody) {
          /* check if the token is still valid then only perform the task */
        if (LoginInfoManager.isTokenExpired(this) == true) {
            SyncToServerFinishReceiver.sendBroadcast(this);
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(vitalBody);
        BPVDiaryLogging.debug("executePushDataToServer json = " + json);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            SyncToServerFinishReceiver.sendBroadcast(this);
            return;
        }

        // A POST to the create endpoint with the day's JSON as body and the token as an
        // access_token query parameter.
        AndroidNetworking.post(HTTPUtilities.instace(getApplicationContext()).PATIENT_VITAL_CREATE + "?access_token=" + LoginInfoManager.getsToken())
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .addJSONObjectBody(jsonObject)
                .setPriority(Priority.LOW)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {

                        // Handling mirrors the fetch path, but every branch here also sends the
                        // finish broadcast, directly or from
                        // ParseCreatePatientVitalResponse.onPostExecute.
                        BPVDiaryLogging.debug(TAG + ".executePushDataToServer.onResponse response = " + response.code());
                        /* check if the token is expired or not */
                        if (true == LoginInfoManager.checkResposeCodeForTokenExpired(response.code())) {
                                        /* notify the user that the token is expired. */
                            LoginInfoManager.logOut(getApplicationContext());
                            // On expiry both broadcasts go out: the unauthorized one reports the
                            // logout and the finish one reports that this push has ended.
                            SyncUnauthorizedResponseReceiver.sendBroadcast(DataSyncService.this);
                            SyncToServerFinishReceiver.sendBroadcast(DataSyncService.this);
                            response.close();
                            return;
                        }

                        if (response.isSuccessful()) {
                            try {
                                // On success the finish broadcast is left to the task's
                                // onPostExecute; it is sent here only if starting the task throws.
                                ParseCreatePatientVitalResponse parseCreatePatientVitalResponse = new ParseCreatePatientVitalResponse();
                                parseCreatePatientVitalResponse.execute(response);
                            } catch (Exception e) {
                                SyncToServerFinishReceiver.sendBroadcast(DataSyncService.this);
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ParsePatientVitalErrorResponse parsePatientVitalErrorResponse = new ParsePatientVitalErrorResponse();
                                parsePatientVitalErrorResponse.execute(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sent right after the error task is started, without waiting for it,
                            // since that task only logs.
                            SyncToServerFinishReceiver.sendBroadcast(DataSyncService.this);
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        // A transport failure ends this day's push with the finish broadcast
                        // before the details are logged; sync_flg stays 0, so the day is read
                        // again on the next push.
                        SyncToServerFinishReceiver.sendBroadcast(DataSyncService.this);
                        BPVDiaryLogging.debug(TAG + ".executePushDataToServer.onError errorCode = " + error.getErrorCode());
                        BPVDiaryLogging.debug(TAG + ".onError errorDetail = " + error.getErrorDetail());
                        BPVDiaryLogging.debug(TAG + ".onError localizedMessage = " + error.getLocalizedMessage());
                        BPVDiaryLogging.debug(TAG + ".onError errorBody = " + error.getErrorBody());
                        BPVDiaryLogging.debug(TAG + ".onError response = " + error.getResponse());
                    }
                });
    }


    //    #################################### ------ DEFINE SERVER RESPONSE PARSING TASKS --------- ###########################################
    private class ParseSearchPatientVitalResponse extends AsyncTask<Response, Void, Integer> {


        /**
         * Reads the search response body, which consumes it, and turns a JSON array into
         * VitalResponse objects for insertToDB. An empty body or the literal text null means no
         * records and counts as SUCCESS; any exception yields FAILED.
         */
        @Override
        protected Integer doInBackground(Response... params) {
            try {
                String json = params[0].body().string();
                if (TextUtils.isEmpty(json) || TextUtils.equals(json, "null"))
                    return SUCCESS;
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<VitalResponse>>() {
                }.getType();
                // Parsing through JSONArray first makes a body that is not an array throw here;
                // its toString is then fed to Gson with the list type.
                JSONArray jsonArray = new JSONArray(json);
                ArrayList<VitalResponse> vitalResponseList = gson.fromJson(jsonArray.toString(), listType);
                return insertToDB(vitalResponseList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return FAILED;
        }

        /**
         * Merges each server record into local tables: it finds the local day by the record's
         * date, inserts or updates the daily row, then writes each reading into the blood pressure
         * table and links its id into the matching slot column while setting sync_flg to 1.
         * Records without record data or readings are skipped. Any FAILED return stops the merge
         * and leaves records already merged in place.
         */
        private int insertToDB(ArrayList<VitalResponse> vitalResponseList) {
            long timeInMillis = 0;
            long updatedTime;
            long recordedTime;
            VitalResponse vitalResponse;
            RecordData recordData;
            try {
                /* we have to determine what to do with this data like insert it to the database. */
                Calendar calendar = Calendar.getInstance();
                // Records are merged in list order; the single calendar is reset from each
                // record's createdAt at the start of its pass.
                for (int index = 0; index < vitalResponseList.size(); index++) {
                    vitalResponse = vitalResponseList.get(index);
                    recordData = vitalResponse.getRecordData();
                    if (recordData == null)
                        continue;
                    ArrayList<BloodPressure> bloodPressures = recordData.getBloodPressures();
                    if (bloodPressures == null || bloodPressures.size() < 1)
                        continue;

                    // The calendar starts at the record's createdAt time; the record date, when
                    // present, replaces only year, month and day, so the createdAt time of day is
                    // kept in regist_day.
                    recordedTime = TimeStampProcessing.convertServerDateToTime(vitalResponse.getCreatedAt());
                    updatedTime = TimeStampProcessing.convertServerDateToTime(vitalResponse.getUpdatedAt());
                    calendar.setTimeInMillis(TimeStampProcessing.convertToNormalTime(recordedTime));

                    String recordDate = vitalResponse.getRecordDate();
                    BPVDiaryLogging.debug("insertToDB recordDate = " + recordDate);
                    try {
                        if (TextUtils.isEmpty(recordDate) == false) {
                        /* expected the string to be in format yyyy-mm-dd */
                            String[] ymd = recordDate.split("-");
                            // Calendar months are zero-based, so the middle part is reduced by
                            // one: parts Y, 03 and 05 set year Y, month index 2, day 5. A date
                            // with fewer than three parts throws and ends the whole merge with
                            // FAILED.
                            calendar.set(TimeStampProcessing.convertStringToInt(ymd[0]), TimeStampProcessing.convertStringToInt(ymd[1]) - 1, TimeStampProcessing.convertStringToInt(ymd[2]));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return FAILED;
                    }
                    // regist_day is taken before the reset calls change the calendar; the from and
                    // to values that follow bound that same day for the lookup.
                    timeInMillis = TimeStampProcessing.convertToUnixTime(calendar.getTimeInMillis());
                    TimeStampProcessing.resetCalendarToMinDay(calendar);
                    long fromTimeStamp = TimeStampProcessing.convertToUnixTime(calendar.getTimeInMillis());
                    TimeStampProcessing.resetCalendarToMaxDay(calendar);
                    long toTimeStamp = TimeStampProcessing.convertToUnixTime(calendar.getTimeInMillis());
                    String[] selectionArgs = new String[]{Long.toString(fromTimeStamp), Long.toString(toTimeStamp)};

                  /* insert the day's record when it doesn't exist yet, update it when it is already synced,
                        and leave a day with local changes that aren't synced yet as it is. */

            /* ---- DAILY BLOOD PRESSURE TASK ---- */
                    ContentValues values = new ContentValues();

                    // This map holds only day-level fields; sync_flg is not set here, and for an
                    // inserted day it becomes 1 when the first reading is linked below.
                    values.put("regist_day", timeInMillis);
                    values.put("create_at", recordedTime); // created
                    values.put("update_at", updatedTime); // updated
                    values.put("memo", recordData.getBloodPressureComment());

                    long dailyBloodPressureID = 0;
                    int bloodPressureMorning1Id = 0;
                    int bloodPressureMorning2Id = 0;
                    int bloodPressureNight1Id = 0;
                    int bloodPressureNight2Id = 0;
                    boolean insertNewRecord = true;
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(DailyBloodPressureContract.CONTENT_URI, null, null, selectionArgs, null, null);
                        // The do-while(false) block runs once and exists so break can leave it;
                        // only the first returned row is used.
                        do {
                            if (null != cursor && cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                int nSyncFlag = cursor.getInt(cursor.getColumnIndexOrThrow("sync_flg"));
                                // For an unsynced local day insertNewRecord becomes false while
                                // dailyBloodPressureID stays 0, which makes the check after this
                                // block skip the whole record.
                                if (nSyncFlag != 1) {
                                    if (cursor != null)
                                        cursor.close();
                                    insertNewRecord = false;
                                    break;
                                }
                                // For a synced day the four slot ids are kept so the readings
                                // below update their rows instead of adding new ones, and the day
                                // row is overwritten with the server's date, times and memo.
                                insertNewRecord = false;
                                int bloodPressureMorning1Column = cursor.getColumnIndexOrThrow("bpv_m1_id");
                                int bloodPressureMorning2Column = cursor.getColumnIndexOrThrow("bpv_m2_id");
                                int bloodPressureNight1Column = cursor.getColumnIndexOrThrow("bpv_n1_id");
                                int bloodPressureNight2Column = cursor.getColumnIndexOrThrow("bpv_n2_id");
                                bloodPressureMorning1Id = cursor.getInt(bloodPressureMorning1Column);
                                bloodPressureMorning2Id = cursor.getInt(bloodPressureMorning2Column);
                                bloodPressureNight1Id = cursor.getInt(bloodPressureNight1Column);
                                bloodPressureNight2Id = cursor.getInt(bloodPressureNight2Column);
                                dailyBloodPressureID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                                Uri singleDataUri = ContentUris.withAppendedId(DailyBloodPressureContract.CONTENT_URI, (dailyBloodPressureID));
                                getContentResolver().update(singleDataUri, values, null, null);
                            }
                        } while (false);

                        // insert returns the new row's Uri; parseId takes its trailing id, which
                        // becomes the day the readings are linked to.
                        if (insertNewRecord) {
                            dailyBloodPressureID = ContentUris.parseId(getContentResolver().insert(DailyBloodPressureContract.CONTENT_URI, values));
                        }
                    } catch (Exception e) {
                        // A lookup or write failure resets the id to 0 so this record is skipped
                        // rather than ending the merge.
                        e.printStackTrace();
                        dailyBloodPressureID = 0;
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                    // An id of 0 covers both a failed write and an unsynced local day; either way
                    // this record's readings are left untouched.
                    if (dailyBloodPressureID == 0)
                        continue;
                    BloodPressure bloodPressure;
                    for (int bIndex = 0; bIndex < bloodPressures.size(); bIndex++) {
                        bloodPressure = bloodPressures.get(bIndex);
            /* ---- BLOOD PRESSURE TASK ---- */
                        String customTimeStamp = bloodPressure.getBloodPressureTime();
                        // recordedTime is reused for the reading's recordedAt and written as both
                        // its create_at and update_at, while regist_date takes the reading's own
                        // time string.
                        recordedTime = TimeStampProcessing.convertServerDateToTime(bloodPressure.getRecordedAt());

                        ContentValues bloodPressureContentValues = new ContentValues();
                        bloodPressureContentValues.put("regist_date", customTimeStamp);
                        bloodPressureContentValues.put("lbp", bloodPressure.getBloodPressureDiastolic());
                        bloodPressureContentValues.put("hbp", bloodPressure.getBloodPressureSystolic());
                        bloodPressureContentValues.put("pulse", bloodPressure.getPulse());
                        bloodPressureContentValues.put("create_at", recordedTime); // created
                        bloodPressureContentValues.put("update_at", recordedTime); // updated

                        long currentBloodPressureEntryId = 0;

                        try {
                            // A newly inserted day gets new blood pressure rows. An already synced
                            // day updates the row whose id is stored in the matching slot column;
                            // an empty slot, or a class or index that matches no slot, gets a new row.
                            if (insertNewRecord) {
                                // A newly inserted day has no slot ids yet, so every one of its
                                // readings is inserted.
                                currentBloodPressureEntryId = ContentUris.parseId(getContentResolver().insert(BloodPressureContract.CONTENT_URI, bloodPressureContentValues));
                            } else {
                                if (TextUtils.equals(bloodPressure.getBloodPressureClass(), BLOOD_PRESSURE_CLASS_MORNING)) {
                                    if (bloodPressure.getBloodPressureIndex() == BLOOD_PRESSURE_INDEX_1) {
                                        currentBloodPressureEntryId = bloodPressureMorning1Id;
                                    } else if (bloodPressure.getBloodPressureIndex() == BLOOD_PRESSURE_INDEX_2) {
                                        currentBloodPressureEntryId = bloodPressureMorning2Id;
                                    }
                                } else if (TextUtils.equals(bloodPressure.getBloodPressureClass(), BLOOD_PRESSURE_CLASS_EVENING)) {
                                    if (bloodPressure.getBloodPressureIndex() == BLOOD_PRESSURE_INDEX_1) {
                                        currentBloodPressureEntryId = bloodPressureNight1Id;
                                    } else if (bloodPressure.getBloodPressureIndex() == BLOOD_PRESSURE_INDEX_2) {
                                        currentBloodPressureEntryId = bloodPressureNight2Id;
                                    }
                                }
                                Uri singleDataUri = ContentUris.withAppendedId(BloodPressureContract.CONTENT_URI, (currentBloodPressureEntryId));
                                // The Uri is built even for an id of 0, but it is only used when
                                // the id is above 0.
                                if (currentBloodPressureEntryId > 0)
                                    getContentResolver().update(singleDataUri, bloodPressureContentValues, null, null);
                                else
                                    currentBloodPressureEntryId = ContentUris.parseId(getContentResolver().insert(BloodPressureContract.CONTENT_URI, bloodPressureContentValues));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return FAILED;
                        }

                    /* link the blood pressure entry to the daily record and mark the day as synced. */
                        ContentValues updateValues = new ContentValues();
                        // The day row is updated once per reading; each update sets sync_flg to 1
                        // and, for a known class and index, stores the reading id in its slot
                        // column. A reading with an unknown class or index only sets the flag, so
                        // its row stays unlinked.
                        updateValues.put("sync_flg", 1);

                        if (TextUtils.equals(bloodPressure.getBloodPressureClass(), BLOOD_PRESSURE_CLASS_MORNING)) {

                            if (bloodPressure.getBloodPressureIndex() == BLOOD_PRESSURE_INDEX_1) {
                                updateValues.put("bpv_m1_id", currentBloodPressureEntryId);
                            } else if (bloodPressure.getBloodPressureIndex() == BLOOD_PRESSURE_INDEX_2) {
                                updateValues.put("bpv_m2_id", currentBloodPressureEntryId);
                            }

                        } else if (TextUtils.equals(bloodPressure.getBloodPressureClass(), BLOOD_PRESSURE_CLASS_EVENING)) {

                            if (bloodPressure.getBloodPressureIndex() == BLOOD_PRESSURE_INDEX_1) {
                                updateValues.put("bpv_n1_id", currentBloodPressureEntryId);
                            } else if (bloodPressure.getBloodPressureIndex() == BLOOD_PRESSURE_INDEX_2) {
                                updateValues.put("bpv_n2_id", currentBloodPressureEntryId);
                            }

                        }

                        try {
                            // A failed link write ends the merge with FAILED; readings already
                            // written for this and earlier records remain.
                            Uri analysisSingleDataUri = ContentUris.withAppendedId(DailyBloodPressureContract.CONTENT_URI, (dailyBloodPressureID));
                            getContentResolver().update(analysisSingleDataUri, updateValues, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return FAILED;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return FAILED;
            }
            return SUCCESS;
        }

        /**
         * Only SUCCESS announces the finished fetch and then starts a push of any unsynced data,
         * so the push follows the merge; FAILED sends nothing.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (integer == SUCCESS) {
                // Sent through LocalBroadcastManager, so only receivers registered within this
                // process get it.
                Intent intent = new Intent(SYNC_FROM_SERVER_BROADCAST);
                intent.putExtra(INTENT_EXTRA_SYNC_FROM_SERVER_COMPLETE, true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                /* we have to sync data to server if any */
                NetworkConnectivityManager.syncDataToServer(DataSyncService.this);
            }
        }
    }

    /**
     * Handles a successful create response: it reads the returned VitalResponse and marks the
     * matching local day as synced with the server's timestamps.
     */
    private class ParseCreatePatientVitalResponse extends AsyncTask<Response, Void, Integer> {
        @Override
        protected Integer doInBackground(Response... params) {
            try {
                // An empty body counts as a failed push; a body Gson maps to null makes updateDB
                // throw, which the catch turns into PUSH_TO_SERVER_FAILED.
                String json = params[0].body().string();
                if (TextUtils.isEmpty(json) == true)
                    return PUSH_TO_SERVER_FAILED;
                Gson gson = new Gson();
                VitalResponse vitalResponse = gson.fromJson(json, VitalResponse.class);
                return updateDB(vitalResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return PUSH_TO_SERVER_FAILED;
        }

        /**
         * Locates the day the same way insertToDB does: createdAt time, date parts replaced from
         * recordDate, then the day's bounds as selection arguments. The first matching row gets
         * regist_day, create_at, update_at and sync_flg 1, and readings are not touched; no
         * matching row returns NO_DATA_TO_PUSH_TO_SERVER.
         */
        private int updateDB(VitalResponse vitalResponse) {
            long timeInMillis;
            long updatedTime;
            long recordedTime;
            Calendar calendar = Calendar.getInstance();
            recordedTime = TimeStampProcessing.convertServerDateToTime(vitalResponse.getCreatedAt());
            updatedTime = TimeStampProcessing.convertServerDateToTime(vitalResponse.getUpdatedAt());
            calendar.setTimeInMillis(TimeStampProcessing.convertToNormalTime(recordedTime));
            String recordDate = vitalResponse.getRecordDate();
            BPVDiaryLogging.debug("updateDB recordDate = " + recordDate);
            try {
                if (TextUtils.isEmpty(recordDate) == false) {
                    String[] ymd = recordDate.split("-");
                    // Same zero-based month adjustment as in insertToDB; a malformed date returns
                    // PUSH_TO_SERVER_FAILED.
                    calendar.set(TimeStampProcessing.convertStringToInt(ymd[0]), TimeStampProcessing.convertStringToInt(ymd[1]) - 1, TimeStampProcessing.convertStringToInt(ymd[2]));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return PUSH_TO_SERVER_FAILED;
            }
            timeInMillis = TimeStampProcessing.convertToUnixTime(calendar.getTimeInMillis());
            TimeStampProcessing.resetCalendarToMinDay(calendar);
            long fromTimeStamp = TimeStampProcessing.convertToUnixTime(calendar.getTimeInMillis());
            TimeStampProcessing.resetCalendarToMaxDay(calendar);
            long toTimeStamp = TimeStampProcessing.convertToUnixTime(calendar.getTimeInMillis());
            String[] selectionArgs = new String[]{Long.toString(fromTimeStamp), Long.toString(toTimeStamp)};


            // The query sits outside the try below, so a failure here is caught in doInBackground
            // and also yields PUSH_TO_SERVER_FAILED.
            Cursor cursor = getContentResolver().query(DailyBloodPressureContract.CONTENT_URI, null, null, selectionArgs, null, null);
            ContentValues values = new ContentValues();
            values.put("regist_day", timeInMillis);
            values.put("create_at", recordedTime); // created
            values.put("update_at", updatedTime); // updated
            values.put("sync_flg", 1);
            try {
                // Only the first returned row is updated.
                if (null != cursor && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    int bloodPressureDAILYID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    Uri singleDataUri = ContentUris.withAppendedId(DailyBloodPressureContract.CONTENT_URI, (bloodPressureDAILYID));
                    getContentResolver().update(singleDataUri, values, null, null);
                } else {
                    return NO_DATA_TO_PUSH_TO_SERVER;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return PUSH_TO_SERVER_FAILED;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return PUSH_TO_SERVER_SUCCESS;
        }

        /**
         * The finish broadcast is sent for every result code; the user info sync runs only after a
         * day was marked synced.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            SyncToServerFinishReceiver.sendBroadcast(DataSyncService.this);
            if (integer == PUSH_TO_SERVER_SUCCESS)
                UserInfoManager.syncUserInfo(DataSyncService.this);
        }
    }

    /**
     * Logs the parsed error body of a failed request; the result is not used afterwards, since
     * onPostExecute only calls the superclass.
     */
    private class ParsePatientVitalErrorResponse extends AsyncTask<Response, Void, ErrorResponse> {
        @Override
        protected ErrorResponse doInBackground(Response... params) {

            ErrorResponse errorResponse;
            try {
                // A body that Gson maps to null makes the getMessage call throw, and the catch
                // returns null.
                String json = params[0].body().string();
                Gson gson = new Gson();
                errorResponse = gson.fromJson(json, ErrorResponse.class);
                BPVDiaryLogging.debug(TAG + ".onError message = " + errorResponse.getMessage());
                BPVDiaryLogging.debug(TAG + ".onError url = " + errorResponse.getUrl());
                BPVDiaryLogging.debug(TAG + ".onError code = " + errorResponse.getCode());
                BPVDiaryLogging.debug(TAG + ".onError message body = " + errorResponse.getMessageBody());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return errorResponse;
        }

        @Override
        protected void onPostExecute(ErrorResponse errorResponse) {
            super.onPostExecute(errorResponse);
        }
    }

//    #################################### ------ END OF DEFINE SERVER RESPONSE PARSING TASKS --------- ###########################################
}
