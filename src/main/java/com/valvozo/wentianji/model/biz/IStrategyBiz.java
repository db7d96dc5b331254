/*
 * Declares the strategy operations in two groups. Network requests return a LoadControler and
 * answer through one of the nested callbacks. Direct local calls read the user's strategies or
 * their count, and update the push or count fields of a Strategy. getStrategyList and
 * catchStockStrategy carry ValidateFilter type 1 under action 1 with only the no-token status,
 * while the rest use type 3 with both status pairs. Some action codes are shared: both
 * deleteStrategy overloads use 2, and catchRecommendStrategy and getStrategyInfo both use 30.
 */
package com.valvozo.wentianji.model.biz;

import android.content.Context;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.strategy.AddStrategyResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.bean.strategy.StrategyInfo;
import com.valvozo.wentianji.bean.strategy.StrategyPreviewResult;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.RequestAction;
import com.valvozo.wentianji.model.base.ValidateFilter;

import java.util.List;

/**
 * 获取策略相关内容的业务层接口
 */
public interface IStrategyBiz {
	
	/**
	 * 获取本地用户自定义策略列表
	 * @param context
	 */
	public List<Strategy> getLocalStrategyList(Context context, boolean isStockOwner);
	
	/**
	 * 获取策略列表
	 * @param context
	 */
	@ValidateFilter(type = 1)
	@RequestAction(action = 1,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler getStrategyList(Context context, boolean isStockOwner, StrategyCallback callback);
	
	/**
	 * 修改自定义策略推送设置
	 * @param context
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 29,
			 noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			 noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler pushSwitch(Context context, Strategy stock, PushSwitchCallback callback);
	
	/**
	 * 获取股票策略列表
	 * @param context
	 */
	@ValidateFilter(type = 1)
	@RequestAction(action = 1,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler catchStockStrategy(Context context, List<Strategy> stockName, String stockCode, int isStockSave, StrategyCallback callback);
	
	/**
	 * 抓取用户自定义策略---网络请求方式
	 * @param context
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 30,
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler catchRecommendStrategy(Context context, List<Strategy> strategies, boolean isRefresh, StrategyCallback callback);
	
	/**
	 * 添加股票策略接口---网络请求方式
	 * @param context
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 7,
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler addStrategy(Context context, int checkCount, Strategy strategy, AddStrategySuccessCallback callback);
	
	/**
	 * 策略删除接口---网络请求方式
	 * @param context
	 * @param strategy
	 * @param callback
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 2,
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler deleteStrategy(Context context, Strategy strategy, StrategyCallback callback);
	
	/**
	 * 策略删除接口---网络请求方式
	 * @param context
	 * @param strategies
	 * @param callback
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 2,
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler deleteStrategy(Context context, List<Strategy> strategies, StrategyCallback callback);
	
	/**
	 * 策略信息接口 ---网络请求方式 
	 * @param stockCode
	 * @param startTime
	 * @param limit
	 * @param callback
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 30,
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler getStrategyInfo(Context context, String stockCode, String startTime, String limit,
			StrategyInfoCallback callback);
	
	/**
	 * 真实策略预览数据 ---网络请求方式
	 * @param stratrgyId
	 * @param stockCode
	 * @param startTime
	 * @param endTime
	 * @param callback
	 */
	@ValidateFilter(type = 3)
	@RequestAction(action = 31,
			noNetWorkStatus = "501", noNetWorkPrompt = R.string.no_network,
			noTokenStatus = "1000", noTokenPrompt = R.string.no_token)
	LoadControler getStrategyPreviewList(Context context, String name, String genre, String strategyName, String strategyFrom,
			String pageNum, String mediaType, boolean isTrueData,
			StrategyPreviewListCallback callback);
	
	/**
	 * 获取用户策略数量
	 * @param isStockOwner
	 */
	public int getUserStrategyCount(Context context, boolean isStockOwner);
	
	/**
	 * 更新策略推送设置
	 * @param strategy
	 */
	public void updateSrtategyPush(Strategy strategy);
	
	/**
	 * 更新策略数量
	 * @param strategy
	 */
	public void updateSrtategyCount(Strategy strategy);
	
	/**
	 * 策略列表操作回调接口
	 */
	public interface StrategyCallback extends BaseModel.ErrorCallback{
		/**
		 * Shared by getStrategyList, catchStockStrategy, catchRecommendStrategy and both
		 * deleteStrategy overloads, so one implementation may receive lists from several actions.
		 * Each list arrives with a String code and the int action.
		 */
		void onSuccess(List<Strategy> strategies, String code, int action);
	}
	
	/**
	 * 添加策略回调接口
	 */
	public interface AddStrategySuccessCallback extends BaseModel.ErrorCallback{
		/**
		 * Used only by addStrategy. Besides the AddStrategyResult, it also hands over a list of
		 * strategies and the String code.
		 */
		void onSuccess(List<Strategy> strategies, AddStrategyResult result, String code, int action);
	}
	
	/**
	 * 策略信息回调接口
	 */
	public interface StrategyInfoCallback extends BaseModel.ErrorCallback{
		/**
		 * Reply for getStrategyInfo, which is requested by stock code, start time and limit, all
		 * passed as strings.
		 */
		void onSuccess(StrategyInfo strategyInfo, int action);
	}
	
	/**
	 * 策略的预览数据回调接口
	 */
	public interface StrategyPreviewListCallback extends BaseModel.ErrorCallback{
		/**
		 * Carries an isTrueData flag that matches the boolean argument of getStrategyPreviewList,
		 * next to the parsed preview and the action.
		 */
		void onSuccess(StrategyPreviewResult strategyPreviewResult, int action, boolean isTrueData);
	}
	
	/**
	 * 自定义策略推送开关回调接口
	 */
	public interface PushSwitchCallback extends BaseModel.ErrorCallback{
		/**
		 * Reply for pushSwitch: only the generic BaseResult comes back, not the changed Strategy.
		 * updateSrtategyPush is the separate local call for a strategy's push setting.
		 */
		void onSuccess(BaseResult baseResult, int action);
	}
}
