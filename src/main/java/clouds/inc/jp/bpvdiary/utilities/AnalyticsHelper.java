/*
 * Sends Google Analytics screen-view and event hits through one Tracker held in static fields.
 * init must run first, because sendScreen and sendEvent call the tracker directly and would throw
 * a NullPointerException while it is unset. The public string constants are screen names and
 * button labels grouped by screen in the comments; their values, not their names, are what get
 * sent. Every event goes out with the fixed category "button" and action "tap" and the given
 * string as its label. Null or empty names are logged and dropped.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;
import android.text.TextUtils;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * <p>概要：Google Analytics の計測用ヘルパ
 *
 */
public class AnalyticsHelper {

    /**
     * Set by init and shared by every caller in the process; both fields stay null until init
     * runs.
     */
    private static GoogleAnalytics sAnalytics;
    /**
     * The one tracker all hits go through; sendScreen changes its screen name, which then stays
     * set for hits sent after it.
     */
    private static Tracker sTracker;

    private static final String TAG = "AnalyticsHelper";

    /**
     * Every event shares this category and the action below, so reports tell events apart only by
     * their label.
     */
    private static final String EVENT_CATEGORY = "button";
    private static final String EVENT_ACTION = "tap";

    /************************************************* 画面 ************************************************/
    public static final String AANDD_UA_651BLE_TUTORIAL_SCREEN = "aandd_tutorial";
    /**
     * Screen names: the string value is what appears as the screen when passed to sendScreen, so
     * changing a value reports that screen under a new name.
     */
    public static final String BLOOD_PRESSURE_CAMERA_SCREEN = "bp_camera";
    public static final String BLOOD_PRESSURE_CAMERA_CONFIRM_SCREEN = "bp_camera_confirm";
    public static final String BLOOD_PRESSURE_INPUT_SCREEN = "bp_input";
    public static final String BLOOD_PRESSURE_LIST_SCREEN = "bp_list";
    public static final String BLOOD_PRESSURE_TUTORIAL_SCREEN = "bp_tutorial";
    /**
     * The values "auth_request" and "auth_id" of this and the next constant do not follow the
     * constant names, so search by value when matching reports to code.
     */
    public static final String AUTHENTICATION_CODE_NOT_ARRIVED_SCREEN = "auth_request";
    public static final String AUTHENTICATION_SCREEN = "auth_id";
    public static final String BLOOD_PRESSURE_GRAPH_SCREEN = "bp_graph";
    /**
     * The first-time profile screen reports as "basic_profile", distinct from
     * CONFIG_BASIC_PROFILE_SCREEN's "config_basic_profile".
     */
    public static final String FIRST_TIME_USER_INFO_SETTING_SCREEN = "basic_profile";
    public static final String HOME_SCREEN = "home";
    public static final String LOGIN_SCREEN = "login";
    /**
     * The value "logout" is also used by BUTTON_LOGOUT, and LOGIN_SCREEN's "login" by
     * BUTTON_LOGIN; screen views and events are different hit types, so reports keep them apart.
     */
    public static final String LOGOUT_SCREEN = "logout";
    public static final String MEDICINE_LIST_SCREEN = "med_list";
    public static final String CONFIG_NOTIFICATION_SCREEN = "config_notification";
    public static final String CONFIG_BASIC_PROFILE_SCREEN = "config_basic_profile";
    public static final String IXDADEX_9200T_TUTORIAL_SCREEN = "ixdadex_tutorial";
    public static final String MEDICINE_SEARCH_SCREEN = "med_search";
    /**
     * The value "regist_account" is also the label of BUTTON_REGIST_ACCOUNT and
     * BUTTON_REGIST_ACCOUNT_FROM_LOGIN.
     */
    public static final String REGISTRATION_SCREEN = "regist_account";
    public static final String DISC_LIST_SCREEN = "disc_list";
    public static final String DISC_REGIST_SCREEN = "disc_regist";
    public static final String SYNC_BLOOD_PRESSURE_CONFIRM_SCREEN = "sync_bp_confirm";
    public static final String SYNC_RECEIVE_SCREEN = "sync_receive";
    public static final String SYNC_SETTING_SCREEN = "sync_setting";
    public static final String SPLASH_SCREEN = "splash";
    public static final String SYNC_TUTORIAL_SCREEN = "sync_tutorial";
    public static final String REGULATION_SCREEN = "regulation";
    public static final String TEMPORARY_REGISTRATION_SCREEN = "temp_regist";


