/*
 * Fills a menu list from the menu_items string array. Each row shows the item text and a forward
 * arrow. The item that contains the app-version label instead shows formatted text with the
 * installed version name and hides the arrow. The last row hides its bottom divider. Rows reuse
 * views through a ViewHolder tag, so each visibility is set on every bind.
 */
package clouds.inc.jp.bpvdiary.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;

public class ToolBarListAdapter extends BaseAdapter {
    private Context mContext;

    private String[] mOptions;

    public ToolBarListAdapter(Context applicationContext) {
        mOptions =
                applicationContext.getResources()
                        .getStringArray(R.array.menu_items);
        mContext = applicationContext;
    }

    @Override
    public int getCount() {
        return mOptions.length;
    }

    @Override
    public Object getItem(int i) {
        return mOptions[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater
                    .inflate(R.layout.view_menu_list_item, parent, false);
            viewHolder.mTvTitle = (TextView) view
                    .findViewById(R.id.tv_title);
            viewHolder.mImgForward = (ImageView) view
                    .findViewById(R.id.img_forward);
            viewHolder.mBottomDivider = view
                    .findViewById(R.id.bottom_divider);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The item is matched with contains, so its array text only has to include the version
        // label.
        if (mOptions[position].contains(mContext.getString(R.string.menuitem_app_version))) {
            // The version text is the installed package's version name.
            String version = "";
            try {
                // If the package lookup fails, the stack trace is printed and the title is
                // formatted with the initial version value.
                version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The format string receives two arguments: the version label first, then the version
            // name.
            String title = String.format(mContext.getString(R.string.menuitem_text_app_version)
                    , mContext.getString(R.string.menuitem_app_version), version);
            viewHolder.mTvTitle
                    .setText(title);
            // Both branches set the arrow's visibility because a recycled row may still carry the
            // other state.
            viewHolder.mImgForward.setVisibility(View.GONE);
        } else {
            viewHolder.mTvTitle
                    .setText(mOptions[position]);
            viewHolder.mImgForward.setVisibility(View.VISIBLE);
        }

        // With five menu items, only position 4 hides its divider; the other rows show it again in
        // case the recycled view had hidden it.
        if (position == (getCount() - 1)) {
            viewHolder.mBottomDivider.setVisibility(View.GONE);
        } else {
            viewHolder.mBottomDivider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * The ViewHolder represent the views of menu list item layout to store
     * there values or objects
     *
     */
    private static class ViewHolder {
        private TextView mTvTitle;
        private ImageView mImgForward;
        private View mBottomDivider;
    }

}
