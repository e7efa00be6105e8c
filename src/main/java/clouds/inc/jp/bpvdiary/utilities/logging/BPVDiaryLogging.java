/*
 * Static wrappers over android.util.Log that put every message under one fixed tag; debug and
 * warning output is dropped unless IS_DEBUGGING is true, while verbose, info and error are always
 * logged.
 */
package clouds.inc.jp.bpvdiary.utilities.logging;

import android.util.Log;

/**
 * アプリ用ロガー
 */
public class BPVDiaryLogging {
    public static final boolean IS_DEBUGGING = true;
    public static final boolean IS_LEVEL_2_DEBUGGING = false;
    public static final String LOG_TAG = "clouds.inc.jp.bpvdiary";

    public static void debug(String str) {
        if(IS_DEBUGGING) Log.d(LOG_TAG, str);
    }

    public static void verbose(String str) {
        Log.v(LOG_TAG, str);
    }

    public static void info(String str) {
        Log.i(LOG_TAG, str);
    }

    public static void warning(String str) {
        if(IS_DEBUGGING) Log.w(LOG_TAG, str);
    }

    public static void error(String str) {
        Log.e(LOG_TAG, str);
    }
}
