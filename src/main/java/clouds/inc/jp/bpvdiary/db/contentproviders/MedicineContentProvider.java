/*
 * Serves the medicine_info table through a ContentProvider. onCreate builds one MedicineDbHelper.
 * query, update, delete and insert each resolve the URI with the shared static UriMatcher, run the
 * matching SQLiteDatabase call on medicine_info, and throw IllegalArgumentException for any other
 * URI. A URI ending in a numeric id narrows query, update and delete to that row by putting an _id
 * test in front of the caller's selection. Writes call notifyChange, and query cursors register
 * for notifications on their request URI. The call entry point can also close the database and
 * delete the file named DB_NAME.
 */
package clouds.inc.jp.bpvdiary.db.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import clouds.inc.jp.bpvdiary.db.contracts.MedicineContract;
import clouds.inc.jp.bpvdiary.db.helpers.MedicineDbHelper;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

public class MedicineContentProvider extends ContentProvider {

    private static final String TAG = MedicineContentProvider.class.getSimpleName();

    /**
     * データベース名
     */
    public static final String DB_NAME = "medicine.db";

    /**
     * データベースバージョン
     */
    public static final int DB_VERSION = 1;

    /**
     * このContentProviderのAuthority
     */
    public static final String AUTHORITY = "clouds.inc.jp.bpvdiary.medicine";

    /**
     * URIでの取得時指定用
     */
    public static final int BPV_MEDICINES = 1;
    /**
     * Match code for one row: the table path followed by a numeric id, as in medicine_info/5.
     */
    public static final int BPV_MEDICINE = 2;
    /**
     * Shared by every instance and filled once by the static block below. A URI matching neither
     * pattern gives NO_MATCH, which reaches the default branch, and so the exception, in getType,
     * query, update, delete and insert.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, MedicineContract.TABLE_NAME, BPV_MEDICINES);
        // The # wildcard only matches a segment made of digits, so when this code is chosen the id
        // later read with getPathSegments().get(1) is numeric.
        sUriMatcher.addURI(AUTHORITY, MedicineContract.TABLE_NAME + "/#", BPV_MEDICINE);
    }

    /**
     * Created in onCreate and reused by every query and write; each operation asks it for a
     * database instead of keeping one open.
     */
    private MedicineDbHelper mMedicineDbHelper;