    /************************************************* 画面下部メニューボタン *************************************************/
    /* メインメニュー（常駐） */
    public static final String BUTTON_BLOOD_PRESSURE = "blood_pressure";
    /**
     * Button labels from here on are sent by sendEvent as the event label, under category "button"
     * and action "tap".
     */
    public static final String BUTTON_MEDICINE = "medicine";


    /************************************************* 左サイドメニューメニュー項目 *************************************************/
    /* ログイン */
    public static final String BUTTON_LOGIN = "login";
    /* ログアウト */
    public static final String BUTTON_LOGOUT = "logout";


    /************************************************* スプラッシュ画面 *************************************************/
    /* リグレッション/プライバシーポリシー */
    public static final String BUTTON_ACCEPT_FROM_REGULATION = "accept_from_regulation";


    /************************************************* 初回ログイン画面 *************************************************/
    /* 以前にログインしたことがあるアカウントでログイン */
    public static final String BUTTON_LOGIN_FACEBOOK = "login_facebook";
    /**
     * The social login labels follow the pattern login_<service>, so a report filter on the
     * "login_" prefix also matches "login_from_regist_account".
     */
    public static final String BUTTON_LOGIN_TWITTER = "login_twitter";
    public static final String BUTTON_LOGIN_GOOGLE = "login_google";
    /* メールアドレスまたは電話番号でログイン */
    public static final String BUTTON_LOGIN_FROM_REGIST_ACCOUNT = "login_from_regist_account";
    /* パスワードをお忘れの場合 */
    public static final String BUTTON_RESET_PASSWORD = "reset_password_from_login";
    /* メールアドレスまたは電話番号で登録 */
    public static final String BUTTON_REGIST_ACCOUNT = "regist_account";


    /************************************************* アカウント登録画面 *************************************************/
    /* キャンセル/利用者情報も同時に登録 */
    public static final String BUTTON_REGIST_BASIC_PROFILE = "regist_basic_profile";
    /* 送信 */
    public static final String BUTTON_REGIST_AUTH_ID = "regist_auth_id";


    /************************************************* 利用者情報初期設定画面 *************************************************/
    /* 保存 */
    public static final String BUTTON_APPLY_CONFIG_BASIC_PROFILE = "apply_config_basic_profile";
    /* アカウント登録画面に戻る */
    public static final String BUTTON_BACK_FROM_CONFIG_BASIC_PROFILE = "back_from_config_basic_profile";


    /************************************************* 手動認証画面 *************************************************/
    /* IDとパスワードで試す */
    public static final String BUTTON_COMP_AUTH = "comp_auth";
    /* IDとパスワードがもらえていない場合など */
    public static final String BUTTON_NO_AUTH_ID_FROM_AUTH_ID = "no_auth_id_from_auth_id";


    /************************************************* 手動ID認証できない場合画面 *************************************************/
    /* 認証コード再送/リトライ */
    public static final String BUTTON_RESEND_AUTH_ID_FROM_AUTH_ID = "resend_auth_id_from_auth_id";
    /* 手動認証画面に戻る(認証コードを入力) */
    public static final String BUTTON_BACK_FROM_NO_AUTH_ID = "back_from_no_auth_id";


    /************************************************* お薬情報登録画面 *************************************************/
    /* 保存 */
    public static final String BUTTON_REGIST_MEDICINE = "regist_medicine";
    /* キャンセル */
    public static final String BUTTON_BACK_FROM_MED_SEARCH = "back_from_med_search";


