/*
 * Carries the support-site row's title and text and writes them into the two TextViews of the
 * informationsupportcell layout when the adapter passes it the inflated view.
 * InformationListActivity uses it only for the row whose title matches the support-site title.
 */
package jp.co.telvonia.amefuru.android;

import android.view.View;
import android.widget.TextView;

/**
 * 雨ぶるサイトのセル.
 */
public class InformationSupportCell extends BaseCell {

    /** タイトル. */
    private String titleText;
    /** 文言. */
    private String valueText;

    /**
     * コンストラクタ.
     * @param title タイトル
     * @param text 文言
     */
    public InformationSupportCell(String title, String text) {
        this.titleText = title;
        this.valueText = text;
    }

    /**
     * @param view 対象のビュー
     */
    @Override
    void setLayout(View view) {
        // Uses ids from the informationsupportcell layout, so the view must come from getLayout.
        final TextView cellTitle = (TextView) view.findViewById(R.id.idInformationSupportCellTitle);
        final TextView cellValue = (TextView) view.findViewById(R.id.idInformationSupportCellValue);
        cellTitle.setText(titleText);
        cellValue.setText(valueText);
    }

    @Override
    int getLayout() {
        return R.layout.informationsupportcell;
    }
}
