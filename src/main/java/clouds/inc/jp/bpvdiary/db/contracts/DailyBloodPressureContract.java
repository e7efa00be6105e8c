/*
 * Defines bpv_daily_info, whose rows carry a regist_day, four slot columns holding _id values of
 * bpv_info rows (two morning, two evening), a memo, a sync flag and timestamps. JOIN_QUERY
 * left-joins bpv_info four times under the aliases bpv_m1, bpv_m2, bpv_n1 and bpv_n2, each on one
 * slot id. It renames each reading's regist_date, hbp, lbp, pulse and sync_flg with the slot
 * suffix, so the first morning hbp becomes hbp_m1. Because the joins are LEFT JOINs, a day with
 * bpv_m1_id = 3 and the other slots NULL still gives one row: the _m1 values come from reading 3
 * and every _m2, _n1 and _n2 value is NULL. The alias names come from
 * MergedDailyBloodPressureContract, so code reading the joined cursor must use those names.
 */
package clouds.inc.jp.bpvdiary.db.contracts;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * JOIN_QUERY has no placeholders and no ORDER BY, so row order is left to SQLite.
 * JOIN_QUERY_WITH_DATE appends WHERE regist_day >=? AND regist_day <=?, which needs exactly two
 * bind arguments, start then end, and includes both bounds. JOIN_QUERY_WITH_SYNC_FLAG instead
 * appends WHERE sync_flg =? with one argument. Both variants already contain WHERE, so any further
 * condition has to be joined with AND. The date filter tests the daily regist_day, declared
 * INTEGER here, not the TEXT regist_date of the joined readings.
 */
public class DailyBloodPressureContract {

	/**
	 * テーブル名
	 */
	public static final String TABLE_NAME = "bpv_daily_info";

	// DBに渡す用のuri情報
	public static final Uri CONTENT_URI = Uri.parse("content://clouds.inc.jp.bpvdiary.bloodpressure/" + TABLE_NAME);
	/**
	 * CONTENT_URI above uses the same authority as BloodPressureContract, with this table name as
	 * its only path segment. The directory type adds an s, giving
	 * vnd.android.cursor.dir/bpv_daily_infos.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME + "s";
	/**
	 * The item type keeps the bare table name, vnd.android.cursor.item/bpv_daily_info, and is the
	 * type for a single daily row.
	 */
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + TABLE_NAME;

	/**
	 * 血圧情報表示用データ登録日付
	 */
	public static final String COLUMN_REGIST_DATE = "regist_day";

	/**
	 * 血圧情報朝１回目
	 */
	public static final String COLUMN_MORNING_1_ID = "bpv_m1_id";

	/**
	 * 血圧情報朝２回目
	 */
	public static final String COLUMN_MORNING_2_ID = "bpv_m2_id";

	/**
	 * 血圧情報夕１回目
	 */
	public static final String COLUMN_EVENING_1_ID = "bpv_n1_id";

	/**
	 * 血圧情報夕２回目
	 */
	public static final String COLUMN_EVENING_2_ID = "bpv_n2_id";

	/**
	 * メモ
	 */
	public static final String COLUMN_MEMO = "memo";

	/**
	 * ID
	 */
	public static final String COLUMN_ID = "_id";

	/**
	 * 同期フラグ
	 */
	public static final String COLUMN_SYNC_FLAG = "sync_flg";

	/**
	 * 血圧情報登録時間
	 */
	public static final String COLUMN_CREATE_TIME = "create_at";

	/**
	 * 血圧情報更新時間
	 */
	public static final String COLUMN_UPDATE_TIME = "update_at";