    /************************************************* お薬情報一覧画面 *************************************************/
    /* 新規薬登録ボタン */
    public static final String BUTTON_ADD_MEDICINE_FROM_MED_SEARCH = "add_medicine_from_med_search";
    /* 選択したお薬を削除 */
    public static final String BUTTON_DEL_MEDINCE = "del_medicine";
    /* お薬詳細画面に戻る */
    public static final String BUTTON_BACK_FROM_MEDICINE = "back_from_medicine";


    /************************************************* 血圧情報詳細画面 *************************************************/
    /* 手入力 */
    public static final String BUTTON_BP_APPLY_BLOODPRESSSURE = "bp_apply_bloodpressure";


    /************************************************* 血圧通知設定画面 *************************************************/
    /* 保存 */
    public static final String BUTTON_APPLY_CONFIG_NOTIFICATION = "apply_config_notification";
    /* 血圧チャートに戻る */
    public static final String BUTTON_BACK_FROM_CONFIG_NOTIFICATION = "back_from_config_notification";


    /************************************************* 血圧チャート画面 *************************************************/
    /* 一覧に戻る */
    public static final String BUTTON_BP_LIST_FROM_BP_GRAPH = "bp_list_from_bp_graph";
    /* 登録画面 */
    public static final String BUTTON_BP_GRAPH_FROM_BLOODPRESSURE = "bp_graph_from_bloodpressure";
    public static final String BUTTON_BACK_FROM_BP_GRAPH = "back_from_bp_graph";


    /************************************************* 血圧手入力画面 *************************************************/
    /* チャートに戻る */
    public static final String BUTTON_BLOODPRESSURE_FROM_BP_GRAPH = "bloodpressure_from_bp_graph";
    /**
     * Labels of the form X_from_Y combine two screen names; for example,
     * "bp_list_from_bloodpressure" names the bp_list and bloodpressure screens.
     */
    public static final String BUTTON_BP_LIST_FROM_BLOODPRESSURE = "bp_list_from_bloodpressure";
    /* カメラ登録画面へ */
    public static final String BUTTON_CAMERA_FROM_BLOODPRESSURE = "camera_from_bloodpressure";

    /************************************************* 血圧カメラ登録画面 *************************************************/
    /* 血圧登録画面へ */
    public static final String BUTTON_CANCEL_FROM_CAMERA = "cancel_from_camera";

    /************************************************* 血圧カメラ登録確認画面 *************************************************/
    /* 血圧登録画面へ */
    public static final String BUTTON_CANCEL_FROM_BP_CAMERA_CONFIRM = "cancel_from_bp_camera_confirm";
    /* グラフ画面へ */
    public static final String BUTTON_OK_FROM_BP_CAMERA_CONFIRM = "ok_from_bp_camera_confirm";

    /************************************************* 血圧一覧画面 *************************************************/
    /* チャートに戻る */
    public static final String BUTTON_BLOODPRESSURE_FROM_BP_LIST = "bloodpressure_from_bp_list";
    /* 血圧情報詳細画面 */
    public static final String BUTTON_BP_GRAPH_FROM_BP_LIST = "bp_graph_from_bp_list";
    public static final String BUTTON_BACK_FROM_BP_LIST = "back_from_bp_list";

    /* 閉じる */
    public static final String BUTTON_BACK_FROM_BLOODPRESSURE = "back_from_bloodpressure";


