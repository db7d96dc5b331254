/*
 * Keeps News rows in the local xUtils database grouped by strategyId: save replaces the stored
 * group with a new list, and get reads one group back. Each call opens the database through
 * DbUtils.create with the given Context. Database errors are printed and logged, not thrown, so
 * callers see only a missing write or a null result.
 */
package com.valvozo.wentianji.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.util.log.Logger;

import java.util.List;

/** 新闻数据库访问操作层(工具类) */
public class DBNewsUtils {

	public static final String TAG = "DBNewsUtils";
	
	/**
	 * 存储新闻到数据库
	 * @param newsList
	 */
	public static void save(Context context,List<News> newsList) {
		
		if(context == null || newsList == null || newsList.isEmpty()){
			return ;
		}
		
		// The whole list is filed under the first item's strategyId and the other items are not
		// checked, so a list passed here must belong to one strategy.
		String strategyId = newsList.get(0).getStrategyId();
		DbUtils db = DbUtils.create(context);  
	    try {
			
	    	// The strategy's old rows are deleted before saving, so the table keeps only the
	    	// latest list for it; for example, 20 stored rows and 5 new ones leave 5.
	    	List<News> oldNewsList = 
	    			db.findAll(Selector.from(News.class).where("strategyId","=", strategyId));
	    	if(oldNewsList!= null && oldNewsList.size()!= 0){
	    		db.deleteAll(oldNewsList);
	    	}
	    	db.saveAll(newsList);
	        Logger.d(TAG,"===== 存储的新闻个数 ==>>"+ newsList.size());
	    } catch (DbException e) {  
	        e.printStackTrace(); 
	        Logger.e(TAG,"=====数据库异常 save =====");
	    }  
	}
	
	/**
	 * 从数据库取新闻
	 * @param context
	 * @return
	 */
	public static List<News> get(Context context,String strategyId){
		
		// The result is null when either argument is null, when a DbException occurs, or when
		// findAll returns null.
		if(context == null || strategyId == null){
			return null;
		}
		
		List<News> newsList = null;
		
		DbUtils db = DbUtils.create(context);
		try {
			newsList = db.findAll(Selector.from(News.class).where("strategyId", "=", strategyId));
			if(newsList == null){
				Logger.d(TAG,"===== 本地没有新闻数据 =====");
			}else{
		        Logger.d(TAG,"===== 本地存储的新闻个数==>>" + newsList.size());
			}
		} catch (DbException e) {
			e.printStackTrace();
			Logger.e(TAG,"===== 数据库异常 get=====");
		}
		
		return newsList;
	}
	
}
