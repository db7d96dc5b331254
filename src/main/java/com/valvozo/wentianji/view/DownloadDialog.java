/*
 * Download progress dialog built with the total file size in bytes. It finds its views in
 * onCreate; after that, setProgress turns a downloaded byte count into a byte counter, a
 * percentage and a progress bar value. Back presses are ignored, and the single button only
 * notifies an OnButtonClickListener, leaving dismissal to that listener.
 */
package com.valvozo.wentianji.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvozo.wentianji.R;

import java.text.DecimalFormat;

public class DownloadDialog extends AlertDialog implements View.OnClickListener {
    private TextView tvMessage;
    private ProgressBar pb;
    private TextView tvPercent;
    private Button btnNegative;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Total size in bytes; every size text and percentage is computed against it.
     */
    private int fileSize;
    private TextView tvProgress;
    public DownloadDialog(Context context, int fileSize) {
        super(context, R.style.dialog);
        this.fileSize = fileSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        initialView();
    }

    private void initialView(){
        tvMessage = (TextView) findViewById(R.id.tv_message);
        pb = (ProgressBar) findViewById(R.id.pb);
        tvPercent = (TextView) findViewById(R.id.tv_percent);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        btnNegative = (Button) findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(this);
        tvMessage.setText(new StringBuffer().append("大小: ").append(sizeConvert(fileSize)).append("\n").append("请稍候...").toString());
        tvPercent.setText("0%");
        tvProgress.setText("0B / " + sizeConvert(fileSize));
    }

    /**
     * Uses views assigned in initialView, so it must only be called after the dialog has been
     * shown; before that, tvProgress is still null.
     */
    public void setProgress(int downloadedSize){
        tvProgress.setText(sizeConvert(downloadedSize) + " / " + sizeConvert(fileSize));
        int prog = getProgress(downloadedSize, fileSize);
        tvPercent.setText(prog + "%");
        pb.setProgress(prog);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_negative:
                executeNegative();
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

    /**
     * Not calling super keeps the back key from dismissing the dialog.
     */
    @Override
    public void onBackPressed() {
        //doNothing
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        public void onNegativeClick();
    }

    /**
     * Below 1024 bytes it prints whole bytes, below 1024 K it prints kilobytes with two decimals,
     * and otherwise megabytes; e.g. 500 gives "500B", 1536 gives "1.50K" and 3145728 gives
     * "3.00M".
     */
    private String sizeConvert(int sizeBytes) {
        String s;
        if (sizeBytes < 1024){
            s = sizeBytes + "B";
        }else {
            DecimalFormat df = new DecimalFormat("0.00");
            float sizeK = (float)sizeBytes / 1024;
            if (sizeK < 1024) s = df.format(sizeK) + "K";
            else{
                float sizeM = sizeK / 1024;
                s = df.format(sizeM) + "M";
            }
        }
        return s;
    }

    private int getProgress(int size, int totalSize){
        // Float division and then truncation: 512 of 2048 gives 25. With totalSize 0, a positive
        // size gives Infinity, which is cast to Integer.MAX_VALUE and capped to 100, while size 0
        // gives NaN, which is cast to 0.
        int progress = (int) (100 * (float)size / totalSize);
        if(progress > 100) progress = 100;
        return progress;
    }
}
