/*
 * Builds a title-less dialog from the dialog_customize layout and shows it inside the constructor,
 * so creating one is enough to display it. Each of its two buttons dismisses the dialog first and
 * then calls the matching listener method: btn_positive calls onPositiveClick and btn_negative
 * calls onNegativeClick.
 */
package com.ixnotix.baobeimall.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ixnotix.baobeimall.R;

/**
 * The non-Wi-Fi reminder: shows itself when built; each button closes it and calls the listener.
 */
public class CustomizeDialog extends Dialog {

    public interface CustomizeDialogListener {
        /** 去设置 */
        void onPositiveClick();

        /** 继续播放 */
        void onNegativeClick();
    }

    public CustomizeDialog(Context context, final CustomizeDialogListener listener) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customize);
        findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onPositiveClick();
            }
        });
        findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onNegativeClick();
            }
        });
        show();
    }
}
