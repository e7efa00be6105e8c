/*
 * Holds the string keys and values exchanged through the plugin: the result key, a device-code key
 * with one three-character ID per supported device, a category key with category IDs, and the keys
 * of fields attached to a measurement result.
 */
package jp.welvovan.welvovan_device_connect;

public class Constants {
    /** プラグインコード */
    public static final String RESULT_CODE = "result";

    /** デバイスコード */
    public static final String DEVICE_CODE = "device_code"; // デバイス種別
    /** 各デバイスのID */
    public static final String DEVICE_TERUMO = "trm"; // テルモ
    public static final String DEVICE_SANWA = "skk"; // 三和
    public static final String DEVICE_IXDADEX = "omr"; // IXDADEX
    public static final String DEVICE_IXDADEX_CONNECT = "omc"; // オムロンコネクト
    public static final String DEVICE_ARKLAY = "ark"; // アークレイ
    public static final String DEVICE_GOOGLE_FIT = "gft"; // Google fit
    public static final String DEVICE_AANDD = "a&d"; // A&D E&L

    /**
     * CAT_CODE is the key, and the CAT_ constants below are the values stored under it, in the
     * same way DEVICE_CODE pairs with the DEVICE_ IDs.
     */
    public static final String CAT_CODE = "category_code";  // カテゴリーコード
    /** カテゴリーのID */
    public static final String CAT_MOTION = "exercises";  // 運動
    public static final String CAT_MEDICINES = "medicines"; // 服薬
    public static final String CAT_MEDICINES_SHOW_LIST = "medicines_show_list";
    public static final String CAT_FOOD = "cat_food"; // 食事
    public static final String CAT_WEIGHT = "weights"; // 体重
    public static final String CAT_BLOOD_PRESSURE = "blood_pressures"; // 血圧
    public static final String CAT_BLOOD_GLUCOSE = "blood_sugars"; // 血糖値
    public static final String CAT_SPECIMENS = "specimens"; // 尿・便
    public static final String CAT_CAVIS = "cavis"; // CAVIS
    public static final String CAT_ACTION = "actions"; // 行動データ
    public static final String CAT_ACTION_NOT_REGISTERED = "action_not_registered";

    /** 測定結果に付与される情報のキー */
    public static final String VITAL_DAY = "day"; // 測定日時(細分)
    /**
     * VITAL_TIMESTAMP and VITAL_BP_TIME carry the same translation comment but are different keys,
     * timestamp and time, so one cannot be read in place of the other.
     */
    public static final String VITAL_TIMESTAMP = "timestamp"; // 測定日時
    public static final String VITAL_BP_SYSTOLIC = "systolicVal"; // 最高血圧
    public static final String VITAL_BP_DIASTOLIC = "diastolicVal"; // 最低血圧
    public static final String VITAL_BP_PULSE = "pulse"; // 脈拍
    public static final String VITAL_BP_MEANAP = "meanApVal"; // 平均血圧
    public static final String VITAL_BP_TIME = "time"; // 測定日時
    public static final String VITAL_EXTRA = "device_extra";
}
