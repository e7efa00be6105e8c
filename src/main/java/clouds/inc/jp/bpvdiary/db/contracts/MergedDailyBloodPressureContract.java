package clouds.inc.jp.bpvdiary.db.contracts;

/**
 * joinの際に結合されたテーブルから抽出した内容をまとめるための
 * アダプターに格納用クラス.
 */

public class MergedDailyBloodPressureContract {
	/**
	 * 朝収縮期
	 */
	public static final String COLUMN_CONTRACTION_MORNING_1 = "hbp_m1";

	/**
	 * 朝拡張期
	 */
	public static final String COLUMN_EXPANSION_MORNING_1 = "lbp_m1";

	/**
	 * 朝収縮期
	 */
	public static final String COLUMN_CONTRACTION_MORNING_2 = "hbp_m2";

	/**
	 * 朝拡張期
	 */
	public static final String COLUMN_EXPANSION_MORNING_2 = "lbp_m2";

	/**
	 * 晩収縮期
	 */
	public static final String COLUMN_CONTRACTION_EVENING_1 = "hbp_n1";

	/**
	 * 晩拡張期
	 */
	public static final String COLUMN_EXPANSION_EVENING_1 = "lbp_n1";

	/**
	 * 晩収縮期
	 */
	public static final String COLUMN_CONTRACTION_EVENING_2 = "hbp_n2";

	/**
	 * 晩拡張期
	 */
	public static final String COLUMN_EXPANSION_EVENING_2 = "lbp_n2";

	/**
	 * 朝１登録日付
	 */
	public static final String COLUMN_REGIST_DATE_MORNING_1 = "regist_date_m1";

	/**
	 * 朝２登録日付
	 */
	public static final String COLUMN_REGIST_DATE_MORNING_2 = "regist_date_m2";

	/**
	 * 晩１登録日付
	 */
	public static final String COLUMN_REGIST_DATE_EVENING_1 = "regist_date_n1";

	/**
	 * 晩２登録日付
	 */
	public static final String COLUMN_REGIST_DATE_EVENING_2 = "regist_date_n2";

	/**
	 * 脈拍朝１
	 */
	public static final String COLUMN_PULSE_MORNING_1 = "pulse_m1";

	/**
	 * 脈拍朝２
	 */
	public static final String COLUMN_PULSE_MORNING_2 = "pulse_m2";

	/**
	 * 脈拍晩１
	 */
	public static final String COLUMN_PULSE_EVENING_1 = "pulse_n1";

	/**
	 * 脈拍晩２
	 */
	public static final String COLUMN_PULSE_EVENING_2 = "pulse_n2";

	/**
	 * 同期フラグ朝１
	 */
	public static final String COLUMN_SYNC_FLAG_MORNING_1 = "sync_flg_m1";

	/**
	 * 同期フラグ朝２
	 */
	public static final String COLUMN_SYNC_FLAG_MORNING_2 = "sync_flg_m2";

	/**
	 * 同期フラグ晩１
	 */
	public static final String COLUMN_SYNC_FLAG_EVENING_1 = "sync_flg_n1";

	/**
	 * 同期フラグ晩２
	 */
	public static final String COLUMN_SYNC_FLAG_EVENING_2 = "sync_flg_n2";

	/**
	 * 朝１のテーブル名
	 */
	public static final String TABLE_MORNING_1 = "bpv_m1";

	/**
	 * 朝２のテーブル名
	 */
	public static final String TABLE_MORNING_2 = "bpv_m2";

	/**
	 * 夜１のテーブル名
	 */
	public static final String TABLE_EVENING_1 = "bpv_n1";

	/**
	 * 夜２のテーブル名
	 */
	public static final String TABLE_EVENING_2 = "bpv_n2";
}
