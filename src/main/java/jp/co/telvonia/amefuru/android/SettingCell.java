/*
 * Describes one settings row with a title and a value. getLayout names the setting layout, and
 * setLayout writes both strings into its idSettingTitle and idSettingValue text views, so the view
 * passed in must contain them.
 */
package jp.co.telvonia.amefuru.android;

import android.view.View;
import android.widget.TextView;

public class SettingCell extends BaseCell {
    private String titleText;
    private String valueText;

    public SettingCell(String title, String value) {
        this.titleText = title;
        this.valueText = value;
    }

    @Override
    void setLayout(View view) {
        TextView title = (TextView) view.findViewById(R.id.idSettingTitle);
        title.setText(titleText);

        TextView value = (TextView) view.findViewById(R.id.idSettingValue);
        value.setText(valueText);
    }

    @Override
    int getLayout() {
        return R.layout.setting;
    }
}
