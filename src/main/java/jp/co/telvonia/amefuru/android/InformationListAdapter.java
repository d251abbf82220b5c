/*
 * Adapts a list of BaseCell objects for the information ListView, where each row's layout and
 * contents come from its cell and only the SUPPORTSITE position can be selectable.
 */
package jp.co.telvonia.amefuru.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListViewの要素を変更するための表示時設定用クラス.
 */
public class InformationListAdapter extends BaseAdapter {

    /** 独自LayoutInflater. */
    private LayoutInflater layoutInflater = null;
    /** セル分のデータを含むリスト. */
    private List<BaseCell> cells = null;
    /** アイテムのEnable/Disableフラグ. */
    private boolean isItemEnabled = true;

    /**
     * コンストラクタ.
     * @param context 現在のコンテキスト
     * @param cells 表示するセル分のデータの配列
     */
    public InformationListAdapter(Context context, List<BaseCell> cells) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cells = cells;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they are unique only within the current list.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the support-site row follows isItemEnabled and every other row stays disabled,
        // which is why areAllItemsEnabled returns false.
        if (position == InformationListActivity.SUPPORTSITE) {
            return this.isItemEnabled;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view with no parent, and the cell at that position then fills
        // it.
        final View v = layoutInflater.inflate(cells.get(position).getLayout(), null);
        cells.get(position).setLayout(v);
        return v;
    }

    /**
     * アイテムの有効／無効.
     * @param enabled 有効/無効
     */
    public void setItemEnabled(boolean enabled) {
        // Affects only the support-site row, as isEnabled shows.
        this.isItemEnabled = enabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
