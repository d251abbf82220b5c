/*
 * Holds the title and value for one row of the information list. When the adapter hands it a view
 * inflated from informationcell, it writes both strings into that view's two TextViews.
 */
package jp.co.telvonia.amefuru.android;

import android.view.View;
import android.widget.TextView;

/**
 * 一覧表用Cellクラス.
 */
public class InformationCell extends BaseCell {

    /** タイトル. */
    private String titleText;
    /** 内容. */
    private String valueText;

    /**
     * コンストラクタ.
     * @param title タイトル
     * @param value 内容
     */
    public InformationCell(String title, String value) {
        this.titleText = title;
        this.valueText = value;
    }

    /**
     * @param view 対象のビュー
     */
    @Override
    void setLayout(View view) {
        // Expects the view inflated from getLayout; a layout lacking these ids would make
        // findViewById return null.
        final TextView cellTitle = (TextView) view.findViewById(R.id.idInformationCellTitle);
        final TextView cellValue = (TextView) view.findViewById(R.id.idInformationCellValue);
        cellTitle.setText(this.titleText);
        cellValue.setText(this.valueText);
    }

    @Override
    int getLayout() {
        return R.layout.informationcell;
    }
}
