/*
 * Non-cancelable dialog that shows a fixed layout with the current time, formatted by TimeUtils,
 * in tv_time.
 */
package com.valvozo.wentianji.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.TimeUtils;

public class AddSucceedDialog extends Dialog{
	
	public static final String TAG = AddSucceedDialog.class.getSimpleName();
	public AddSucceedDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_succeed);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initialView();
	}
	
	private void initialView(){
		TextView mTvTime = (TextView)findViewById(R.id.tv_time);
		// Read in onCreate, which runs once per instance on its first show, so showing the same
		// dialog again keeps the earlier time.
		long time = System.currentTimeMillis();
		mTvTime.setText(TimeUtils.getNormalTime(time));
	}

}
