/*
 * Keeps the login token and its expiry time in private preferences and mirrors the token in a
 * static field. isTokenExpired reloads that field from preferences, so within a process getsToken
 * returns null until saveToken or isTokenExpired has run; callers check expiry first and then read
 * the token. logOut empties the preferences and the field and clears the user's other local data.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The login token: saved in preferences, with an in-memory copy for getsToken.
 */
public class LoginInfoManager {

    public static final String LOGIN_INFO_PREFERENCE = "login_info";
    public static final String TOKEN_IDENTIFIER = "access_token";
    public static final String EXPIRY_IDENTIFIER = "expiry";
    private static final int HTTP_UNAUTHORIZED = 401;

    private static String sToken;

    public static void saveToken(Context context, String token, long expiryMillis) {
        context.getSharedPreferences(LOGIN_INFO_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString(TOKEN_IDENTIFIER, token)
                .putLong(EXPIRY_IDENTIFIER, expiryMillis)
                .commit();
        // Keeps the in-memory copy in step, so getsToken works right after login without a reload.
        sToken = token;
    }

    /**
     * True when there is no token or it does not expire after now.
     */
    public static boolean isTokenExpired(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(LOGIN_INFO_PREFERENCE, Context.MODE_PRIVATE);
        sToken = preferences.getString(TOKEN_IDENTIFIER, null);
        // A stored token with no expiry reads as 0 and so counts as expired; the field is loaded
        // from preferences in every case.
        return sToken == null || preferences.getLong(EXPIRY_IDENTIFIER, 0) <= System.currentTimeMillis();
    }

    public static String getsToken() {
        return sToken;
    }

    public static boolean checkResposeCodeForTokenExpired(int responseCode) {
        return responseCode == HTTP_UNAUTHORIZED;
    }

    /**
     * Clears the token, the user info and both local databases.
     */
    public static void logOut(Context context) {
        context.getSharedPreferences(LOGIN_INFO_PREFERENCE, Context.MODE_PRIVATE).edit().clear().commit();
        sToken = null;
        UserInfoManager.clearUserInfo(context);
        for (String authority : new String[]{"clouds.inc.jp.bpvdiary.bloodpressure", "clouds.inc.jp.bpvdiary.medicine"}) {
            context.getContentResolver().call(Uri.parse("content://" + authority), "clearDatabases", null, null);
        }
    }
}
