/*
 * Shows the news list for one strategy inside a pager. On view creation it fills the list from the
 * local database on a worker thread, and the first time it is both created and visible it fetches
 * the first page from the server. getOldNews posts strategyId and oldPageNum on a background
 * thread, showNews parses the reply and advances the page, and doShow applies the result on the UI
 * thread, either replacing the list and saving it locally or appending to it. Refresh and
 * load-older callbacks from the list reset or continue paging, while the isRefreshOn and
 * isLoadOldOn flags decide which spinners showLoadingOff closes.
 */
package com.valvozo.wentianji.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.db.DBNewsUtils;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.strategy.Strategy;
import com.valvozo.wentianji.utils.FastJsonTools;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.TimeUtils;
import com.valvozo.wentianji.utils.ToastUtils;
import com.valvozo.wentianji.widget.NewsListView;
import com.valvozo.wentianji.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示新闻的fragment
 */
public class NewsFragment extends Fragment implements NewsListView.OnRefreshListener {
	public static final String TAG = "NewsFragment";

	//当前activity
	private Activity activity;

	@ViewInject(R.id.lv_fragment_news)
	private NewsListView lvNews;

	//当前fragment展示的新闻
	private List<News> news2Show = new ArrayList<News>();
	
	
	/**
	 * Adapter over news2Show; that list is changed inside doShow on the UI thread, each change
	 * followed by notifyDataSetChanged.
	 */
	private NewsAdapter adapter;
	
	//界面加载时候logo的显示
	@ViewInject(R.id.iv_frament_news_logo)
	private ImageView ivLogo;
	//界面没有数据的时候提示用户的图片
	@ViewInject(R.id.iv_frament_news_no_news)
	private ImageView ivNoNews;
	
	private ShareDialog shareDialog;
	
	//是否正在刷新标志
	private boolean isRefreshOn=false;
	//是否加载更多旧数据
	private boolean isLoadOldOn=false;
	//第一次用户访问的标志
	private boolean isFirst=true;
	//记录加载的旧数据的页数
	private int oldPageNum=1;
	
	//加载旧数据的每页大小
	private static final int LOAD_OLD_SIZE=10;
	
	private View view;

	//当前新闻策略的key值
	private String strategyId;
	
	private Strategy strategy;

	/**
	 * No-arg form used when the fragment is recreated; strategy stays null, so strategyId must
	 * come from saved state and saveLocally and shareStrategy do nothing.
	 */
	public NewsFragment() {

	}
	
