/*
 * Turns the user's reminder settings from the server into daily alarms and shows a notification
 * when one fires. setNotifications checks the token, fetches the settings, and hands a successful
 * response to an AsyncTask that parses the JSON array and calls setNotification for each entry in
 * order. Each notify type maps to its own PendingIntent and notification id. So setting a type
 * again replaces its alarm, and a new reminder of a type replaces the one still shown.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.models.NotificationInfoResponse;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;

import java.util.Calendar;

import okhttp3.Response;

/**
 * The user's daily reminders: one alarm per notification setting the server holds for the user,
 * set when the setting is on and cancelled when it is off.
 */
public class NotificationInfoManager {

    private static final String CHANNEL_ID = "reminder";
    private static final String EXTRA_NOTIFY_TYPE = "notify_type";

    /**
     * Fetches the user's notification settings off the main thread and sets or cancels each
     * reminder. Does nothing while logged out.
     */
    public static void setNotifications(Context context) {
        // The application context outlives any activity that calls this, so the pending request
        // and the task keep no activity alive.
        final Context appContext = context.getApplicationContext();
        // Also loads the token that the URL below reads.
        if (LoginInfoManager.isTokenExpired(appContext)) {
            return;
        }
        AndroidNetworking.get(HTTPUtilities.instace(appContext).NOTIFICATION + "?access_token=" + LoginInfoManager.getsToken())
                .addHeaders("Accept", "application/json")
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")
                .addHeaders("charset", "utf-8")
                .setPriority(Priority.LOW)
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        // Non-2xx replies, 401 included, are dropped without a log line and leave
                        // existing alarms as they were.
                        if (response.isSuccessful()) {
                            new SetNotificationsAsyncTask(appContext).execute(response);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        BPVDiaryLogging.error("NotificationInfoManager.setNotifications " + error.getErrorDetail());
                    }
                });
    }

    /**
     * Reads the settings off the main thread and sets or cancels each reminder.
     */
    private static class SetNotificationsAsyncTask extends AsyncTask<Response, Void, Void> {
        private final Context mContext;

        SetNotificationsAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Response... responses) {
            try {
                // A body that is not a JSON array, or a setting whose time fails to parse, throws
                // here or in setNotification; the catch logs it and the settings after that one
                // are not applied.
                NotificationInfoResponse[] settings = new Gson().fromJson(responses[0].body().string(), NotificationInfoResponse[].class);
                for (NotificationInfoResponse setting : settings) {
                    setNotification(mContext, setting);
                }
            } catch (Exception e) {
                BPVDiaryLogging.error("NotificationInfoManager.setNotifications " + e);
            }
            return null;
        }
    }

    private static void setNotification(Context context, NotificationInfoResponse setting) {
        // The extra tells ReminderReceiver which notification id to use.
        Intent intent = new Intent(context, ReminderReceiver.class).putExtra(EXTRA_NOTIFY_TYPE, setting.getNotifyType());
        // The request code is the notify type: PendingIntents match on it and the intent's
        // component, not on extras, so the cancel below finds the alarm set earlier for the same
        // type and FLAG_UPDATE_CURRENT reuses it when setting.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, setting.getNotifyType(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!setting.isNotify()) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        // "HH:mm": the next such time from now, then every day.
        String[] time = setting.getNotifyTime().split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: at 20:00 a time of "07:30" is already past, so the first alarm is tomorrow at
        // 07:30, while "21:15" stays today; a time equal to now also moves to tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // setRepeating replaces any alarm for the same PendingIntent, so calling this again does
        // not stack alarms; later alarms follow at one-day intervals.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Shows the reminder when its alarm goes off.
     */
    public static class ReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; creating one again with the same id does not
            // reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The id comes from the notify type, 0 when the extra is missing; autoCancel removes
            // the notification when it is tapped.
            manager.notify(intent.getIntExtra(EXTRA_NOTIFY_TYPE, 0), new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.notification_reminder_text))
                    .setAutoCancel(true)
                    .build());
        }
    }
}
