/*
 * Shows the registered medicines from a cursor as list rows, each with the medicine name and a
 * delete icon, and deletes a row through the content resolver when its icon is tapped. newView
 * inflates a row and caches its child views in a ViewHolder tag. bindView reads "medicine_name"
 * and "_id" from the cursor's current row, stores the id on the icon, and points the icon's clicks
 * at this adapter's onClick.
 */
package clouds.inc.jp.bpvdiary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.db.contracts.MedicineContract;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.logging.BPVDiaryLogging;

public class RegisteredMedicineListAdapter extends CursorAdapter implements
        View.OnClickListener {
    private static final String TAG = RegisteredMedicineListAdapter.class
            .getSimpleName();
    private Context mContext;

    public RegisteredMedicineListAdapter(Context context, Cursor cursor) {
        // Flags 0 register no content observer and no auto-requery, so the adapter does not reload
        // itself after the delete in onClick.
        super(context, cursor, 0);
        this.mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.view_list_medicine, viewGroup,
                false);
        // Creates ViewHolder object to hold the UI components
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mTvMedicine =
                (TextView) view.findViewById(R.id.tv_medicine);
        viewHolder.mImgDeleteMedicine =
                (ImageView) view.findViewById(R.id.img_delete_medicine);
        // The tag lets bindView reuse the looked-up views on every rebind instead of calling
        // findViewById again.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor must project both "medicine_name" and "_id".
        int medicineNameIndex =
                cursor.getColumnIndexOrThrow(
                        "medicine_name");
        viewHolder.mTvMedicine
                .setText(cursor.getString(medicineNameIndex));
        int idIndex =
                cursor.getColumnIndexOrThrow(
                        "_id");
        // One listener serves every row, so the row id rides on the icon as an Integer tag; for
        // example, a row with _id 7 gets tag 7, and tapping it deletes where _id = 7.
        viewHolder.mImgDeleteMedicine.setTag(cursor.getInt(idIndex));
        viewHolder.mImgDeleteMedicine.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_delete_medicine) {
            AnalyticsHelper.sendEvent("del_medicine");
            // bindView always sets this Integer tag before attaching the listener, so the unboxing
            // cast has a value to read.
            int id = (int) view.getTag();
            BPVDiaryLogging.debug(
                    TAG + ".onClick id = " + id);
            String mSelectionQuery = "_id =?";
            // The id is bound to the "?" placeholder as text, so id 7 becomes the argument "7".
            String[] selectionArgs = {id + ""};
            try {
                int deleteCount = mContext.getContentResolver()
                        .delete(MedicineContract.CONTENT_URI,
                                mSelectionQuery, selectionArgs);
                BPVDiaryLogging.debug(
                        TAG + ".onClick deleteCount = " + deleteCount);
            }catch (Exception e){
                // Any failure from the delete is only printed, so the row stays and the user gets
                // no message.
                e.printStackTrace();
            }

        }
    }

    /**
     * The ViewHolder represent the views of view_list_medicine layout to store
     * there values or objects
     *
     */
    private static class ViewHolder {

        private TextView mTvMedicine;
        private ImageView mImgDeleteMedicine;
    }

}
