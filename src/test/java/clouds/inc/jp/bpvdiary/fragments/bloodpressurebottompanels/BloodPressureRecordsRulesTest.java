/*
 * Exercises the daily blood-pressure content provider and the graph fragment through the app's
 * ContentResolver. insertDay writes four reading rows and one daily row that points at them. The
 * query tests read days back using a range of Unix seconds passed as selection arguments. The
 * graph test hosts BloodPressureGraphFragment in a bare activity and waits for both charts to fill
 * before checking averages, x positions and axis limits. Every day is placed in the current month
 * through dayOfThisMonth.
 */
package clouds.inc.jp.bpvdiary.fragments.bloodpressurebottompanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.db.contracts.BloodPressureContract;
import clouds.inc.jp.bpvdiary.db.contracts.DailyBloodPressureContract;
import clouds.inc.jp.bpvdiary.utilities.TimeStampProcessing;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * The provider's day query and the graph's rules (averages, skipped slots, pulse axis).
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureRecordsRulesTest {

    /**
     * Writes one day as the register form does: four bpv_info rows ("hh:mm sys dia pulse", or ""
     * for an empty slot, stored as -1) and the daily row at the day's last second.
     */
    public static void insertDay(Calendar day, String memo, String... slots) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // These are the daily-row columns that hold the reading ids, in the same order as the
        // slots argument: morning 1, morning 2, evening 1, evening 2.
        String[] ids = {"bpv_m1_id", "bpv_m2_id", "bpv_n1_id", "bpv_n2_id"};
        ContentValues daily = new ContentValues();
        for (int i = 0; i < 4; i++) {
            // Appending three -1 fields gives every slot at least four fields. An empty slot
            // splits into an empty time followed by -1, -1, -1. For "07:30 130 80 60" the first
            // four fields are the reading and the extra -1s are ignored.
            String[] s = (slots[i] + " -1 -1 -1").split(" ");
            ContentValues reading = new ContentValues();
            reading.put("regist_date", slots[i].isEmpty() ? "" : s[0]);
            reading.put("hbp", Integer.parseInt(s[1]));
            reading.put("lbp", Integer.parseInt(s[2]));
            reading.put("pulse", Integer.parseInt(s[3]));
            // Each insert returns the new row's URI, and the id at its end goes into the daily
            // row's slot column.
            daily.put(ids[i], ContentUris.parseId(resolver.insert(BloodPressureContract.CONTENT_URI, reading)));
        }
        // Works on a clone so that the caller's day stays at its first moment while the stored
        // time moves to the day's last second.
        Calendar end = (Calendar) day.clone();
        TimeStampProcessing.resetCalendarToMaxDay(end);
        // regist_day is stored in Unix seconds, the same unit the range queries pass.
        daily.put("regist_day", TimeStampProcessing.convertToUnixTime(end.getTimeInMillis()));
        daily.put("memo", memo);
        daily.put("sync_flg", 0);
        resolver.insert(DailyBloodPressureContract.CONTENT_URI, daily);
    }

    /**
     * Returns the given day of the current month at its first moment. Calendar is lenient by
     * default, so a day past the month's end rolls over into the next month.
     */
    private static Calendar dayOfThisMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        TimeStampProcessing.resetCalendarToMinDay(c);
        return c;
    }

    @Test
    public void dayQueryJoinsTheFourReadingsOfThatDayOnly() {
        Calendar day = dayOfThisMonth(10);
        insertDay(day, "walked", "07:30 130 80 60", "", "21:05 120 75 58", "");
        insertDay(dayOfThisMonth(11), "next day", "", "", "", "");

        Calendar end = (Calendar) day.clone();
        TimeStampProcessing.resetCalendarToMaxDay(end);
        // The range runs from the day's first second to its last second. Day 11's row sits at day
        // 11's own last second, outside this range, so only one row matches.
        String[] range = {Long.toString(day.getTimeInMillis() / 1000), Long.toString(end.getTimeInMillis() / 1000)};
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DailyBloodPressureContract.CONTENT_URI, null, null, range, null);

        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("walked", cursor.getString(cursor.getColumnIndex("memo")));
        assertEquals("07:30", cursor.getString(cursor.getColumnIndex("regist_date_m1")));
        assertEquals(130, cursor.getInt(cursor.getColumnIndex("hbp_m1")));
        // The empty morning-2 slot was stored as -1, and the join returns it as -1.
        assertEquals(-1, cursor.getInt(cursor.getColumnIndex("hbp_m2")));
        assertEquals("21:05", cursor.getString(cursor.getColumnIndex("regist_date_n1")));
        assertEquals(58, cursor.getInt(cursor.getColumnIndex("pulse_n1")));
        cursor.close();
    }

    @Test
    public void itemQueryReturnsThatDayWithOrWithoutASortOrder() {
        insertDay(dayOfThisMonth(10), "walked", "07:30 130 80 60", "", "", "");
        insertDay(dayOfThisMonth(11), "next day", "", "", "21:05 120 75 58", "");

        // The range from 0 to a far-future second does not filter anything here. The appended id 2
        // alone picks the second daily row inserted in this test.
        String[] all = {"0", "99999999999"};
        // Runs once without a sort order and once with one, and both must return the same single
        // row.
        for (String sortOrder : new String[]{null, "regist_day ASC"}) {
            Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                    ContentUris.withAppendedId(DailyBloodPressureContract.CONTENT_URI, 2), null, null, all, sortOrder);
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("next day", cursor.getString(cursor.getColumnIndex("memo")));
            assertEquals(120, cursor.getInt(cursor.getColumnIndex("hbp_n1")));
            cursor.close();
        }
    }

    @Test
    public void graphAveragesEachDayPartSkipsEmptyOnesAndPadsThePulseAxis() throws Exception {
        // Day 1 has two morning readings and day 3 has one evening reading. Morning systolic
        // averages to (130+140)/2 = 135, diastolic to (80+90)/2 = 85 and pulse to (60+70)/2 = 65.
        // Day 2 and the empty slots get no entries.
        insertDay(dayOfThisMonth(1), "", "07:00 130 80 60", "07:10 140 90 70", "", "");
        insertDay(dayOfThisMonth(3), "", "", "", "20:00 150 100 80", "");

        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new BloodPressureGraphFragment()).commitNow();
        LineChart pressure = host.findViewById(R.id.graph_blood_pressure);
        LineChart pulse = host.findViewById(R.id.graph_blood_pulse);
        // The fragment fills its charts later, so this polls up to 100 times with 100 ms sleeps
        // until the pulse chart has data.
        for (int i = 0; i < 100 && pulse.getData() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        // data sets: morning and evening systolic, morning and evening diastolic; x counts days
        LineData data = pressure.getData();
        assertEquals(135f, data.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals(1, data.getDataSetByIndex(0).getEntryCount());
        // The evening set's only entry is at x = 2 for day 3, which places day 1 at x = 0.
        assertEquals(2f, data.getDataSetByIndex(1).getEntryForIndex(0).getX(), 0f);
        assertEquals(150f, data.getDataSetByIndex(1).getEntryForIndex(0).getY(), 0f);
        assertEquals(85f, data.getDataSetByIndex(2).getEntryForIndex(0).getY(), 0f);
        assertEquals(100f, data.getDataSetByIndex(3).getEntryForIndex(0).getY(), 0f);
        assertEquals(65f, pulse.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        // Pulse values run from 65 on day 1 to 80 on day 3. The axis is padded by 10 on each side,
        // giving a range of 55 to 90.
        assertEquals(55f, pulse.getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(90f, pulse.getAxisLeft().getAxisMaximum(), 0f);
        // The x formatter turns index 2 back into a date ending in /03, the third of the month.
        assertTrue(pressure.getXAxis().getValueFormatter().getFormattedValue(2f, null).endsWith("/03"));
    }
}
