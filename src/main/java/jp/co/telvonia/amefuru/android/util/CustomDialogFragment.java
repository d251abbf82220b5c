/*
 * Shows a full-screen, untitled dialog with a message and two buttons, configured by the fragment
 * arguments isDemo and msg. In demo mode the positive button is hidden and the title uses the demo
 * name; otherwise the positive button closes the host activity and opens the weather list screen.
 * Both buttons close the host activity, and buttonEffect adds a touch tint to each.
 */
package jp.co.telvonia.amefuru.android.util;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.telvonia.amefuru.android.R;
import jp.co.telvonia.amefuru.android.WeatherListActivity;
import jp.co.telvonia.amefuru.android.WeatherListTabletActivity;

public class CustomDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        //ダイアログ生成
        //layoutは、ダイアログで表示させるものです。
        //デザインはlayout/demodialog.xmlを修正することで実現可能ですぜ！

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Comes after the window feature request because Android requires features to be requested
        // before content is set.
        dialog.setContentView(R.layout.demodialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getArguments() must be non-null; a missing isDemo key reads as false, giving the
        // non-demo layout.
        Boolean isDemo = getArguments().getBoolean("isDemo");
        View btn_positive = dialog.findViewById(R.id.demo_positive_button);
        if(isDemo){
            btn_positive.setVisibility(View.GONE);
        } else {
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                    Intent i;
                    // is_tablet is a boolean resource, so the activity choice follows the device
                    // configuration.
                    if (getResources().getBoolean(R.bool.is_tablet)) {
                        i = new Intent(getActivity().getApplication() , WeatherListTabletActivity.class);
                    } else {
                        i = new Intent(getActivity().getApplication(), WeatherListActivity.class);
                    }
                    startActivity(i);
                }
            });
        }
        dialog.findViewById(R.id.demo_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getActivity().finish();
            }
        });
        CustomDialogFragment.buttonEffect(dialog.findViewById(R.id.demo_positive_button));
        CustomDialogFragment.buttonEffect(dialog.findViewById(R.id.demo_close_button));

        TextView textView_title = dialog.findViewById(R.id.demo_title);
        String title = isDemo ? getString(R.string.app_demo_name) : getString(R.string.app_short_name);
        textView_title.setText(title);
        TextView textView_msg = dialog.findViewById(R.id.demo_text);
        // A missing msg key gives null, which shows empty text.
        textView_msg.setText(getArguments().getString("msg"));
        return dialog;
    }
    /**
     * Tints the view's background on press and clears the tint on release; returning false leaves
     * the event unconsumed so the click listeners set above still run. The view must have a
     * background.
     */
    public static void buttonEffect(View button){
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(Color.rgb(146,171,167), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }
}
