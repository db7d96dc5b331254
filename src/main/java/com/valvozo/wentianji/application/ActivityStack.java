/*
 * Keeps one shared, lazily created registry of open activities and observers, each held in a list
 * whose index 0 is the most recently added entry. Callers push with the add methods, read the
 * newest entry with the getTop methods, drop entries by equality, and can ask whether a main or
 * news activity is currently registered.
 */
package com.valvozo.wentianji.application;

import android.app.Activity;

import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.NewsActivity;
import com.valvozo.wentianji.widget.Observer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
	public final static String TAG="ActivityStack";
	public final static int MARK_MAIN=0;
	public final static int MARK_NEWS=1;
	private static ActivityStack stack;
	private List<Activity> activityList=new LinkedList<Activity>();
	private List<Observer> observerList=new LinkedList<Observer>();
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards; the private
	 * constructor leaves this as the only way to get one.
	 */
	public static ActivityStack getInstance(){
		if(stack==null){
			stack=new ActivityStack();
		}
		return stack;
	}
	
	private ActivityStack(){
	}
	
	// 添加Activity到堆栈
	public void addActivity(Activity activity) {
		// Inserting at index 0 keeps the list newest-first, which getTopActivity relies on.
		activityList.add(0, activity);
	}
	// 添加Observer到堆栈
	public void addObserver(Observer observer) {
		observerList.add(0, observer);
	}
	
	public void removeActivity(Activity activity){
		// Only the first equal entry is removed; absent entries are ignored.
		if(activityList.contains(activity)){
			activityList.remove(activity);
		}
	}
	
	public void removeObserver(Observer observer){
		if(observerList.contains(observer)){
			observerList.remove(observer);
		}
	}
	
	// 获取堆栈顶部的Observer
	public Observer getTopObserver() {
		return observerList.size() > 0 ? observerList.get(0) : null;
	}
	// 获取堆栈顶部的Activity,先进后出，最后一个从堆栈顶
	public Activity getTopActivity(){		
		return activityList.size() > 0 ? activityList.get(0) : null ;	
	}
	// 清空栈内所有的Observer和Activity
	public void clear() {
		if (observerList.size() > 0){
			observerList.clear();
		}
		if(activityList.size() > 0){
			activityList.clear();
		}
	}
	// 检测特定Activity是否存在
	public boolean check(int mark){
		// An empty list answers false for any mark.
		if(activityList==null||activityList.size()==0){
			return false;
		}
		if (mark == MARK_MAIN) {
			for (Activity ac : activityList) {
				if (ac instanceof MainActivity) {
					return true;
				}
			}
			return false;
		}
		if (mark == MARK_NEWS) {
			for (Activity ac : activityList) {
				if (ac instanceof NewsActivity) {
					return true;
				}
			}
			return false;
		}
		// Any mark other than MARK_MAIN or MARK_NEWS, for example 2, falls through to false.
		return false;
	}
}
