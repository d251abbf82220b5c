/*
 * Describes the settings row for the forecast point: a title, a radio pair choosing present
 * location (0) or a specified point (1), and an image button that opens SettingPositionActivity.
 * setLayout shows the stored choice, then reports user changes through the static
 * SettingListActivity.setPresentLocation. The position screen is started for a result on act, so
 * that result is delivered to act.
 */
package jp.co.telvonia.amefuru.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class SettingPointCell extends BaseCell {
    private String titleText;
    private String valueText;
    private int addressPresentLocation;
    private Activity act;

    public SettingPointCell(Activity act, String title, String value, int addressPresentLocation) {
        this.act = act;
        this.titleText = title;
        this.valueText = value;
        this.addressPresentLocation = addressPresentLocation;
    }

    @Override
    void setLayout(View view) {
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.settingAddressRadio);
        TextView title = (TextView) view.findViewById(R.id.idSettingPointTitle);
        title.setText(titleText);

        // The group's first two children must be RadioButtons. The first gets the present-location
        // text and the second gets the stored point name.
        RadioButton radioButton0 = (RadioButton) radioGroup.getChildAt(0);
        radioButton0.setText(act.getText(R.string.setting_address_present_location));
        RadioButton radioButton1 = (RadioButton) radioGroup.getChildAt(1);
        radioButton1.setText(valueText);

        // 0:現在地、1:指定地点
        switch (this.addressPresentLocation) {
            case 0:
                radioGroup.check(R.id.idSettingPointValue1);
                break;
            case 1:
                radioGroup.check(R.id.idSettingPointValue2);
                break;
        }

        // ラジオグループのリスナーを登録
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.idSettingPointValue1:
                                SettingListActivity.setPresentLocation(0);
                                break;
                            case R.id.idSettingPointValue2:
                                SettingListActivity.setPresentLocation(1);
                                break;
                        }
                    }
                }
        );

        // imageをクリック時の処理
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.settingListPointImage);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingPositionIntent = new Intent(act, SettingPositionActivity.class);
                // Request code 0 identifies this launch when act receives the result in
                // onActivityResult.
                act.startActivityForResult(settingPositionIntent, 0);
            }
        });
    }

    @Override
    int getLayout() {
        return R.layout.settingpointcell;
    }
}
