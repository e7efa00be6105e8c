/*
 * Keeps its rows in a list, in the order they were added, next to the matching child views.
 * Selection by click or by index goes through setSelected, which checks the given row and unchecks
 * all others. getSelectedIndex reports the first checked row in list order.
 */
package clouds.inc.jp.bpvdiary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 測定機器選択用のグループ
 */
public final class InstrumentViewGroup extends LinearLayout {

    /** このグループが保持するアイテム */
    private List<InstrumentListItemView> mItems  = new ArrayList<InstrumentListItemView>();

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性
     */
    public InstrumentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * アイテムを追加する
     * @param item アイテム
     */
    public void addItem(InstrumentListItemView item) {
        // Null is ignored, so the list and the child views stay in step.
        if (item == null) {
            return;
        }

        mItems.add(item);
        addView(item);

        // 自身を保持する親要素を設定
        item.setOwner(this);
    }

    /**
     * アイテムを選択状態にする
     * @param item 選択するアイテム
     */
    void setSelected(InstrumentListItemView item) {
        for (InstrumentListItemView child : mItems) {
            // Compares by identity. A row that is not in the list leaves every row unchecked.
            boolean isChecked = (child == item) ? true: false;
            child.setChecked(isChecked);
        }
    }

    /**
     * アイテムを選択状態にする
     * @param index 選択するアイテムのindex
     */
    public void setSelectedIndex(int index) {
        if (mItems == null) {
            return;
        }

        // An index out of range is ignored and the current selection stays. With 3 rows, index 3
        // or -1 does nothing.
        if ((index >= 0) && (index < mItems.size())) {
            InstrumentListItemView item = mItems.get(index);
            setSelected(item);
        }
    }

    /**
     * 選択中のアイテムの位置を取得する
     * @return アイテムの位置を取得
     */
    public int getSelectedIndex() {
        if (mItems == null) {
            return -1;
        }

        int size = mItems.size();
        // Returns the first checked position, or -1 when no row is checked or the group is empty.
        for (int index = 0; index < size; index++) {
            boolean isSelected = mItems.get(index).isChecked();
            if (isSelected) {
                return index;
            }
        }

        return -1;
    }
}
