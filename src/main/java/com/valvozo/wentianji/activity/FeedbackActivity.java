/*
 * Lets the user type feedback, submit it, and see earlier feedback in a list. onCreate applies the
 * theme, injects views and registers with ActivityStack. It then binds FeedbackAdapter to the
 * feedbacks list and asks FeedbackModel for past entries. handleGetFeedbackResult refills that
 * list from a fetch result. handleFeedbackResult reports a submission and, on success, clears the
 * input and fetches the list again.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.FeedbackAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.FeedbackResult;
import com.valvozo.wentianji.model.FeedbackModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;

import java.util.ArrayList;
import java.util.List;

/**意见反馈页面
 * 
 *
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends Activity {
	/**日志标记 */
	public static final String TAG = "FeedbackActivitys";
	
	/**Title*/
	@ViewInject(R.id.tv_top_bar_title) private TextView tvTitle;
	/**意见反馈标签*/
	@ViewInject(R.id.tv_tip_feedback) private TextView tvFeedbackTip;
	/**意见反馈*/
	@ViewInject(R.id.et_feedback) private EditText etFeedBack;
	
	/**意见反馈记录列表*/
	@ViewInject(R.id.lv_feedback) private ListView lvFeedback;
	
	/**业务逻辑类*/
	private FeedbackModel feedbackModel;
	
	/**意见反馈结果*/
	private List<FeedbackResult.Feedback> feedbacks = new ArrayList<FeedbackResult.Feedback>();
	/**
	 * Built over the feedbacks list, which is only ever cleared and refilled in place and never
	 * replaced, so the adapter always reads the current entries.
	 */
	private BaseAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and before any content is set, which ViewUtils.inject
		// does from @ContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		initTheme();
		
		// 依赖注入
		ViewUtils.inject(this);
		
		// 加入管理器
		ActivityStack.getInstance().add(this);
		
		// 初始化业务逻辑类
		feedbackModel = new FeedbackModel(this);
		
		// 初始化
		initial();
	}
	
	/**初始化主题*/
	private void initTheme(){
		boolean isNightMode = UserSettingKeeper.getNightMode(FeedbackActivity.this);
		if(isNightMode){
			setTheme(R.style.NightSettingTheme);
		}
		else{
			setTheme(R.style.DaySettingTheme);
		}
	}
	
	/**初始化*/
	private void initial(){
		// 初始化界面
		initialView();
		// 获取意见反馈
		getFeedback();
	}
	
	/**初始化界面*/
	private void initialView(){
		tvTitle.setText(R.string.title_feedback);
		
		etFeedBack.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Rebuilds the counter label after every edit; after 12 characters it reads
				// 问题及意见(12/70). The 70 is fixed text in the label.
				String tip = new StringBuilder("问题及意见").append("(").append(s.length())
					.append("/").append(70).append(")").toString();
				
				tvFeedbackTip.setText(tip);
			}
		});
		
		adapter = new FeedbackAdapter(FeedbackActivity.this, feedbacks);
		lvFeedback.setAdapter(adapter);
	}
	
	/**获取意见反馈*/
	private void getFeedback(){
		feedbackModel.getFeedback();
	}
	
	/**处理获取结果*/
	public void handleGetFeedbackResult(boolean getDataSucceed, BaseResult result){
		
		if(getDataSucceed){
			// A successful result is cast to FeedbackResult, so it must be that type when the flag
			// is true.
			List<FeedbackResult.Feedback> newFeedbacks = ((FeedbackResult)result).getFedback();
			
			// A null or empty list keeps the entries already shown rather than blanking them; a
			// failed fetch also leaves the list as it was.
			if(newFeedbacks != null && newFeedbacks.size() != 0){
				// 显示新的评论
				feedbacks.clear();
				feedbacks.addAll(newFeedbacks);
				// Needed because the list was changed in place; without it the ListView keeps
				// drawing the old rows.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**监听点击事件*/
	@OnClick({
		R.id.rl_top_bar_back, R.id.btn_submit
	})
	public void click(View v){
		switch(v.getId()){
		case R.id.btn_submit:
			feedback();
			break;
		case R.id.rl_top_bar_back:
			goBack();
			break;
		default:
			break;
		}
	}
	
	/**提交反馈*/
	private void feedback(){
		String contentFeedback = etFeedBack.getText().toString();
				
		// Only a zero-length text is rejected, since TextUtils.isEmpty checks length, so
		// whitespace-only input is still submitted.
		if(TextUtils.isEmpty(contentFeedback)){
			Toast.makeText(this, "您没有输入任何内容", Toast.LENGTH_SHORT).show();
		}
		else{
			feedbackModel.feedback(contentFeedback);
		}
	}
	
	/**处理反馈结果*/
	public void handleFeedbackResult(boolean getDataSucceed, BaseResult result){
		if(getDataSucceed == false){
			// Shows the result's own message, so a failed result must still be non-null.
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
		}
		else{			
			// On success the field is emptied, which also resets the label to (0/70) through the
			// watcher. The list is then fetched again so it reflects the new submission.
			Toast.makeText(FeedbackActivity.this, R.string.feedback_succeed, Toast.LENGTH_SHORT).show();
			
			// 清空内容
			etFeedBack.setText("");
			
			// 刷新
			getFeedback();
		}
	}
	
	/**返回 */
	private void goBack(){
		// Uses the base back behaviour directly, because this activity does not override
		// onBackPressed.
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// 从管理器里移除
		ActivityStack.getInstance().remove(this);
		
		super.onDestroy();
	}

	//自定义参数上传友盟 UMeng
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The same literal and TAG go to both agents on resume and pause, keeping each resume
		// paired with a pause.
		StatisticalAgent.getInstance().onResume("00014", TAG);

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00014",TAG);
	}
	

}
