/*
 * Persists a URLManager row (uid, token, tjId) in the local xUtils database and reads it back.
 * save replaces any row with the same uid. get returns the first row found, or null when the
 * Context is null, no row is found or the read fails.
 */
package com.valvozo.wentianji.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.util.log.Logger;

/** 网址数据库访问层(工具类) */
public class DBURLManagerUtils {

	public static final String TAG = "DBURLManagerUtils";
	
	/**
	 * 存储URL到数据库
	 * @param urlManager
	 */
	public static void save(Context context,URLManager urlManager) {
		
		if(context == null || urlManager == null){
			return ;
		}
		
		DbUtils db = DbUtils.create(context);  
	    try {
	    	// The lookup is by uid, so a manager with a different uid is stored beside the old row
	    	// instead of replacing it, and get then returns whichever row findFirst yields.
	    	URLManager urlManagerSaved = db.findFirst(Selector.from(URLManager.class).where("uid","=", urlManager.getUid()));
	    	if(urlManagerSaved!= null){
	    		db.delete(urlManagerSaved);
	    	}
	    	db.save(urlManager);
	    } catch (DbException e) {  
	        e.printStackTrace(); 
	        Logger.e(TAG,"=====数据库异常 save =====");
	        try {
				db.dropTable(URLManager.class); //数据库异常，只能删除之前的表
				db.save(urlManager);
			} catch (DbException e1) {
				e1.printStackTrace();
			}  
	    }  
	}
	
	public static URLManager get(Context context){
		
		if(context == null){
			return null;
		}
		
		URLManager urlManager = null;
		
		DbUtils db = DbUtils.create(context);
		try {
			urlManager =db.findFirst(Selector.from(URLManager.class)); //一个APP只有一个URL
			if(urlManager == null){
				Logger.d(TAG,"===== 本地没有用户数据 =====");
			}
		} catch (DbException e) {
			e.printStackTrace();
			Logger.e(TAG,"===== 数据库异常 get=====");
		}
		
		return urlManager;
	}
}