    /* 血圧取込み誘導画面 */
    /* Ixdadex 9200T */
    public static final String BUTTON_CALL_9200T = "call_9200t";
    /**
     * The call_ and on_ labels come in pairs sharing a device suffix, as do the omronconnect and
     * ua651 pairs below, so one device's taps can be grouped by suffix.
     */
    public static final String BUTTON_ON_9200T = "on_9200t";
    /* IXDADEX connect */
    public static final String BUTTON_CALL_OMRONCONNECT = "call_omronconnect";
    public static final String BUTTON_ON_OMRONCONNECT = "on_omronconnect";
    /**
     * Its value names ua651 and pairs with BUTTON_ON_UA651, although it sits under the connect
     * heading.
     */
    public static final String BUTTON_CALL_UA651 = "call_ua651";
    /* A&D UA651BLE */
    public static final String BUTTON_ON_UA651 = "on_ua651";
    public static final String BUTTON_ADD_SPHYGMOMANOMETER = "add_sphygmomanometer";
    public static final String BUTTON_BACK_FROM_BP_TUTORIAL = "back_from_bp_tutorial";
    public static final String BUTTON_NEXT_FROM_BP_TUTORIAL = "next_from_bp_tutorial";
    /* 戻る */
    public static final String BUTTON_CANCEL_FROM_SYNC_RECEIVE = "cancel_from_sync_receive";

    public static final String BUTTON_BACK_FROM_SYNC_SETTING = "back_from_sync_setting";
    public static final String BUTTON_SYNC_SETTING_DONE = "sync_setting_done";

    public static final String BUTTON_CANCEL_FROM_SYNC_BP_CONFIRM = "cancel_from_sync_bp_confirm";
    public static final String BUTTON_OK_FROM_SYNC_BP_CONFIRM = "ok_from_sync_bp_confirm";

    /**
     * add, join and del are separate labels, so each disc action is counted on its own.
     */
    public static final String BUTTON_BACK_FROM_DISC_LIST = "back_from_disc_list";
    public static final String BUTTON_ADD_DISC = "add_disc";
    public static final String BUTTON_JOIN_DISC = "join_disc";
    public static final String BUTTON_DEL_DISC = "del_disc";

    /**
     * Same value as BUTTON_REGIST_ACCOUNT, so taps reported through either constant land under one
     * label.
     */
    public static final String BUTTON_REGIST_ACCOUNT_FROM_LOGIN = "regist_account";
    public static final String BUTTON_BACK_FROM_DISC_REGIST = "back_from_disc_regist";
    public static final String BUTTON_UA651_TUTORIAL = "ua651_tutorial";
    public static final String BUTTON_9200T_TUTORIAL = "9200t_tutorial";

    /* Analytics tracker */
    public static void init(final Context context) {
        // The tracker is configured from the global_tracker XML resource.
        sAnalytics = GoogleAnalytics.getInstance(context);
        // Calling init again replaces sTracker with a new tracker, so a screen name set on the old
        // one does not carry over.
        sTracker = sAnalytics.newTracker(R.xml.global_tracker);
    }

    /**
     * Sets the screen name on the shared tracker, then sends a screen view that carries it.
     * Because the name stays set on the tracker, events sent later also carry this screen until
     * the next call. Requires init first.
     */
    public static void sendScreen(final String screen) {
        // TextUtils.isEmpty treats null and "" alike, so either is logged and nothing is sent.
        if (TextUtils.isEmpty(screen)) {
            BPVDiaryLogging.debug("AnalyticsHelper.sendScreen empty screen name");
            return;
        }
        BPVDiaryLogging.debug("AnalyticsHelper.sendScreen " + screen);
        // The name must be set before the hit is built and sent, otherwise the view would be
        // reported under the previous screen.
        sTracker.setScreenName(screen);
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends one event with category "button", action "tap" and the given string as label; for
     * example, sendEvent("add_disc") reports button/tap/add_disc. Requires init first.
     */
    public static void sendEvent(final String event) {
        // Null or empty labels are logged and skipped rather than sent as a blank label.
        if (TextUtils.isEmpty(event)) {
            BPVDiaryLogging.debug("AnalyticsHelper.sendEvent empty event");
            return;
        }
        BPVDiaryLogging.debug("AnalyticsHelper.sendEvent " + event);
        sTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EVENT_CATEGORY)
                .setAction(EVENT_ACTION)
                .setLabel(event)
                .build());
    }

}
