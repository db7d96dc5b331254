/*
 * Screen where the user types a keyword, picks from server-suggested keywords, and submits the
 * keyword as a new strategy. onCreate starts a background fetch of suggestions, then builds the
 * list; the result comes back through runOnUiThread into a list the adapter shares. Tapping a
 * suggestion copies its name into the text field. The add button or the Enter key checks the
 * network and the input, builds a form map and posts it on a background thread. A response whose
 * status is "true" sets RESULT_OK and closes the screen.
 */
package com.valvozo.wentianji.strategy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnKey;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.application.ActivityStack;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.strategy.StrategyListResult;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.utils.FastJsonTools;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddKeywordsActivity extends Activity{

	public static final String TAG = "AddKeywordsActivity";
	@ViewInject(R.id.et_keywords)
	private EditText etKeywords;
	@ViewInject(R.id.lv_advisory_keywords)
	private ListView lvAdvisoryKeywords;
	
	private BaseAdapter adapter;
	private List<Strategy> advisoryKeywords;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_keywords);
		// Registered here and removed again in onDestroy.
		ActivityStack.getInstance().addActivity(this);
		// Fills the @ViewInject fields and binds the @OnClick, @OnItemClick and @OnKey methods, so
		// it must run before any use of etKeywords or lvAdvisoryKeywords.
		ViewUtils.inject(this);
		// Runs before initialView, yet the fetch result is posted to the UI thread queue, and that
		// queue cannot run it until onCreate returns. By then advisoryKeywords and adapter exist.
		getAdvisoryKeyWords();
		initialView();
	}
	
	private void initialView()
	{
		//显示键盘
		showKeyboard();
				
		// showAdvisoryKeywords changes this same list instance rather than replacing it, so the
		// adapter keeps seeing current data.
		advisoryKeywords = new ArrayList<Strategy>();
		adapter = new AdvisoryKeywordsAdapter(this, advisoryKeywords);
		lvAdvisoryKeywords.setAdapter(adapter);
	}
	
	/**
	 * 弹出键盘
	 * */
	private void showKeyboard()
	{
		etKeywords.setFocusable(true);    
		etKeywords.setFocusableInTouchMode(true);    
		etKeywords.requestFocus();  
		// Shows the soft keyboard 400 ms later from the timer thread. The timer runs once and
		// cancels itself, so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager =  
				          (InputMethodManager)etKeywords.getContext().
				          getSystemService(Context.INPUT_METHOD_SERVICE);   
				      inputManager.showSoftInput(etKeywords,0);
				timer.cancel();
			}
		},400);
	}
	
	/***************************************************获取自动建议关键字*********************************************************/
	/**
	 * 获取自动建议关键字
	 * 此时数据不需要保存
	 * */
	private void getAdvisoryKeyWords()
	{
		// When offline, the user only gets a toast and the suggestion list stays empty.
		if(!NetworkState.getInstance(this).isConneted())
			ToastUtils.showToast(this,"网络异常，请您检查您的网络设置",Toast.LENGTH_SHORT);
		else
		{
			URLManager urlManager = URLManager.getInstance(this);
			if(urlManager==null)
			{
				ToastUtils.show2User(this, ToastUtils.NET_FALSE);
				return;
			}
			
			final String url = urlManager.getAdvisoryKeywordsURL();
			new Thread(new Runnable() {					
				@Override
				public void run() {					
					String keywordsResult = HTTPUtils.get(url);
					// A null response is only logged; the screen keeps an empty suggestion list.
					if(keywordsResult==null)
						Logger.e(TAG, "返回策略列表数据为空");
					else
					{
						StrategyListResult keysResult = FastJsonTools.getResult(keywordsResult, StrategyListResult.class);
						// A result that fails to parse or comes back empty leaves the current list
						// untouched.
						if(keysResult != null && keysResult.getResult()!=null
								&&keysResult.getResult().size()>0)
							showAdvisoryKeywords(keysResult.getResult());
					}
				}
			}).start();
			
		}
		
	}
	
	/**
	 * 显示自动建议关键字
	 * @param newAdvisoryKeywords 新的自动建议关键字
	 * */
	protected void showAdvisoryKeywords(final List<Strategy> newAdvisoryKeywords) {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// clear, addAll and notifyDataSetChanged run together on the UI thread, so the
				// adapter never reports a count that differs from the list.
				advisoryKeywords.clear();
				advisoryKeywords.addAll(newAdvisoryKeywords);
				adapter.notifyDataSetChanged();
				
			}
		});
			
	}
	
	/***************************************************控件点击事件*********************************************************/
	
	@OnClick({R.id.iv_keywords_back,R.id.btn_keywords_add})	
	private void clickMethod(View v)
	{
		switch (v.getId()) {
		case R.id.iv_keywords_back:
			onBackPressed();
			break;
		case R.id.btn_keywords_add:
			addKeywords();
			break;
		default:
			break;
		}	
	}
	
	
	@OnItemClick(R.id.lv_advisory_keywords)
	private void itemClick(AdapterView<?> parent, View view, int position, long id)
	{		
		// position indexes the adapter's own backing list. Selecting a suggestion fills the field
		// but does not submit it.
		etKeywords.setText(advisoryKeywords.get(position).getStrategyName());
	}
	
	/**
	 * 添加关键字
	 * */
	private void addKeywords()
	{
		if(!NetworkState.getInstance(this).isConneted())
			Toast.makeText(this, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
		else
		{
			final String keyworks = etKeywords.getText().toString();
			// Only an empty field is rejected; text made only of spaces is still sent.
			if(keyworks == null || keyworks.equals(""))
			{
				Toast.makeText(this, "您没有输入关键字", Toast.LENGTH_SHORT).show();
			}
			else
			{
				URLManager urlManager = URLManager.getInstance(this);
				if(urlManager==null)
				{
					ToastUtils.show2User(this, ToastUtils.NET_FALSE);
					return;
				}
				
				final String url = urlManager.addStrategyURL();
				// Every field is sent as an empty string except strategyName and hasMasterKey,
				// which both carry the typed text. For example, typing "abc" sends
				// strategyName=abc and hasMasterKey=abc.
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("strategyId", "");
				params.put("strategyName", keyworks);
				params.put("hasMasterKey", keyworks);
				params.put("hasSlaveKey", "");
				params.put("interval", "");
				params.put("genre", "");
				params.put("source", "");
				params.put("searchPosition", "");
				params.put("hasPicture", "");
				params.put("order", "");
				//发送到服务器
				doAddKey(url,params);
			}
		}
	}
	
	/**
	 * 添加至服务器
	 * */
	private void doAddKey(final String url,final HashMap<String, String> params)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The result is passed on even when it is null; showAddResult then does nothing.
				String result = HTTPUtils.post(url, params);
				showAddResult(result);
			}
		}).start();
		
	}
	
	protected void showAddResult(String result)
	{
		if(result != null)
		{
			BaseResult bResult = FastJsonTools.getResult(result, BaseResult.class);
			if(bResult!=null)
			{
				ToastUtils.showToast(this, bResult.getMessage(), Toast.LENGTH_SHORT);
				// Any status other than the literal "true" shows the server message but keeps the
				// screen open.
				if(bResult.getStatus().equals("true"))
					goBackWithResult();
			}
			else
				Logger.e("AddKeywordsActivity", "=====解析失败=====");
		}		
	}
	
	private void goBackWithResult()
	{
		// The caller gets RESULT_OK only on a successful add; the back button finishes without
		// setting a result.
		setResult(Activity.RESULT_OK);
		finish();
	}


	@Override
	protected void onDestroy() {	
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * 键盘监听
	 * */
	@OnKey(R.id.et_keywords)
	public boolean keyBoard(View v,int keyCode,KeyEvent event)
	{
		// Only Enter is consumed; other keys return false so the EditText still handles them.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER://键盘回车
			result  = true;
			// Enter arrives as both a down and an up event. Acting only on ACTION_DOWN submits
			// once per press, while returning true for both keeps Enter out of the field.
			if(event.getAction()==KeyEvent.ACTION_DOWN)
				addKeywords();	
			break;
		}
		return result;
	}
}
