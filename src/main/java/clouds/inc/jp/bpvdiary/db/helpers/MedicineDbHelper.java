/*
 * Creates the medicine table on first open and rebuilds it on a version change, using the name and
 * version that MedicineContentProvider defines.
 */
package clouds.inc.jp.bpvdiary.db.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import clouds.inc.jp.bpvdiary.db.contentproviders.MedicineContentProvider;
import clouds.inc.jp.bpvdiary.db.contracts.MedicineContract;

/**
 * Opens medicine.db, which holds the user's medicines (medicine_info).
 */
public class MedicineDbHelper extends SQLiteOpenHelper {

    public MedicineDbHelper(Context context) {
        super(context, MedicineContentProvider.DB_NAME, null, MedicineContentProvider.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MedicineContract.CREATE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops the table first, losing the stored medicines, and onCreate then
        // rebuilds it empty.
        db.execSQL(MedicineContract.DROP_QUERY);
        this.onCreate(db);
    }
}
