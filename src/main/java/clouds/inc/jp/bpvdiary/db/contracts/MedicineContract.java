/*
 * Holds the names for the medicine_info table served by MedicineContentProvider: a content URI
 * built from that provider's AUTHORITY, the MIME types its getType returns, the column names, and
 * the CREATE and DROP statements. Rows hold medicine_id and medicine_name as TEXT and the sync
 * flag and create and update times as INTEGER, keyed by an autoincrement _id.
 */
package clouds.inc.jp.bpvdiary.db.contracts;

import android.content.ContentResolver;
import android.net.Uri;

import clouds.inc.jp.bpvdiary.db.contentproviders.MedicineContentProvider;

public class MedicineContract {

	/**
	 * テーブル名
	 */
	public static final String TABLE_NAME = "medicine_info";

	// DBに渡す用のuri情報
	public static final Uri CONTENT_URI = Uri.parse("content://" + MedicineContentProvider.AUTHORITY + "/" + TABLE_NAME);
	/**
	 * The path of CONTENT_URI is just TABLE_NAME, the same string the provider's UriMatcher
	 * registers. CONTENT_URI therefore matches BPV_MEDICINES, and CONTENT_URI with /id appended
	 * matches BPV_MEDICINE.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + TABLE_NAME + "s";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + TABLE_NAME;

	/**
	 * 服薬情報ID
	 */
	public static final String COLUMN_MEDICINE_ID = "medicine_id";

	/**
	 * 服薬情報名
	 */
	public static final String COLUMN_MEDICINE_NAME = "medicine_name";

	/**
	 * ID
	 */
	public static final String COLUMN_ID = "_id";

	/**
	 * 同期フラグ
	 */
	public static final String COLUMN_SYNC_FLAG = "sync_flg";

	/**
	 * 服薬情報登録時間
	 */
	public static final String COLUMN_CREATED_TIME = "create_at";

	/**
	 * 服薬情報更新時間
	 */
	public static final String COLUMN_UPDATED_TIME = "update_at";

	// テーブルを新規作成するクエリ

	public static final String CREATE_QUERY =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
					+ ", " + COLUMN_MEDICINE_ID + " TEXT"
					+ ", " + COLUMN_MEDICINE_NAME + " TEXT"
					+ ", " + COLUMN_SYNC_FLAG + " INTEGER"
					+ ", " + COLUMN_CREATED_TIME + " INTEGER"
					+ ", " + COLUMN_UPDATED_TIME + " INTEGER"
					+ ");";

	// テーブルを削除するクエリ
	public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
}
