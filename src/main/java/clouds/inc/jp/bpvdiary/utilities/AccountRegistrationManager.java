/*
 * Keeps the email and phone number of a registered account in the private "registered_account"
 * shared preferences file. saveRegisteredAccount logs the response fields and writes both values.
 * getRegisteredAccount reads them back with the email taking priority. clearRegisteredAccount
 * wipes the file, so a later read returns an empty string.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import clouds.inc.jp.bpvdiary.models.AccountCreatedResponse;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

/**
 * <p>概要：アカウント登録を管理
 */
public class AccountRegistrationManager {
    public static final String ACCOUNT_REGISTRATION_PREFERENCE = "registered_account";
    public static final String EMAIL_IDENTIFIER = "email";
    public static final String PHONE_IDENTIFIER = "phone";

    /**
     * 登録したユーザアカウント情報を保存
     *
     * @param context             アプリケーションコンテキスト
     * @param accountCreatedResponse 登録したアカウント情報
     */
    public static void saveRegisteredAccount(final Context context, final AccountCreatedResponse accountCreatedResponse) {
        BPVDiaryLogging.debug("id = " + accountCreatedResponse.getId());
        BPVDiaryLogging.debug("code = " + accountCreatedResponse.getCode());
        BPVDiaryLogging.debug("registration Status = " + accountCreatedResponse.getRegistrationStatus());
        BPVDiaryLogging.debug("email = " + accountCreatedResponse.getEmail());
        BPVDiaryLogging.debug("phoneNumber = " + accountCreatedResponse.getPhoneNo());

        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(ACCOUNT_REGISTRATION_PREFERENCE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each save overwrites both keys, so values from an earlier account do not linger beside
        // the new ones.
        editor.putString(EMAIL_IDENTIFIER, accountCreatedResponse.getEmail());
        editor.putString(PHONE_IDENTIFIER, accountCreatedResponse.getPhoneNo());
        // commit writes synchronously before returning, so a getRegisteredAccount call made right
        // afterwards sees the new values.
        editor.commit();
    }

    /**
     * 保存したユーザアカウント情報を消去
     *
     * @param context アプリケーションコンテキスト
     */
    public static void clearRegisteredAccount(final Context context) {
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(ACCOUNT_REGISTRATION_PREFERENCE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in this preferences file, not only the two written by
        // saveRegisteredAccount, and commit applies the removal before the method returns.
        editor.clear();
        editor.commit();
    }

    /**
     * 登録済みアカウント（メールアドレスまたは電話番号）を取得する
     *
     * @param context アプリケーションコンテキスト
     * @return 登録済みアカウント
     */
    public static String getRegisteredAccount(final Context context) {
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(ACCOUNT_REGISTRATION_PREFERENCE, Context.MODE_PRIVATE);

        // Missing keys read as "". Example: email "" and phone "09012345678" returns the phone
        // number; if neither is stored the result is "" rather than null.
        final String emailOrPhoneNumber = sharedPreferences.getString(EMAIL_IDENTIFIER, "");
        final String phoneNumberOrEmail = sharedPreferences.getString(PHONE_IDENTIFIER, "");

        // email が空なら phone を返す
        return TextUtils.isEmpty(emailOrPhoneNumber) ? phoneNumberOrEmail : emailOrPhoneNumber;
    }
}
