/*
 * Exposes a SQLite store of blood-pressure readings through Android's ContentProvider interface,
 * routing each URI through sUriMatcher to the bpv_info table or the bpv_daily_info table, either
 * as a whole table or as one row picked by a numeric id. Plain table access goes through
 * SQLiteDatabase query, insert, update and delete. Reads of daily records instead run a raw SQL
 * join that pulls in up to four linked bpv_info rows. The helper built in onCreate is the shared
 * state every other method opens its database from, so onCreate must run first. Query cursors are
 * registered on their URI and every successful write calls notifyChange.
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

import clouds.inc.jp.bpvdiary.db.contracts.BloodPressureContract;
import clouds.inc.jp.bpvdiary.db.contracts.DailyBloodPressureContract;
import clouds.inc.jp.bpvdiary.db.helpers.BloodPressureDbHelper;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

public class BloodPressureContentProvider extends ContentProvider {

    /**
     * Authority every pattern in sUriMatcher is registered under; a URI with any other authority
     * does not match and is rejected by each switch.
     */
    public final static String AUTHORITY = "clouds.inc.jp.bpvdiary.bloodpressure";
    /**
     * File name passed to Context.deleteDatabase in clearDatabases.
     */
    public final static String DB_NAME = "blood_pressure.db";
    public final static int DB_VERSION = 1;

    /**
     * Match codes returned by sUriMatcher: odd values name a whole table, even values a single row
     * whose id is the last path segment.
     */
    public final static int BPV_INFOS = 1;
    public final static int BPV_INFO = 2;

    public final static int DAILY_BPV_INFOS = 3;
    public final static int DAILY_BPV_INFO = 4;

    // Daily record joined with its four referenced measurements (morning 1/2, night 1/2)
    private final static String DAILY_BPV_INFO_SELECT =
            "SELECT bpv_daily_info._id, bpv_daily_info.memo, bpv_daily_info.regist_day, bpv_daily_info.sync_flg, bpv_daily_info.create_at, bpv_daily_info.update_at, "
            + "bpv_daily_info.bpv_m1_id,bpv_m1.regist_date AS regist_date_m1, bpv_m1.hbp AS hbp_m1, bpv_m1.lbp AS lbp_m1, bpv_m1.pulse AS pulse_m1, bpv_m1.sync_flg AS sync_flg_m1, "
            + "bpv_daily_info.bpv_m2_id,bpv_m2.regist_date AS regist_date_m2, bpv_m2.hbp AS hbp_m2, bpv_m2.lbp AS lbp_m2, bpv_m2.pulse AS pulse_m2, bpv_m2.sync_flg AS sync_flg_m2, "
            + "bpv_daily_info.bpv_n1_id,bpv_n1.regist_date AS regist_date_n1, bpv_n1.hbp AS hbp_n1, bpv_n1.lbp AS lbp_n1, bpv_n1.pulse AS pulse_n1, bpv_n1.sync_flg AS sync_flg_n1, "
            + "bpv_daily_info.bpv_n2_id,bpv_n2.regist_date AS regist_date_n2, bpv_n2.hbp AS hbp_n2, bpv_n2.lbp AS lbp_n2, bpv_n2.pulse AS pulse_n2, bpv_n2.sync_flg AS sync_flg_n2 "
            + "FROM bpv_daily_info "
            + "LEFT JOIN bpv_info AS bpv_m1 ON bpv_daily_info.bpv_m1_id = bpv_m1._id "
            + "LEFT JOIN bpv_info AS bpv_m2 ON bpv_daily_info.bpv_m2_id = bpv_m2._id "
            + "LEFT JOIN bpv_info AS bpv_n1 ON bpv_daily_info.bpv_n1_id = bpv_n1._id "
            + "LEFT JOIN bpv_info AS bpv_n2 ON bpv_daily_info.bpv_n2_id = bpv_n2._id";

    /**
     * Built with NO_MATCH as the root code, so match returns -1 for any unregistered path and
     * every switch sends that to its default branch, which throws IllegalArgumentException.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private BloodPressureDbHelper mBloodPressureHelper;

    static {
        sUriMatcher.addURI(AUTHORITY,
                "bpv_info",
                BPV_INFOS);
        // "#" matches only a segment of digits, so for a row URI getPathSegments().get(1) is
        // always a numeric id, e.g. bpv_info/5 gives the segments ["bpv_info", "5"].
        sUriMatcher.addURI(AUTHORITY,
                "bpv_info/#",
                BPV_INFO);

        sUriMatcher.addURI(AUTHORITY,
                "bpv_daily_info",
                DAILY_BPV_INFOS);
        sUriMatcher.addURI(AUTHORITY,
                "bpv_daily_info/#",
                DAILY_BPV_INFO);
    }

    /**
     * データベースを削除する
     */
    public void clearDatabases() {
        // Opening and then closing the writable database releases the open connection before the
        // file is removed; deleteDatabase then removes the file named DB_NAME.
        mBloodPressureHelper.getWritableDatabase().close();
        getContext().deleteDatabase(DB_NAME);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras){
        // Only the method name "clearDatabases" has an effect here; for that name and for any
        // other, the result comes from the base implementation.
        if(method.equals("clearDatabases")){
            clearDatabases();
        }
        return super.call(method,arg,extras);
    }
    /**
     * onCreate Method
     */
    @Override
    public boolean onCreate() {
        // Only constructs the helper and returns true; no database is opened here, so reads and
        // writes open it on their first call.
        mBloodPressureHelper = new BloodPressureDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        // Collection URIs map to a "dir" MIME type and single-row URIs to an "item" type; anything
        // else throws rather than returning null.
        switch (sUriMatcher.match(uri)) {
            case BPV_INFOS:
                type = "vnd.android.cursor.dir/bpv_infos";
                break;
            case BPV_INFO:
                type = "vnd.android.cursor.item/bpv_info";
                break;
            case DAILY_BPV_INFOS:
                type = "vnd.android.cursor.dir/bpv_daily_infos";
                break;
            case DAILY_BPV_INFO:
                type = "vnd.android.cursor.item/bpv_daily_info";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri = " + uri);
        }
        return type;
    }

    /**
     * query
     *
     * @param uri           URI
     * @param projection    表示projection
     * @param selection     抽出条件
     * @param selectionArgs 抽出条件引数
     * @param sortOrder     Sort条件
     */
    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        BPVDiaryLogging.debug("query uri = " + uri);
        BPVDiaryLogging.debug("query projection = " + projection);
        BPVDiaryLogging.debug("query selection = " + selection);
        BPVDiaryLogging.debug("query selectionArgs = " + selectionArgs);
        BPVDiaryLogging.debug("query sortOrder = " + sortOrder);
        // A readable database is enough here, since every branch only reads.
        SQLiteDatabase db = mBloodPressureHelper.getReadableDatabase();
        Cursor ret;
        switch (sUriMatcher.match(uri)) {
            case BPV_INFOS:
                ret = db.query("bpv_info", projection,
                        selection, selectionArgs,
                        null, null,
                        sortOrder);
                break;
            case BPV_INFO:
                // For bpv_info/5 this yields "_id = 5"; the id is written into the SQL text, so
                // selectionArgs bind only the placeholders in the caller's selection.
                String id = uri.getPathSegments().get(1);
                StringBuilder queryBuilder = new StringBuilder("_id")
                        .append(" = ")
                        .append(id);
                // The caller's selection is wrapped in parentheses so that an OR inside it cannot
                // widen the match beyond the id, e.g. "_id = 5 AND (hbp > ? OR lbp > ?)".
                queryBuilder.append(TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                ret = db.query("bpv_info",
                        projection,
                        queryBuilder.toString(),
                        selectionArgs,
                        null, null,
                        sortOrder);
                break;
            case DAILY_BPV_INFOS:
                // Daily collection reads never pass the caller's selection text into the SQL; an
                // empty selection chooses a regist_day range filter and a non-empty one chooses a
                // sync_flg filter, so selection acts only as a switch between the two.
                if(TextUtils.isEmpty(selection)){
                    if(TextUtils.isEmpty(sortOrder)){
                        StringBuilder sqlBuilder =
                                new StringBuilder(DAILY_BPV_INFO_SELECT);
                        // Inclusive range: selectionArgs must hold exactly two values, the lower
                        // bound first and the upper bound second, bound to the two placeholders in
                        // that order.
                        sqlBuilder.append(" WHERE bpv_daily_info.regist_day >=? AND bpv_daily_info.regist_day <=?");
                        ret = db.rawQuery(sqlBuilder.toString(),
                                selectionArgs);
                    }else{
                        StringBuilder sqlBuilder =
                                new StringBuilder(DAILY_BPV_INFO_SELECT);
                        sqlBuilder.append(" WHERE bpv_daily_info.regist_day >=? AND bpv_daily_info.regist_day <=?");
                        // A non-empty sortOrder is appended after the WHERE clause as " ORDER BY "
                        // plus the caller's text; the aliased column names from the join, such as
                        // hbp_m1, can be used in it.
                        ret = db.rawQuery(sqlBuilder.append(" ORDER BY ").append(sortOrder).toString(),
                                selectionArgs);
                    }
                }else{
                    // Here selectionArgs must hold exactly one value, compared against
                    // bpv_daily_info.sync_flg.
                    if(TextUtils.isEmpty(sortOrder)) {
                        StringBuilder sqlBuilder =
                                new StringBuilder(DAILY_BPV_INFO_SELECT);
                        sqlBuilder.append(" WHERE")
                                .append(" bpv_daily_info.sync_flg =?");
                        ret = db.rawQuery(sqlBuilder.toString(), selectionArgs);
                    }else{
                        StringBuilder sqlBuilder =
                                new StringBuilder(DAILY_BPV_INFO_SELECT);
                        sqlBuilder.append(" WHERE")
                                .append(" bpv_daily_info.sync_flg =?")
                                .append(" ORDER BY ").append(sortOrder);
                        ret = db.rawQuery(sqlBuilder.toString(),
                                selectionArgs);

                    }
                }
                break;
            case DAILY_BPV_INFO:
                // The single daily row still uses the regist_day range, so selectionArgs must
                // supply the lower and upper bounds; the row is returned only if its id matches
                // and its regist_day falls inside that range.
                String dailyId = uri.getPathSegments().get(1);
                if(TextUtils.isEmpty(sortOrder)) {
                    StringBuilder sqlBuilder =
                            new StringBuilder(DAILY_BPV_INFO_SELECT);
                    sqlBuilder.append(" WHERE bpv_daily_info.regist_day >=? AND bpv_daily_info.regist_day <=?")
                            .append(" AND bpv_daily_info._id = ").append(dailyId);
                    ret = db.rawQuery(sqlBuilder.toString(), selectionArgs);
                }else{
                    StringBuilder sqlBuilder =
                            new StringBuilder(DAILY_BPV_INFO_SELECT);
                    sqlBuilder.append(" WHERE bpv_daily_info.regist_day >=? AND bpv_daily_info.regist_day <=?")
                            .append(" AND bpv_daily_info._id = ")
                            .append(dailyId)
                            .append(" ORDER BY ").append(sortOrder);
                    ret = db.rawQuery(sqlBuilder.toString(),
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri = " + uri);
        }
        // Registers the cursor on the requested URI so that a notifyChange on that URI reaches
        // anyone observing this cursor.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        return ret;
    }

    /**
     * insert
     *
     * @param uri    URI
     * @param values 挿入値
     * @return ret
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        BPVDiaryLogging.debug("insert uri = " + uri);
        BPVDiaryLogging.debug("insert values = " + values);
        Uri ret;
        long id = 0;
        SQLiteDatabase db;
        // Only collection URIs accept inserts; a single-row URI falls to the default branch and
        // throws.
        switch (sUriMatcher.match(uri)) {
            case BPV_INFOS:
                db = mBloodPressureHelper.getWritableDatabase();
                id = db.insert("bpv_info", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so any non-positive id is turned
                // into an SQLException instead of a URI.
                if (id > 0) {
                    // The returned URI is the contract's content URI with the new row id appended,
                    // and observers are notified on that row URI.
                    ret = ContentUris.withAppendedId(BloodPressureContract.CONTENT_URI, id);
                } else {
                    throw new SQLException("Failed to insert uri = " + uri);
                }
                getContext().getContentResolver().notifyChange(ret, null);
                break;
            case DAILY_BPV_INFOS:
                db = mBloodPressureHelper.getWritableDatabase();
                id = db.insert("bpv_daily_info", null, values);
                if (id > 0) {
                    ret = ContentUris.withAppendedId(DailyBloodPressureContract.CONTENT_URI, id);
                } else {
                    throw new SQLException("Failed to insert uri = " + uri);
                }
                getContext().getContentResolver().notifyChange(ret, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri = " + uri);
        }
        return ret;
    }

    /**
     * update
     *
     * @param uri           URI
     * @param values        更新値
     * @param selection     抽出条件
     * @param selectionArgs 抽出条件引数
     * @return ret
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        BPVDiaryLogging.debug("update uri = " + uri);
        BPVDiaryLogging.debug("update values = " + values);
        BPVDiaryLogging.debug("update selection = " + selection);
        BPVDiaryLogging.debug("update selectionArgs = " + selectionArgs);
        int ret;
        // All four URI kinds write, so the writable database is opened once, before the switch.
        SQLiteDatabase db = mBloodPressureHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case BPV_INFOS:
                // Collection updates pass selection and selectionArgs through unchanged; a null
                // selection updates every row of the table.
                ret = db.update("bpv_info", values,
                        selection, selectionArgs
                );
                break;
            case BPV_INFO:
                // Same id-plus-parenthesized-selection clause as in query, so the update touches
                // at most the one row named in the URI.
                String id = uri.getPathSegments().get(1);
                StringBuilder queryBuilder = new StringBuilder("_id")
                        .append(" = ")
                        .append(id);
                queryBuilder.append(TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                ret = db.update("bpv_info",
                        values,
                        queryBuilder.toString(),
                        selectionArgs);
                break;
            case DAILY_BPV_INFOS:
                ret = db.update("bpv_daily_info", values,
                        selection, selectionArgs
                );
                break;
            case DAILY_BPV_INFO:
                String dailyId = uri.getPathSegments().get(1);
                StringBuilder dailyQueryBuilder = new StringBuilder("_id")
                        .append(" = ")
                        .append(dailyId);
                dailyQueryBuilder.append(TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                ret = db.update("bpv_daily_info",
                        values,
                        dailyQueryBuilder.toString(),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri = " + uri);
        }
        // The notification goes out on the requested URI whenever the update finished without an
        // exception, even if it changed no rows; ret is the count of rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return ret;
    }

    /**
     * 削除処理
     *
     * @param uri           URI
     * @param selection     抽出条件
     * @param selectionArgs 抽出条件引数
     * @return ret
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        BPVDiaryLogging.debug("delete uri = " + uri);
        BPVDiaryLogging.debug("delete selection = " + selection);
        BPVDiaryLogging.debug("delete selectionArgs = " + selectionArgs);
        int ret;
        SQLiteDatabase db = mBloodPressureHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case BPV_INFOS:
                // As with update, a null selection on a collection URI deletes every row of the
                // table, and the return value is the number of rows removed.
                ret = db.delete("bpv_info", selection, selectionArgs);
                break;
            case BPV_INFO:
                // For bpv_info/5 the clause starts as "_id = 5", with the caller's selection ANDed
                // on in parentheses, so only that row can be deleted.
                String id = uri.getPathSegments().get(1);
                StringBuilder queryBuilder = new StringBuilder("_id")
                        .append(" = ")
                        .append(id);
                queryBuilder.append(TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                ret = db.delete("bpv_info",
                        queryBuilder.toString(),
                        selectionArgs);
                break;
            case DAILY_BPV_INFOS:
                ret = db.delete("bpv_daily_info", selection, selectionArgs);
                break;
            case DAILY_BPV_INFO:
                // Deleting a daily row by id uses only its own table; the bpv_info rows it refers
                // to through its four id columns are left in place.
                String dailyId = uri.getPathSegments().get(1);
                StringBuilder dailyQueryBuilder = new StringBuilder("_id")
                        .append(" = ")
                        .append(dailyId);
                dailyQueryBuilder.append(TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                ret = db.delete("bpv_daily_info",
                        dailyQueryBuilder.toString(),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri = " + uri);
        }
        // Observers of the requested URI are notified whenever the delete finished without an
        // exception, including when zero rows matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return ret;
    }
}
