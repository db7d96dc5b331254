/*
 * Caches news data in two SharedPreferences files: a channel string in one, and hot-news banner
 * JSON under caller-supplied keys in the other. Writes are queued on the shared fixed thread pool
 * from NewFixedExecutor and return at once. getHotNews also runs on that pool but blocks on the
 * FutureTask result, while getChannel reads directly on the calling thread. Each clear method
 * wipes only its own file.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valvozo.wentianji.bean.news.HotNewsBannerResult;
import com.valvozo.wentianji.thread.NewFixedExecutor;
import com.valvozo.wentianji.util.json.JsonManager;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class NewsCircleKeeper {
    private static final String PREFERENCES_NAME = "tj_news_circle";
    /**
     * Changing this key string makes channels saved earlier unreadable, and getChannel then
     * returns "".
     */
    private static final String KEY_CHANNEL = "channel_5.0";
    /**存放热门新闻的sharedPreference名称*/
    private final static String HOT_NEWS = "hot_news_result";
    public final static int TIMES_UPLOAD_MAX = 5;

    public static String getChannel(final Context context) {
        if (null == context) {
            return null;
        }
        // Returns "" when nothing is stored, and null for a null context or when the read throws.
        String result = null;
        try {
            result = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_CHANNEL, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null channel is ignored, but an empty string is queued and stored as given.
     */
    public static void writeChannle(final Context context, final String channel) {
        if (null == context || null == channel) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(KEY_CHANNEL, channel);
                editor.commit();
            }
        };
        NewFixedExecutor.getNewFixedThreadPoolInstance().execute(runnable);
    }

    /**
     * 加载本地的热门新闻
     */
    public static HotNewsBannerResult getHotNews(final Context context, final String key) {
	if (null == context) {
	    return null;
	}
	HotNewsBannerResult result = null;
	try {
	    Callable<HotNewsBannerResult> callable = new Callable<HotNewsBannerResult>() {
		@Override
		public HotNewsBannerResult call() throws Exception {
		    SharedPreferences pref = context.getSharedPreferences(HOT_NEWS, Context.MODE_PRIVATE);
		    HotNewsBannerResult tr = null;
		    // An empty or missing entry yields null without parsing. Otherwise the JSON is
		    // deserialized into HotNewsBannerResult, and any exception from that surfaces through
		    // task.get and is caught, giving null.
		    if (!TextUtils.isEmpty(pref.getString(key, ""))) {
			tr = JsonManager.getInstance().deserialize(pref.getString(key, ""), HotNewsBannerResult.class);
		    }
		    return tr;
		}
	    };
	    FutureTask<HotNewsBannerResult> task = new FutureTask<HotNewsBannerResult>(callable);
	    // The caller blocks until a pool thread runs the read, so a busy pool delays this call.
	    NewFixedExecutor.getNewFixedThreadPoolInstance().execute(task);
	    result = task.get();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return result;
    }

    /**
     * 存热门新闻
     * 
     * @param context
     * @param hotNews
     */
    public static void writeHotNews(final Context context, final String hotNews, final String key) {
	// An empty hotNews string is skipped, so writing "" cannot erase a cached entry; clearHotNews
	// is the way to drop entries.
	if (null == context || null == hotNews || null == key || hotNews.equals("")) {
	    return;
	}

	Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
		SharedPreferences pref = context.getSharedPreferences(HOT_NEWS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, hotNews);
		editor.commit();
	    }
	};
	NewFixedExecutor.getNewFixedThreadPoolInstance().execute(runnable);
    }

    /**
     * 清除热门新闻数据
     * 
     * @param context
     */
    public static void clearHotNews(final Context context) {
	if (null == context) {
	    return;
	}
	try {
	    // Runs on the calling thread and commits synchronously, unlike writeHotNews.
	    SharedPreferences sharedPerference = context.getSharedPreferences(HOT_NEWS, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPerference.edit();
	    editor.clear();
	    editor.commit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * 清除
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }

        // Clears only the channel file; cached hot news stays until clearHotNews.
        SharedPreferences sharedPerference = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPerference.edit();
        editor.clear();
        editor.commit();
    }
}
