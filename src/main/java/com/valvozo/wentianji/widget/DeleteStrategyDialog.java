/*
 * Full-width confirmation dialog for deleting one strategy from a StrategyFragment list. The
 * constructor stores the fragment, the strategy and its list position. onCreate inflates the
 * layout, and intialView fills in the title and hooks up the delete row. Tapping that row asks the
 * fragment to delete the stored position unless getStggreId() is "2", and the dialog is dismissed
 * either way.
 */
package com.valvozo.wentianji.widget;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.strategy.Strategy;
import com.valvozo.wentianji.strategy.StrategyFragment;
import com.valvozo.wentianji.utils.ScreenUtils;

public class DeleteStrategyDialog extends AlertDialog implements View.OnClickListener {
	
	private StrategyFragment fragment;
	private Strategy strategy;
	/**
	 * List position passed unchanged to fragment.deleteStrategy when the delete row is tapped.
	 */
	private int index;
	
	
	public DeleteStrategyDialog(StrategyFragment fragment, Strategy strategy, int position) {
		super(fragment.getActivity(), R.style.dialog);
		this.fragment = fragment;
		this.strategy = strategy;
		this.index = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_strategy);
		intialView();
	}

	private void intialView() {
		// The window attributes are read, widened to the full screen width and written back with
		// setAttributes.
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.width = ScreenUtils.getScreenWidth(getContext());
		getWindow().setAttributes(lp);		
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_delete_strategy_title);
		tvTitle.setText(strategy.getStrategyName());
		
		TextView tvDescription = (TextView)findViewById(R.id.tv_delete_description);
		// For id "2" the layout's default description is replaced by a cannot-delete notice, and
		// onClick checks the same id to skip deletion.
		if(strategy.getStggreId().equals("2")){
			tvDescription.setText("不可删除系统策略，点击返回");
		}
		
		LinearLayout llDelete = (LinearLayout)findViewById(R.id.ll_detete_strategy);
		llDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(!strategy.getStggreId().equals("2") && fragment !=null){
			fragment.deleteStrategy(index);
		}
		dismiss();
	}
}
