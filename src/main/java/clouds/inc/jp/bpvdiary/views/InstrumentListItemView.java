/*
 * A list row that shows an instrument group's name, items and drawable beside a radio button, and
 * acts as a Checkable whose state is held only in that radio button. A click is passed to the
 * owning InstrumentViewGroup, which checks this row and unchecks the others. The owner is set when
 * the row is handed to that group's addItem.
 */
package clouds.inc.jp.bpvdiary.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.models.InstrumentGroupData;

/**
 * 測定機器選択用のリストアイテム
 */
public final class InstrumentListItemView extends LinearLayout implements Checkable {
    /** 自身を保持するグループ */
    private InstrumentViewGroup mOwner;

    /** アイテムが選択されたときに表示するためのラジオボタン */
    private RadioButton mSelectedDisplayView;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param data デバイス情報
     */
    public InstrumentListItemView(Context context, InstrumentGroupData data) {
        // Delegates with checked false, so a row built this way starts unselected.
        this(context, data, false);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param data デバイス情報
     * @param checked 選択されているかフラグ
     */
    public InstrumentListItemView(Context context, InstrumentGroupData data, boolean checked) {
        super(context);
        // クリック時の通知イベントなど設定
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setOwner has been called, a click changes nothing.
                if(mOwner  != null) {
                    mOwner.setSelected(InstrumentListItemView.this);
                }
            }
        });

        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // レイアウトを設定する。
        addView(inflater.inflate(R.layout.view_instrument_list_item, null));

        // findViewById searches the layout added just above, so these lookups must come after
        // addView. The radio button must be found before the setChecked call at the end, because
        // every Checkable method goes through it.
        mSelectedDisplayView = (RadioButton)findViewById(R.id.selected_status_display_view);

        TextView groupNameView = (TextView)findViewById(R.id.group_name_textview);
        // グループ名を設定する。
        groupNameView.setText(data.getGroupName());

        TextView groupItemView = (TextView)findViewById(R.id.group_item_textview);
        // グループアイテムを設定する。
        groupItemView.setText(data.getGroupItems());

        ImageView imageView = (ImageView)findViewById(R.id.group_imageview);
        // 画像を設定する
        String sourse = data.getImageResource();
        Resources resources = getContext().getResources();
        // Looks up the drawable by the name held in the data; getIdentifier returns 0 when no
        // drawable has that name.
        int res = resources.getIdentifier(sourse, "drawable", getContext().getPackageName());
        imageView.setImageResource(res);

        // チェック状態を設定
        setChecked(checked);
    }

    /**
     * 自身を保持する親要素を設定する。
     * @param parent 親要素
     */
    void setOwner(InstrumentViewGroup parent) {
        mOwner = parent;
    }

    // For Checkable
    @Override
    public void setChecked(boolean checked) {
        // isChecked and toggle use this same radio button, so all three methods share one state.
        // Neither setChecked nor toggle informs the owner, so other rows keep their state.
        mSelectedDisplayView.setChecked(checked);
    }

    // For Checkable
    @Override
    public boolean isChecked() {
        return mSelectedDisplayView.isChecked();
    }

    // For Checkable
    @Override
    public void toggle() {
        mSelectedDisplayView.toggle();
    }
}