	/**
	 * strategy must not be null here; its id is copied so onSaveInstanceState can keep it across
	 * recreation.
	 */
	public NewsFragment(Strategy strategy) {
		this.strategy = strategy;
		this.strategyId = strategy.getStrategyId();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	
	//该标志用来标志该fragment是否用户可见
	private boolean isVisible=false;
	//该标志用来标志该fragment是否已经创建完毕
	private boolean isCreateDone=false;
	

	/**
	 * 加载界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_news, container, false);
		ViewUtils.inject(this,view);
		activity=getActivity();
		// Only a missing strategyId is taken from saved state; one set by the constructor wins.
		if (null==strategyId) {
			//strategyId为空时从保存的状态中恢复
			if (null!=savedInstanceState) {
				strategyId=savedInstanceState.getString("strategyId");
			}
		}
		initial();
		Logger.v(TAG, "onCreateView");
		// isCreateDone, isVisible and isFirst form a handshake: the first network load runs once,
		// from whichever of this method and setUserVisibleHint finds the view created and the
		// fragment visible.
		isCreateDone=true;
		// 虽然界面创建完成了，但是用户不一定可见，如果用户可见标志被设置
		if (isVisible&&isFirst) { //当第一次可见的时候去读去网络数据
			getOldNews(true,false);
			isFirst=false;
		}
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("strategyId", strategyId);
		super.onSaveInstanceState(outState);
	}
	


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		//第一次进入fragment
		if(isVisibleToUser){
			// Only a visible hint changes state here; a false hint leaves isVisible as it was.
			isVisible=true;
			if (isCreateDone&&isFirst) { //如果fragment已经创建完毕了，就去获取数据
				getOldNews(true,false);
				isFirst=false;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 初始化控件
	 */
	private void initial() {
		
		adapter = new NewsAdapter(activity, news2Show);
		lvNews.setAdapter(adapter);
		lvNews.setonRefreshListener(this);
		// The adapter and refresh listener are attached before the DB read starts, since doShow
		// writes into news2Show through that adapter.
		getNewsFromDB();
	}



	/**
	 * 从本地数据库中获取新闻
	 */
	private void getNewsFromDB() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the UI thread; isNew false makes doShow append the stored rows, and
				// isFromDB lets an empty result show the no-news image only once isFirst is false.
				List<News> newsDB = DBNewsUtils.get(activity, strategyId);
				doShow(newsDB, false,true);
			}
		}).start();
		
	}

	/**
	 * 点击时间监听，看新闻详情
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@SuppressLint("NewApi")
	@OnItemClick(R.id.lv_fragment_news)
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// List positions are one above news2Show indices, e.g. tapping position 1 opens
		// news2Show.get(0).
		if ( NetworkState.getInstance(activity).isConneted()) {
			Intent intent = new Intent(activity, NewsDetailActivity.class);

			// The bitmap goes as its own extra and is nulled on the News before the News is
			// serialized, so the item left in news2Show has no bitmap afterwards.
			intent.putExtra("bitmap", news2Show.get(position - 1).getBitmap());
			news2Show.get(position - 1).setBitmap(null);
			intent.putExtra("news", news2Show.get(position - 1));
			startActivity(intent);	
		} else {
			ToastUtils.show2User(activity, 1);
		}
		
		
	}

	/**
	 * 从服务端获取旧新闻
	 * 
	 * @param isNew
	 *            是否为新的一批新闻（替换当前展示的新闻）
	 * @param isRefresh
	 *            是否为刷新
	 */
	private void getOldNews(final boolean isNew, final boolean isRefresh) {
		
		// Offline, or with no URLManager, showNetFalse closes the spinners and the method returns
		// without a request.
		boolean isNetConeted=NetworkState.getInstance(activity).isConneted();
		
		if (!isNetConeted) {
			showNetFalse(isRefresh);
			return;
		} else {
			//获取用户的URL管理类
			URLManager urlManager = URLManager.getInstance(activity);
			if (null == urlManager) {//如果urlManager为空
				showNetFalse(isRefresh);
				return;
			} else { //如果不为空的话，就从服务端获取新闻
				if (isNew) {
					// Only a replacing load shows the loading state; an older-page load relies on
					// the list's own load-older state.
					showLoading();
				}
				// The URL is built for LOAD_OLD_SIZE items per page; the page number goes in the
				// POST body and is back to 1 after a refresh.
				final String url = urlManager.getStrategyHistoryNewsURL(LOAD_OLD_SIZE);

				final Map<String, String> params = new HashMap<String, String>();
				params.put("strategyId", strategyId);
				params.put("pageNum", oldPageNum + "");

				Logger.i(TAG, "=====oldPageNum==>>" + oldPageNum);

				new Thread(new Runnable() {
					public void run() {
						// Blocking POST on the worker thread; the reply, possibly null or empty,
						// goes to showNews on this same thread.
						String strNewsResult = HTTPUtils.post(url, params);
						// 展示新闻
						showNews(strNewsResult, isNew);
					}
				}).start();
			}
		}
	}

	/**
	 * 展示服务端返回的新闻列表数据
	 * 
	 * @param strNewsResult
	 *            新闻字符串
	 * @param isNew 
	 */
	protected void showNews(String strNewsResult, boolean isNew) {
		
		// Spinners are closed before parsing, so they stop even when the reply is empty or cannot
		// be parsed.
		showLoadingOff();
		List<News> newNews = null;

		if (null != strNewsResult && !strNewsResult.equals("")) {
			
			NewsListResult nlResult = FastJsonTools.getResult(strNewsResult,
					NewsListResult.class);
			//新闻的list，默认为null
			
			if (null != nlResult && null != nlResult.getNews()) {
				newNews = nlResult.getNews();
				// The page counter moves only on a non-empty page: after page 1 returns items the
				// next load asks for page 2, while an empty page leaves it unchanged and, for an
				// older-page load, shows toast type 4.
				if (newNews.size() > 0) {
					oldPageNum++;
				} else {
					if (!isNew) {
						ToastUtils.show2User(activity, 4);
					}
				}
			}
		}
		// newNews stays null for a null, empty or unparsable reply, which doShow handles like an
		// empty list.
		doShow(newNews,isNew,false);
	}
	
	/**
	 * 实际展示新闻数据
	 * @param news
	 * @param isNew
	 * @param isFromDB 
	 */
	private void doShow(final List<News> news, final boolean isNew, final boolean isFromDB){
		//真正去显示新闻
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Runnables run in post order, so a setRefreshComplete posted earlier by
						// showNews has already cleared isRefreshOn; the no-news image then needs
						// an empty list plus a replacing load, or a DB load after the first fetch.
						if (null == news || news.size()<1) { 
							if (!isRefreshOn&&news2Show.size()<1) {
								if (isNew||(isFromDB&&!isFirst)) {
									showNoNewsImage(true);
								}
							}
						} else {
							// A replacing load clears the old items first and afterwards saves the
							// list and clears the activity's has-new mark; an append does neither.
							if (isNew) {
								news2Show.clear();
							}
							news2Show.addAll(news);
							adapter.notifyDataSetChanged();
							
							if (isNew) {
								saveLocally();
								clearHasNewMark();
							}
							showNoNewsImage(false);
						}
					}
				});
	}

	

	/**
	 * 在网络断开的时候提示用户
	 */
	private void showNetFalse(final boolean isRefresh) {
		
		//展示无网络提示信息
		ToastUtils.show2User(activity, 1);
		//关闭下拉加载或者旧数据加载
		showLoadingOff();
		if (isRefresh) {//如果刷新的话，就返回到listview的顶
			lvNews.smoothScrollToPosition(0);
		}
		if (news2Show.size()<1) {
			// With nothing listed, this hides both the no-news image and the loading logo rather
			// than showing the empty image.
			showNoNewsImage(false);//如果没有新闻，隐藏无新闻的图片
		}
	}
	
	/**
	 * 展示无新闻图片
	 * @param shouldShow
	 */
	private void showNoNewsImage(final boolean shouldShow){
		// Posts to the UI thread so callers on worker threads can use it; the logo is hidden in
		// both cases.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (shouldShow) {
					ivNoNews.setVisibility(View.VISIBLE);
					Logger.d(TAG, "no visible");
					ivLogo.setVisibility(View.GONE);
				} else {
					ivNoNews.setVisibility(View.GONE);
					ivLogo.setVisibility(View.GONE);
				}
			}
		});
		
	}

	
	/**
	 * The has-new mark lives in the hosting activity and is cleared only when that host is a
	 * NewsActivity.
	 */
	private void clearHasNewMark(){
		if (activity instanceof NewsActivity) {
			((NewsActivity)activity).clearHasNewMark(strategyId);
		}
	}
	
	
	/**
	 * 保存新闻,在下次用户访问的时候优先展示
	 */
	private void saveLocally() {
		// Saves only a non-empty list with a known strategy whose getStggreId is not "2"; each
		// item is first tagged with this strategyId, the same key getNewsFromDB passes to
		// DBNewsUtils.get.
		if (null != news2Show && news2Show.size() != 0&&null != strategy&&!strategy.getStggreId().equals("2")) {
			for (News news : news2Show) {
				news.setStrategyId(strategyId);
			}
			DBNewsUtils.save(activity, news2Show);
		}
	}

	
	/**
	 * 获取最新新闻
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page 1 and sets isRefreshOn before the request goes out.
		oldPageNum=1;
		isRefreshOn=true;
		getOldNews(true,true);
	}
	
	/**
	 * 刷新新闻
	 */
	public void refresh() {
		// Same reload as onRefresh but without setting isRefreshOn here; showLoading sets it once
		// the request is under way.
		oldPageNum=1;
		getOldNews(true,true);
	}

	/**
	 * 分享策略
	 */
	public void shareStrategy() {
		// Without a strategy nothing is shared; the image URL and title come from the first listed
		// item, or fall back to an empty URL and a fixed slogan.
		if (null == strategy) {
			return;
		}

		Map<String, String> shareParams = new HashMap<String, String>();
		shareParams.put("strategyName", strategy.getStrategyName());
		shareParams.put("strategyId", strategyId);
		shareParams.put("time",
				TimeUtils.time2Interval(strategy.getLastNewsTime()));
		String imgUrl = "";
		String firstTitle = "用天机,掌握先机";

		if (news2Show.size() > 0) {
			imgUrl = news2Show.get(0).getImageUrls();
			firstTitle = news2Show.get(0).getTitle();
		}

		shareParams.put("imgUrl", imgUrl);
		shareParams.put("firstTitle", firstTitle);

		shareDialog = new ShareDialog(activity, shareParams);
		shareDialog.show();
	}

	private void showLoading(){
		// Puts the list into its refreshing state; the logo is shown only while nothing is listed
		// yet.
		lvNews.setRefresh();
		isRefreshOn=true;
		if (news2Show.size()<1) {
			ivNoNews.setVisibility(View.GONE);
			ivLogo.setVisibility(View.VISIBLE);
		} else {
			ivNoNews.setVisibility(View.GONE);
			ivLogo.setVisibility(View.GONE);
		}
		
	}
	
	private void showLoadingOff(){
		// Each flag closes only its own spinner, and both flags are reset on the UI thread by the
		// completion runnables.
		if (isLoadOldOn) {
			setLoadOldComplete();
		}
		if (isRefreshOn) {
			
			setRefreshComplete();
		}
	}
	
	/**
	 * 获取旧的新闻
	 */
	@Override
	public void onLoadOld() {
		// Marks an older-page load in progress so showLoadingOff later closes the footer; isNew
		// false makes the result append.
		isLoadOldOn=true;
		getOldNews(false,false);
		
	}
	
	
	
	private void setRefreshComplete() {
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				lvNews.onRefreshComplete();
				isRefreshOn=false;
			}
		});
		
	}
	
	private void setLoadOldComplete() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				lvNews.onLoadOldComplete();
				isLoadOldOn=false;
			}
		});
		
	}



	/**
	 * Incoming intents are passed on only when a share dialog has been created by shareStrategy.
	 */
	public void onNewIntent(Intent intent) {
		
		if (null!=shareDialog) {
			shareDialog.onNewIntent(intent);
		}
		
	}

}