    /**
     * Opens the writable database and closes it again, then Context.deleteDatabase removes the
     * file named DB_NAME together with its journal files. The close comes first so the helper's
     * handle is released before the file goes away.
     */
    public void clearDatabases() {
        // データベースを開く
        SQLiteDatabase writableDatabase = mMedicineDbHelper.getWritableDatabase();
        // データベースを閉じる
        writableDatabase.close();
        getContext().deleteDatabase(DB_NAME);
    }
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method name skips the deletion; in both cases the returned Bundle comes from
        // the base ContentProvider.call.
        if(method.equals("clearDatabases")){
            clearDatabases();
        }
        return super.call(method, arg, extras);
    }

    @Override
    public boolean onCreate() {
        // データ登録/取得対応クラスの実体を構築
        mMedicineDbHelper = new MedicineDbHelper(getContext());
        // 特別新たに処理を必要としないのでtrueを返却
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Maps the two match codes to MedicineContract's MIME strings:
        // vnd.android.cursor.dir/medicine_infos for the table and
        // vnd.android.cursor.item/medicine_info for one row.
        int uriType = sUriMatcher.match(uri);
        switch (uriType) {
            case BPV_MEDICINES: {
                return MedicineContract.CONTENT_TYPE;
            }
            case BPV_MEDICINE: {
                return MedicineContract.CONTENT_ITEM_TYPE;
            }
            default: {
                throw new IllegalArgumentException("Unknown Uri = " + uri);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        BPVDiaryLogging.debug("MedicineContentProvider.query uri = " + uri);
        BPVDiaryLogging.debug("MedicineContentProvider.query projection = " + projection);
        BPVDiaryLogging.debug("MedicineContentProvider.query selection = " + selection);
        BPVDiaryLogging.debug("MedicineContentProvider.query selectionArgs = " + selectionArgs);
        BPVDiaryLogging.debug("MedicineContentProvider.query sortOrder = " + sortOrder);
        Cursor queryCursor = null;
        SQLiteDatabase database = mMedicineDbHelper.getReadableDatabase();
        switch (sUriMatcher.match(uri)) {
            case BPV_MEDICINE: {
                // Segment 0 is medicine_info and segment 1 is the id. With the URI medicine_info/5
                // and the selection sync_flg = ? the query runs with _id = 5 AND (sync_flg = ?).
                // The id is written inline, not as a placeholder, so the caller's selectionArgs
                // still line up. The parentheses keep an OR in the caller's selection from
                // escaping the id test.
                String id = uri.getPathSegments().get(1);
                selection = MedicineContract.COLUMN_ID + " = " + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                queryCursor = database.query(
                        MedicineContract.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
            } break;
            case BPV_MEDICINES: {
                queryCursor = database.query(
                        MedicineContract.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
            } break;
            default: {
                throw new IllegalArgumentException("Unknown Uri = " + uri);
            }
        }
        // Registers the cursor against the request URI, so the notifyChange calls made by update,
        // delete and insert can tell the cursor's observers that its data changed.
        queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

        return queryCursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        BPVDiaryLogging.debug("MedicineContentProvider.update uri = " + uri);
        BPVDiaryLogging.debug("MedicineContentProvider.update selection = " + selection);
        BPVDiaryLogging.debug("MedicineContentProvider.update selectionArgs = " + selectionArgs);
        int updateCount = 0;
        SQLiteDatabase database = mMedicineDbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case BPV_MEDICINE: {
                String id = uri.getPathSegments().get(1);
                // Same id prefixing as query. With no extra selection the clause is just _id = 5,
                // and since _id is the primary key at most one row changes. The notifyChange after
                // the switch runs even when the count is 0.
                selection = MedicineContract.COLUMN_ID + " = " + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                updateCount = database.update(
                        MedicineContract.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
            } break;
            case BPV_MEDICINES: {
                updateCount = database.update(
                        MedicineContract.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
            } break;
            default: {
                throw new IllegalArgumentException("Unknown Uri = " + uri);
            }
        }
        // 更新を通知
        getContext().getContentResolver().notifyChange(uri, null);

        return updateCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        BPVDiaryLogging.debug("MedicineContentProvider.delete uri = " + uri);
        BPVDiaryLogging.debug("MedicineContentProvider.delete selection = " + selection);
        BPVDiaryLogging.debug("MedicineContentProvider.delete selectionArgs = " + selectionArgs);
        int deleteCount = 0;
        SQLiteDatabase database = mMedicineDbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case BPV_MEDICINE: {
                String id = uri.getPathSegments().get(1);
                selection = MedicineContract.COLUMN_ID + " = " + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                deleteCount = database.delete(
                        MedicineContract.TABLE_NAME,
                        selection,
                        selectionArgs);
            } break;
            // On the table URI the caller's selection passes through unchanged, so a null
            // selection deletes every row of medicine_info.
            case BPV_MEDICINES: {
                deleteCount = database.delete(
                        MedicineContract.TABLE_NAME,
                        selection,
                        selectionArgs);
            } break;
            default: {
                throw new IllegalArgumentException("Unknown Uri = " + uri);
            }
        }
        // 更新を通知
        getContext().getContentResolver().notifyChange(uri, null);

        return deleteCount;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        BPVDiaryLogging.debug("MedicineContentProvider.insert uri = " + uri);
        long insertId = -1;
        // Only the table URI is accepted; an item URI such as medicine_info/5 throws
        // IllegalArgumentException.
        switch (sUriMatcher.match(uri)) {
            // 服薬情報を登録する場合
            case BPV_MEDICINES: {
                insertId = mMedicineDbHelper.getWritableDatabase().insert(
                        MedicineContract.TABLE_NAME,
                        null,
                        values);
            } break;
            default: {
                throw new IllegalArgumentException("Unknown Uri = " + uri);
            }
        }

        if (insertId > 0) {
            Uri insertUri = ContentUris.withAppendedId(MedicineContract.CONTENT_URI, insertId);
            // 更新を通知
            getContext().getContentResolver().notifyChange(insertUri, null);
            // 登録したレコードのIDを付与したURIを返却
            return insertUri;
        } else {
            // Failure is signalled by this exception, so insert never returns null.
            throw new SQLException("Failed to insert uri = " + uri);
        }
    }
}
