/*
 * Adapts a list of BaseCell objects for a ListView, letting each cell supply its layout and fill
 * its view, while a single flag enables or disables every row together.
 */
package jp.co.telvonia.amefuru.android;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListViewの要素を変更するための表示時設定用クラス.
 */
public class ListAdapter extends BaseAdapter {

    /** 独自LayoutInflater. */
    private LayoutInflater layoutInflater = null;
    /** セル分のデータを含むリスト. */
    private List<BaseCell> cells = null;
    /** アイテムのEnable/Disableフラグ. */
    private boolean isItemEnabled = true;

    /**
     * コンストラクタ.
     * @param context 現在のコンテキスト
     * @param cell 表示するセル分のデータの配列
     */
    public ListAdapter(Context context, List<BaseCell> cell) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cells = cell;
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
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // One flag covers all positions, unlike InformationListAdapter, which enables at most one
        // row; areAllItemsEnabled still reports false even when the flag is true.
        return this.isItemEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new view with no parent.
        final View v = layoutInflater.inflate(cells.get(position).getLayout(), null);
        try {
            // Any exception from a cell's setLayout is logged and the partly filled view is still
            // returned, so the list keeps drawing its other rows; String.valueOf turns a null
            // message into the text "null".
            cells.get(position).setLayout(v);
        } catch (Exception e) {
            Log.e( "amefuru", String.valueOf(e.getMessage()) );
        }
        return v;
    }

    /**
     * アイテムの有効／無効.
     * @param enabled 有効/無効
     */
    public void setItemEnabled(boolean enabled) {
        this.isItemEnabled = enabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
