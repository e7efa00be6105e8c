/*
 * Builds every endpoint URL once by appending a path to the base URL string, and shares the URLs
 * through a lazily created singleton.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;

import clouds.inc.jp.bpvdiary.R;

/**
 * The server API's URLs, all built from the one base-URL setting (R.string.base_url).
 */
public class HTTPUtilities {

    private static HTTPUtilities sInstance;

    public final String LATEST_VERSION;
    public final String LOGIN;
    public final String REGISTRATION;
    public final String USER;
    public final String USER_CONFIRM;
    public final String USER_CONFIRMATION_CODE;
    public final String INFO;
    public final String NOTIFICATION;
    public final String PATIENT_VITAL_SEARCH;
    public final String PATIENT_VITAL_CREATE;
    public final String MEDICINE_SEARCH;
    public final String MEDICINE_RECORD;

    private HTTPUtilities(Context context) {
        // Paths are appended with no separator, so base_url must end with a slash. For example, a
        // base ending in "api/" gives "api/login".
        String base = context.getString(R.string.base_url);
        LATEST_VERSION = base + "version";
        LOGIN = base + "login";
        REGISTRATION = base + "register";
        USER = base + "user";
        USER_CONFIRM = base + "user/confirm";
        USER_CONFIRMATION_CODE = base + "user/confirmation_code";
        INFO = base + "info";
        NOTIFICATION = base + "notification";
        PATIENT_VITAL_SEARCH = base + "patient_vital/search";
        PATIENT_VITAL_CREATE = base + "patient_vital";
        MEDICINE_SEARCH = base + "medicine/search";
        MEDICINE_RECORD = base + "medicine_record";
    }

    /**
     * Synchronized so two threads can't both create the instance. The application context is used
     * so no activity is held, and the URLs stay fixed at the first call's base_url.
     */
    public static synchronized HTTPUtilities instace(Context context) {
        if (sInstance == null) {
            sInstance = new HTTPUtilities(context.getApplicationContext());
        }
        return sInstance;
    }
}
