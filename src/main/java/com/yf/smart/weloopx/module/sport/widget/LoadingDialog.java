/*
 * Builds the dialog's content once, in the constructor, and keeps the message view so that
 * setMessage can change the text at any time afterwards.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.yf.smart.weloopx.R;

/**
 * A progress dialog: a spinner and a message that can be changed while it is shown.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        // The title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        if (getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside do not close it; the back key still cancels it, as it does for any
        // dialog by default.
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.tv_loading_msg);
        setMessage(message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
