/*
 * Stores the four strings given at construction and writes them into the dialog_remind layout when
 * the dialog is first created. Both button taps are routed to an optional OnButtonClickListener.
 * The listener can be set before or after show, since onClick reads the field at tap time. The
 * dialog never dismisses itself, so the listener must do so.
 */
package com.valvozo.wentianji.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvozo.wentianji.R;

/**
 * 描述：RemindDialog 提示dialog，标题、内容和左右两个按钮
 */
public class RemindDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String message;
    private String negativeText;
    private String positiveText;
    private OnButtonClickListener onButtonClickListener;

    public RemindDialog(Context context, String title, String message, String negativeText,
                        String positiveText, int theme) {
        // theme is a style resource id, passed on to Dialog.
        super(context, theme);
        this.title = title;
        this.message = message;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up only after setContentView, because findViewById finds nothing
        // before the layout is set.
        setContentView(R.layout.dialog_remind);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        Button btnNegative = (Button) findViewById(R.id.btn_negative);
        Button btnPositive = (Button) findViewById(R.id.btn_positive);
        btnNegative.setText(negativeText);
        btnPositive.setText(positiveText);
        btnNegative.setOnClickListener(this);
        btnPositive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing, not even close the dialog.
        if (onButtonClickListener == null) {
            return;
        }
        // Dispatches on the view id because both buttons share this one handler.
        if (v.getId() == R.id.btn_negative) {
            onButtonClickListener.onNegativeClick();
        } else if (v.getId() == R.id.btn_positive) {
            onButtonClickListener.onPositiveClick();
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        public void onNegativeClick();

        public void onPositiveClick();
    }
}
