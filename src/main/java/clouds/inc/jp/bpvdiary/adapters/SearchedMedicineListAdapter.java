/*
 * Fills a list view from an in-memory list of medicine search results, and each row shows only the
 * result's getPharName text. setMedicineInfos supplies the list, which may be null. While it is
 * null, getCount returns 0 and getItem returns null. getView inflates a row only when no recycled
 * view is given and otherwise reuses the ViewHolder stored in its tag.
 */
package clouds.inc.jp.bpvdiary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.models.MedicineInfo;

import java.util.ArrayList;

public class SearchedMedicineListAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<MedicineInfo> mMedicineInfos;

    public SearchedMedicineListAdapter(Context applicationContext) {
        mContext = applicationContext;
    }

    @Override
    public int getCount() {

        if (mMedicineInfos != null) {
            return mMedicineInfos.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids refer to a different item once a new list is set.
        return position;
    }

    @Override
    public Object getItem(int position) {
        if (mMedicineInfos != null) {

            return mMedicineInfos.get(position);
        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.view_list_searched_medicine,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mTvMedicine =
                    (TextView) convertView.findViewById(R.id.tv_medicine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The list view asks only for positions below getCount, which is 0 while the list is null,
        // so this get does not meet a null list.
        MedicineInfo medicineInfo = mMedicineInfos.get(position);
        viewHolder.mTvMedicine.setText(medicineInfo.getPharName());

        return convertView;
    }

    public void setMedicineInfos(ArrayList<MedicineInfo> medicineInfos) {
        // The setter does not call notifyDataSetChanged, so the caller must do so for the list to
        // redraw.
        this.mMedicineInfos = medicineInfos;

    }

    /**
     * The ViewHolder represent the views of view_list_searched_medicine layout
     * to store there values or objects
     *
     */
    private static class ViewHolder {

        private TextView mTvMedicine;

    }
}
