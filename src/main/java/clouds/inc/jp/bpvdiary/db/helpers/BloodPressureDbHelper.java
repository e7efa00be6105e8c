/*
 * Sets up the SQLite database for the diary. One table holds individual readings (regist_date,
 * hbp, lbp, pulse). The other holds one row per day, with four reading id columns and a memo. Both
 * tables have sync and timestamp columns. Any version change drops both tables and recreates them
 * empty, so stored rows do not survive an upgrade.
 */
package clouds.inc.jp.bpvdiary.db.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import clouds.inc.jp.bpvdiary.db.contentproviders.BloodPressureContentProvider;

public class BloodPressureDbHelper extends SQLiteOpenHelper {

    // This class is responsible for creating the blood pressure database


    public BloodPressureDbHelper(Context context) {
        // Database name and version come from the content provider constants. Raising DB_VERSION
        // triggers onUpgrade, which wipes all data.
        super(context, BloodPressureContentProvider.DB_NAME, null, BloodPressureContentProvider.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade reuse this method after its drops without failing on a
        // table that is still present.
        db.execSQL("CREATE TABLE IF NOT EXISTS bpv_info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "regist_date TEXT, "
                + "hbp INTEGER, "
                + "lbp INTEGER, "
                + "pulse INTEGER, "
                + "sync_flg INTEGER, "
                + "create_at INTEGER, "
                + "update_at INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS bpv_daily_info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "regist_day INTEGER, "
                + "bpv_m1_id INTEGER, "
                + "bpv_m2_id INTEGER, "
                + "bpv_n1_id INTEGER, "
                + "bpv_n2_id INTEGER, "
                + "memo TEXT, "
                + "sync_flg INTEGER, "
                + "create_at INTEGER, "
                + "update_at INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS bpv_info;");
        db.execSQL("DROP TABLE IF EXISTS bpv_daily_info;");
        // Recreating through onCreate keeps one schema definition for both fresh installs and
        // upgrades.
        this.onCreate(db);
    }
}
