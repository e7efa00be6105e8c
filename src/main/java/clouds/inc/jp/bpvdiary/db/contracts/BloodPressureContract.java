/*
 * Holds the names shared by code that reads and writes the bpv_info table: its content URI under
 * the clouds.inc.jp.bpvdiary.bloodpressure authority, its MIME types, its column names, and the
 * SQL to create and drop it. Each row stores regist_date as TEXT, and hbp, lbp, pulse, the sync
 * flag and the create and update times as INTEGER. Rows are keyed by an autoincrement _id, which
 * the bpv_daily_info slot columns refer to.
 */
package clouds.inc.jp.bpvdiary.db.contracts;

import android.content.ContentResolver;
import android.net.Uri;

public class BloodPressureContract {

	/**
	 * テーブル名
	 */
	public static final String TABLE_NAME = "bpv_info";

	// DBに渡す用のuri情報
	public static final Uri CONTENT_URI = Uri.parse("content://clouds.inc.jp.bpvdiary.bloodpressure/" + TABLE_NAME);
	/**
	 * The directory type adds an s to the table name, giving vnd.android.cursor.dir/bpv_infos,
	 * while the item type below keeps vnd.android.cursor.item/bpv_info.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME + "s";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + TABLE_NAME;

	/**
	 * 血圧情報登録日付
	 */
	public static final String COLUMN_REGIST_DATE = "regist_date";

	/**
	 * 血圧情報収縮期
	 */
	public static final String COLUMN_CONTRACTION = "hbp";

	/**
	 * 血圧情報拡張期
	 */
	public static final String COLUMN_EXPANSION = "lbp";

	/**
	 * 血圧情報脈拍
	 */
	public static final String COLUMN_PULSE = "pulse";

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

	// テーブルを新規作成するクエリ

	public static final String CREATE_QUERY =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
					+ ", " + COLUMN_REGIST_DATE + " TEXT"
					+ ", " + COLUMN_CONTRACTION + " INTEGER"
					+ ", " + COLUMN_EXPANSION + " INTEGER"
					+ ", " + COLUMN_PULSE + " INTEGER"
					+ ", " + COLUMN_SYNC_FLAG + " INTEGER"
					+ ", " + COLUMN_CREATE_TIME + " INTEGER"
					+ ", " + COLUMN_UPDATE_TIME + " INTEGER"
					+ ");";

	// テーブルを削除するクエリ
	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
}