	/**
	 * DBのjoin用クエリ構文 REGIST_DATEの指定なし
	 */
	public static final String JOIN_QUERY =
			"SELECT " +
			DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_ID
			+ ", "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_MEMO
			+ ", "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_REGIST_DATE
			+ ", "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_SYNC_FLAG
			+ ", "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_CREATE_TIME
			+ ", "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_UPDATE_TIME
			+ ", "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_MORNING_1_ID
			+ ","
			+ MergedDailyBloodPressureContract.TABLE_MORNING_1 + "." + BloodPressureContract.COLUMN_REGIST_DATE
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_REGIST_DATE_MORNING_1
			+ ", " + MergedDailyBloodPressureContract.TABLE_MORNING_1 + "." + BloodPressureContract.COLUMN_CONTRACTION
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_CONTRACTION_MORNING_1
			+ ", " + MergedDailyBloodPressureContract.TABLE_MORNING_1 + "." + BloodPressureContract.COLUMN_EXPANSION
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_EXPANSION_MORNING_1
			+ ", " + MergedDailyBloodPressureContract.TABLE_MORNING_1 + "." + BloodPressureContract.COLUMN_PULSE
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_PULSE_MORNING_1
			+ ", " + MergedDailyBloodPressureContract.TABLE_MORNING_1 + "." + BloodPressureContract.COLUMN_SYNC_FLAG
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_SYNC_FLAG_MORNING_1
			+ ", "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_MORNING_2_ID
			+ ","
			+ MergedDailyBloodPressureContract.TABLE_MORNING_2 + "." + BloodPressureContract.COLUMN_REGIST_DATE
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_REGIST_DATE_MORNING_2
			+ ", " + MergedDailyBloodPressureContract.TABLE_MORNING_2 + "." + BloodPressureContract.COLUMN_CONTRACTION
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_CONTRACTION_MORNING_2
			+ ", " + MergedDailyBloodPressureContract.TABLE_MORNING_2 + "." + BloodPressureContract.COLUMN_EXPANSION
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_EXPANSION_MORNING_2
			+ ", " + MergedDailyBloodPressureContract.TABLE_MORNING_2 + "." + BloodPressureContract.COLUMN_PULSE
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_PULSE_MORNING_2
			+ ", " + MergedDailyBloodPressureContract.TABLE_MORNING_2 + "." + BloodPressureContract.COLUMN_SYNC_FLAG
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_SYNC_FLAG_MORNING_2
			+ ", "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_EVENING_1_ID
			+ ","
			+ MergedDailyBloodPressureContract.TABLE_EVENING_1 + "." + BloodPressureContract.COLUMN_REGIST_DATE
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_REGIST_DATE_EVENING_1
			+ ", " + MergedDailyBloodPressureContract.TABLE_EVENING_1 + "." + BloodPressureContract.COLUMN_CONTRACTION
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_CONTRACTION_EVENING_1
			+ ", " + MergedDailyBloodPressureContract.TABLE_EVENING_1 + "." + BloodPressureContract.COLUMN_EXPANSION
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_EXPANSION_EVENING_1
			+ ", " + MergedDailyBloodPressureContract.TABLE_EVENING_1 + "." + BloodPressureContract.COLUMN_PULSE
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_PULSE_EVENING_1
			+ ", " + MergedDailyBloodPressureContract.TABLE_EVENING_1 + "." + BloodPressureContract.COLUMN_SYNC_FLAG
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_SYNC_FLAG_EVENING_1
			+ ", "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_EVENING_2_ID
			+ ","
			+ MergedDailyBloodPressureContract.TABLE_EVENING_2 + "." + BloodPressureContract.COLUMN_REGIST_DATE
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_REGIST_DATE_EVENING_2
			+ ", " + MergedDailyBloodPressureContract.TABLE_EVENING_2 + "." + BloodPressureContract.COLUMN_CONTRACTION
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_CONTRACTION_EVENING_2
			+ ", " + MergedDailyBloodPressureContract.TABLE_EVENING_2 + "." + BloodPressureContract.COLUMN_EXPANSION
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_EXPANSION_EVENING_2
			+ ", " + MergedDailyBloodPressureContract.TABLE_EVENING_2 + "." + BloodPressureContract.COLUMN_PULSE
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_PULSE_EVENING_2
			+ ", " + MergedDailyBloodPressureContract.TABLE_EVENING_2 + "." + BloodPressureContract.COLUMN_SYNC_FLAG
			+ " AS " + MergedDailyBloodPressureContract.COLUMN_SYNC_FLAG_EVENING_2
			+ " FROM " + DailyBloodPressureContract.TABLE_NAME
			+ " LEFT JOIN " + BloodPressureContract.TABLE_NAME + " AS " + MergedDailyBloodPressureContract.TABLE_MORNING_1
			+ " ON "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_MORNING_1_ID
			+ " = "
			+ MergedDailyBloodPressureContract.TABLE_MORNING_1 + "." + BloodPressureContract.COLUMN_ID
			+ " LEFT JOIN " + BloodPressureContract.TABLE_NAME + " AS " + MergedDailyBloodPressureContract.TABLE_MORNING_2
			+ " ON "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_MORNING_2_ID
			+ " = "
			+ MergedDailyBloodPressureContract.TABLE_MORNING_2 + "." + BloodPressureContract.COLUMN_ID
			+ " LEFT JOIN " + BloodPressureContract.TABLE_NAME + " AS " + MergedDailyBloodPressureContract.TABLE_EVENING_1
			+ " ON "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_EVENING_1_ID
			+ " = "
			+ MergedDailyBloodPressureContract.TABLE_EVENING_1 + "." + BloodPressureContract.COLUMN_ID
			+ " LEFT JOIN " + BloodPressureContract.TABLE_NAME + " AS " + MergedDailyBloodPressureContract.TABLE_EVENING_2
			+ " ON "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_EVENING_2_ID
			+ " = "
			+ MergedDailyBloodPressureContract.TABLE_EVENING_2 + "." + BloodPressureContract.COLUMN_ID;

	/**
	 * DBのjoin用クエリ構文 REGIST_DATEの指定あり
	 */
	public static final String JOIN_QUERY_WITH_DATE = JOIN_QUERY
			+ " WHERE "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_REGIST_DATE
			+ " >=? AND "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_REGIST_DATE
			+ " <=?";

	/**
	 * DBのjoin用クエリ構文 SYNC_FLAGの指定あり
	 */
	public static final String JOIN_QUERY_WITH_SYNC_FLAG = JOIN_QUERY
			+ " WHERE "
			+ DailyBloodPressureContract.TABLE_NAME + "." + DailyBloodPressureContract.COLUMN_SYNC_FLAG
			+ " =?";

	// テーブルを新規作成するクエリ

	public static final String CREATE_QUERY =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
					+ ", " + COLUMN_REGIST_DATE + " INTEGER"
					+ ", " + COLUMN_MORNING_1_ID + " INTEGER"
					+ ", " + COLUMN_MORNING_2_ID + " INTEGER"
					+ ", " + COLUMN_EVENING_1_ID + " INTEGER"
					+ ", " + COLUMN_EVENING_2_ID + " INTEGER"
					+ ", " + COLUMN_MEMO + " TEXT"
					+ ", " + COLUMN_SYNC_FLAG + " INTEGER"
					+ ", " + COLUMN_CREATE_TIME + " INTEGER"
					+ ", " + COLUMN_UPDATE_TIME + " INTEGER"
					+ ");";

	// テーブルを削除するクエリ
	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
}
