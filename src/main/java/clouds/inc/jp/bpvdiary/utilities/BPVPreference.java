/*
 * Saves the view width and height as two ints in the private "bpv_table" preferences file and
 * reads each one back separately.
 */
package clouds.inc.jp.bpvdiary.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * Comment   : 設定を管理する
 */
public final class BPVPreference {

    private static final String PREFERENCE_TABLE_NAME = "bpv_table";
    private static final String PREFERENCE_VIEW_WIDTH_NAME = "view_width";
    private static final String PREFERENCE_VIEW_HEIGHT_NAME = "view_height";

    /**
     * 画面の縦横サイズを永続化するためのAPIです
     *
     * @param context   保存をするために利用をするContext
     */
    public static void initViewSize(final Context context, final int width, final int height) {
        // A null context returns without saving anything.
        if (context == null) {
            return;
        }
        final SharedPreferences sharedPreferences
                = context.getSharedPreferences(PREFERENCE_TABLE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREFERENCE_VIEW_WIDTH_NAME, width);
        editor.putInt(PREFERENCE_VIEW_HEIGHT_NAME, height);
        // commit writes both values together before returning, so getters called right afterwards
        // see them.
        editor.commit();
    }

    /**
     * 画面表示の横サイズを取得します
     *
     * @return  横サイズ 読み込みに失敗時は「０」が返ります
     */
    public static int getViewWidthLength(final Context context) {
        // Returns 0 both for a null context and when no width was ever saved, so callers cannot
        // tell those cases apart from a stored width of 0.
        if (context == null) {
            return 0;
        }
        final SharedPreferences sharedPreferences
                = context.getSharedPreferences(PREFERENCE_TABLE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(PREFERENCE_VIEW_WIDTH_NAME, 0);
    }

    /**
     * 画面表示の縦サイズを取得します
     *
     * @return  縦サイズ 読み込みに失敗時は「０」が返ります
     */
    public static int getViewHeightLength(final Context context) {
        // Same rule as the width: 0 for a null context or a missing value.
        if (context == null) {
            return 0;
        }
        final SharedPreferences sharedPreferences
                = context.getSharedPreferences(PREFERENCE_TABLE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(PREFERENCE_VIEW_HEIGHT_NAME, 0);
    }
}
