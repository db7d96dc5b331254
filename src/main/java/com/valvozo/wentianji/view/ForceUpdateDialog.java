/*
 * Non-cancelable update prompt managed through static state. showForceUpdateDialog creates and
 * shows a new instance, stores it in mDialog and stores the listener that all instances share.
 * dismissDialog closes the current dialog and clears both. Tapping the positive button closes the
 * dialog and calls onPositiveClick on the shared listener.
 */
package com.valvozo.wentianji.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvozo.wentianji.R;

/**
 * 描述：ForceUpdateDialog
 * 强更提示dialog
 */
public class ForceUpdateDialog extends AlertDialog implements View.OnClickListener{
    private Context context;
    private Button btnPositive;
    /**
     * Static, so the listener belongs to whichever dialog was shown last, not to one instance.
     */
    private static OnButtonClickListener onButtonClickListener;
    private static ForceUpdateDialog mDialog = null;

    public ForceUpdateDialog(Context context) {
        super(context, R.style.DayDialogTheme);
        
    }

    /**
     * Works when no dialog exists or it is already hidden. It always clears the shared references.
     */
    public static void dismissDialog(){
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();

        mDialog = null;
        onButtonClickListener = null;
    }

    public static void showForceUpdateDialog(Context context, OnButtonClickListener listener){
        // Replaces any earlier mDialog reference without dismissing that dialog; the two false
        // settings block the back key and taps outside.
        mDialog = new ForceUpdateDialog(context);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // Set after show(); onCreate has already run inside show, but the listener is read only
        // when the button is clicked.
        onButtonClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_force_update);
        initialView();
    }

    private void initialView(){
        btnPositive = (Button) findViewById(R.id.btn_positive);
        btnPositive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_negative:
                executeNegative();
                break;
            case R.id.btn_positive:
            	// Dismisses this dialog before the callback, so onPositiveClick runs with
            	// the dialog already closed.
            	dismiss();
                executePositive();
                // Clears the shared state only if this dialog is still the current one, so a
                // dialog shown later keeps its own reference and listener.
                if (mDialog == this) {
                    mDialog = null;
                    onButtonClickListener = null;
                }
                break;
            default:
                break;
        }
    }

    // 执行左侧按钮操作
    private void executeNegative(){
        if (onButtonClickListener != null) {
            onButtonClickListener.onNegativeClick();
        }
    }

    // 执行右侧按钮操作
    private void executePositive(){
        if(onButtonClickListener != null){
            onButtonClickListener.onPositiveClick();
        }
    }

    /**
     * Writes the static field through the instance, so it also replaces the listener used by any
     * other instance.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        public void onNegativeClick();

        public void onPositiveClick();
    }
}
