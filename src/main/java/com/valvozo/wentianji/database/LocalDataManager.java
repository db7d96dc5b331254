/*
 * Keeps a local SQLite copy of strategies, news, stock lookups and viewed-news ids behind one
 * lazily created singleton. init(Context) must run first to create the static TJDatabaseHelper.
 * Every read and write then goes through that helper's select, insert, update, delete, clear and
 * execSql calls against four tables: strategy, news, stock and histroy_news. Rows are mapped to
 * and from the Strategy, News and Stock beans column by column, with booleans stored as the text
 * "true" or "false". The save methods replace a scope of rows by deleting it first and then
 * inserting the new list.
 */
package com.valvozo.wentianji.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.other.ImageEntity;
import com.valvozo.wentianji.bean.strategy.Stock;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalDataManager {
    public static final String TAG = "LocalDataManager";
    /**
     * Fixed to false, so the log calls guarded by it in insertStrategy and updatePush are skipped.
     */
    public final static boolean DEBUG = false;
    /**
     * Singleton holder; getInstance sets it and release clears it.
     */
    private static LocalDataManager mldm=null;
    /**
     * Static, so it is shared by every instance and by the fresh instance made after release().
     */
    private static TJDatabaseHelper mDBHelper;

    /**
     * Private, so instances only come from getInstance.
     */
    private LocalDataManager(){}

    /**
     * Created lazily on first call. After release() the next call builds a fresh instance, which
     * uses the same helper.
     */
    public static LocalDataManager getInstance() {
        if (mldm == null) {
            synchronized (LocalDataManager.class) {
                if (mldm == null) {
                    mldm = new LocalDataManager();
                }
            }
        }
        return mldm;
    }

    /**
     * 初始化数据库
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // A repeated init closes the previous helper before replacing it, so the old connection is
        // not left open behind the static field.
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        mDBHelper = new TJDatabaseHelper(context);
        // 创建并打开数据库
        mDBHelper.initializeDataBase();
        // The open and close pair runs the helper's open path once during init instead of on the
        // first query.
        mDBHelper.openDatabase();
        mDBHelper.closeDatabase();
    }

    /**
     * 数据库是否能够使用
     */
    public boolean isEnable(){
        // True once init has run; while false, every method returns an empty list, false, 0 or
        // null, or does nothing.
        return mDBHelper != null;
    }

    /**
     * 获取数据库中已经保存的策略列表
     *
     * @param isStock 是否是股票
     */
    public List<Strategy> getStrategy(boolean isStock, String uid, String limit) {
        List<Strategy> list = new ArrayList<>();
        Cursor cur;
        try {
            if (mDBHelper != null) {
                // isStock is compared as text because insertStrategy stores it with
                // Boolean.toString, so the bound argument is "true" or "false".
                cur = mDBHelper.select("strategy", null, "isStock=? and uid=?", new String[]{
                        Boolean.valueOf(isStock).toString(), uid}, null, limit);
                parseStrategyCursor(cur, list);
                cur.close();
            }
            // Stock strategies keep the stock code in strategyName (see parseStockCursor), so each
            // one is paired with its stock row by that code; getStock returns null when no stock
            // row matches, and that null is passed to setStock.
            if (isStock) {
                for (Strategy s : list) {
                    Stock stock = getStock(s.getStrategyName());
                    s.setStock(stock);
                }
            }
        } catch (Exception e) {
            // Any failure, including one in the stock lookups, is logged and whatever was parsed
            // so far is still returned.
            Log.e(LocalDataManager.TAG, "getStrategy---error---");
        }
        return list;
    }

    /**
     * 用传入的策略列表替换本地数据库中该用户的策略
     *
     * @param list
     */
    public void saveStrategyToLocalDatabase(List<Strategy> list, boolean isStock, String uid) {

        // Deleting first makes this a replace rather than an append. The delete is scoped by the
        // isStock and uid arguments, while each inserted row takes uid and isStock from its own
        // Strategy.
        deleteStrategy(isStock, uid);//清理本地数据库

        insertStrategy(list);//更新到本地数据库

    }

    /**
     * 插入策略列表到数据库
     *
     * @param list 策略列表
     */
    public void insertStrategy(List<Strategy> list) {
        // Each single insert catches its own exception, so one bad strategy is logged and skipped
        // without stopping the rest.
        for (Strategy s : list) {
            insertStrategy(s);
        }
    }

    /**
     * 插入策略
     *
     * @param s 插入的策略对象
     */
    public void insertStrategy(Strategy s) {
        try {
            if (mDBHelper != null) {
                ContentValues values = new ContentValues();
                values.put("strategyId", s.getStrategyId());
                values.put("push", s.getPush());
                values.put("strategyName", s.getStrategyName());
                // The bean's update count goes into the strategyCount column; every reader maps it
                // back through setUpdateCount.
                values.put("strategyCount", s.getUpdateCount());
                values.put("lastNewsTime", s.getLastNewsTime());
                values.put("shareUrl", s.getShareUrl());
                values.put("uid", s.getUid());
                // Booleans are stored as "true"/"false" text, matching the string arguments built
                // in getStrategy, deleteStrategy and getUserStrategyCount.
                values.put("isStock", Boolean.valueOf(s.isStock()).toString());
                values.put("isFollowed", Boolean.valueOf(s.isFollowed()).toString());
                values.put("totalHours", s.getTotalHours());
                values.put("totalCount", s.getTotalCount());
                values.put("todayCount", s.getTodayCount());
                values.put("genre", s.getGenre());
                // Only the first image's simage is kept, and the readers rebuild a one-element
                // image list from it. For example, three images are saved as one URL and read back
                // as one image, and an empty list is saved as null and read back as one
                // ImageEntity with a null simage.
                values.put("imageUrl", s.getImage() == null || s.getImage().isEmpty() ? null : s.getImage().get(0).simage);
                values.put("channel", s.getChannel());
                values.put("accessCount", s.getAccessCount());
                values.put("focusCount", s.getFocusCount());
                values.put("topicType", s.getTopicType());
                if (s.getImage() == null)
                    if (DEBUG) Log.e(TAG, "image is null");
                mDBHelper.insert("strategy", null, values);
            }
        } catch (Exception e) {
            Log.e(LocalDataManager.TAG, e + "insertStrategy---error---");
        }
    }


    /**
     * 删除数据库信息
     *
     * @param isStock 是否是股票
     */
    public void deleteStrategy(boolean isStock, String uid) {
        String whereClause = "isStock=? and uid=?";
        String[] whereArgs = new String[]{
                Boolean.valueOf(isStock).toString(), uid
        };
        deleteStrategy(whereClause, whereArgs);
    }

    /**
     * 删除数据库信息
     */
    public void deleteStrategy(List<Strategy> list) {
        // Builds one placeholder per strategy. For example, ids a, b and c give "strategyId in
        // (?,?,?)" with args {a, b, c}. Unlike the other overloads there is no uid condition, so
        // matching rows of every user are removed.
        StringBuilder whereClause = new StringBuilder();
        String[] whereArgs = new String[list.size()];
        Strategy s;
        whereClause.append("strategyId").append(" in (");
        for (int i = 0; i < list.size(); i++) {
            s = list.get(i);
            if (i != 0) {
                whereClause.append(",");
            }
            whereClause.append("?");
            whereArgs[i] = s.getStrategyId();
        }
        whereClause.append(")");
        deleteStrategy(whereClause.toString(), whereArgs);
    }

    /**
     * 删除数据库信息
     */
    public void deleteStrategy(String strategyId, String uid) {
        String whereClause = "strategyId=? and uid=?";
        String[] whereArgs = new String[]{
                strategyId, uid
        };
        deleteStrategy(whereClause, whereArgs);
    }

    /**
     * Every deleteStrategy overload ends here; before init it does nothing.
     */
    public void deleteStrategy(String whereClause, String[] whereArgs) {
        if (mDBHelper != null)
            mDBHelper.delete("strategy", whereClause, whereArgs);
    }

    /**
     * 判断该主题策略是否存在于数据库
     *
     * @param strategyId 主题策略id
     */
    public boolean isThemeStrategyExist(String strategyId, Context context) {
        Cursor cur;
        // The token sets the scope: with no token or an empty uid, the strategy counts under any
        // user; otherwise only rows of the signed-in uid count.
        AccessToken token = AccessTokenKeeper.getAccessToken(context);
        if (mDBHelper != null) {
            if (token == null || TextUtils.isEmpty(token.getUid())) {
                cur = mDBHelper.select("strategy", null, "strategyId=?", new String[]{strategyId}, null, null);
            } else {
                cur = mDBHelper.select("strategy", null, "strategyId=? and uid=?",
                        new String[]{strategyId,token.getUid()}, null, null);
            }
            // A non-empty result is enough; the cursor is closed on both the true and the false
            // path.
            if (cur != null && cur.getCount() > 0) {
                cur.close();
                return true;
            }
            if (cur != null) cur.close();
        }
        return false;
    }

    /**
     * 判断该策略是否存在于数据库,以策略名为条件
     *
     * @param name 策略名
     */
    public boolean isStrategyExist(String name, Context context) {
        Cursor cur;
        // Same token scoping as isThemeStrategyExist, but the match is on strategyName instead of
        // strategyId.
        AccessToken token = AccessTokenKeeper.getAccessToken(context);
        if (mDBHelper != null) {
            if (token == null || TextUtils.isEmpty(token.getUid())) {
                cur = mDBHelper.select("strategy", null, "strategyName=?", new String[]{name}, null, null);
            } else {
                cur = mDBHelper.select("strategy", null, "strategyName=? and uid=?",
                        new String[]{name,token.getUid()}, null, null);
            }
            if (cur != null && cur.getCount() > 0) {
                cur.close();
                return true;
            }
            if (cur != null) cur.close();
        }
        return false;
    }

    /**
     * 获取已经存在的策略，以策略名作为条件
     *
     * @param name 策略名
     * @return Strategy
     */
    public Strategy getExitStrategyForName(String name,String tokenUid) {
        Cursor cur = null;
        try {
            if (mDBHelper != null) {
                // The uid condition is always applied here; unlike isStrategyExist, there is no
                // fallback to an unscoped query when tokenUid is empty.
                cur = mDBHelper.select("strategy", null, "strategyName=? and uid=?", new String[]{name,tokenUid}, null, null);
                if (cur != null && cur.getCount() > 0) {
                    // Only the first matching row is read, even when the query returns several.
                    cur.moveToFirst();
                    Strategy strategy = new Strategy();
                    boolean isStock = Boolean.valueOf(cur.getString(cur.getColumnIndex("isStock")));
                    strategy.setStock(isStock);
                    String isFollowed = cur.getString(cur.getColumnIndex("isFollowed"));
                    strategy.setIsFollowed(Boolean.valueOf(isFollowed));
                    String uid = cur.getString(cur.getColumnIndex("uid"));
                    strategy.setUid(uid);
                    String totalHours = cur.getString(cur.getColumnIndex("totalHours"));
                    strategy.setTotalHours(totalHours);
                    String totalCount = cur.getString(cur.getColumnIndex("totalCount"));
                    strategy.setTotalCount(totalCount);
                    String todayCount = cur.getString(cur.getColumnIndex("todayCount"));
                    strategy.setTodayCount(todayCount);
                    String channel = cur.getString(cur.getColumnIndex("channel"));
                    strategy.setChannel(channel);
                    String shareUrl = cur.getString(cur.getColumnIndex("shareUrl"));
                    strategy.setShareUrl(shareUrl);
                    String strategyid = cur.getString(cur.getColumnIndex("strategyId"));
                    strategy.setStrategyId(strategyid);
                    String strategyName = cur.getString(cur.getColumnIndex("strategyName"));
                    strategy.setStrategyName(strategyName);
                    String strategyCount = cur.getString(cur.getColumnIndex("strategyCount"));
                    strategy.setUpdateCount(strategyCount);
                    String lastNewsTime = cur.getString(cur.getColumnIndex("lastNewsTime"));
                    strategy.setLastNewsTime(lastNewsTime);
                    String push = cur.getString(cur.getColumnIndex("push"));
                    strategy.setPush(push);

                    // Rebuilds a one-element image list from the single stored URL, the reverse of
                    // the first-image rule in insertStrategy.
                    String imageUrl = cur.getString(cur.getColumnIndex("imageUrl"));
                    ImageEntity imageEntity = new ImageEntity();
                    imageEntity.setSimage(imageUrl);
                    List<ImageEntity> list = new ArrayList<>();
                    list.add(imageEntity);
                    strategy.setImage(list);

                    String genre = cur.getString(cur.getColumnIndex("genre"));
                    strategy.setGenre(genre);

                    String accessCount = cur.getString(cur.getColumnIndex("accessCount"));
                    strategy.setAccessCount(accessCount);

                    String focusCount = cur.getString(cur.getColumnIndex("focusCount"));
                    strategy.setFocusCount(focusCount);

                    String topicType = cur.getString(cur.getColumnIndex("topicType"));
                    strategy.setTopicType(topicType);

                    // Closed before returning; the finally block closes only cursors that are
                    // still open, as on the no-match path or after a failed read.
                    cur.close();
                    return strategy;
                }
            }
        } catch (Exception e) {
            // A failure is logged and the method falls through to return null, the same result as
            // no match.
            Log.e(LocalDataManager.TAG, e + "getExitStrategyForName---error---");
        } finally {
            if (cur != null && !cur.isClosed()) cur.close();
        }
        return null;
    }

    /**
     * 获取已经存在的策略，以strategyId作为条件
     *
     * @param strategyId 策略id
     * @return Strategy
     */
    public Strategy getExitStrategy(String strategyId) {
        Cursor cur = null;
        try {
            if (mDBHelper != null) {
                // Matched by strategyId alone, so the first row of any user is returned.
                cur = mDBHelper.select("strategy", null, "strategyId=?", new String[]{strategyId}, null, null);
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    Strategy strategy = new Strategy();
                    boolean isStock = Boolean.valueOf(cur.getString(cur.getColumnIndex("isStock")));
                    strategy.setStock(isStock);
                    String isFollowed = cur.getString(cur.getColumnIndex("isFollowed"));
                    strategy.setIsFollowed(Boolean.valueOf(isFollowed));
                    String uid = cur.getString(cur.getColumnIndex("uid"));
                    strategy.setUid(uid);
                    String totalHours = cur.getString(cur.getColumnIndex("totalHours"));
                    strategy.setTotalHours(totalHours);
                    String totalCount = cur.getString(cur.getColumnIndex("totalCount"));
                    strategy.setTotalCount(totalCount);
                    String todayCount = cur.getString(cur.getColumnIndex("todayCount"));
                    strategy.setTodayCount(todayCount);
                    String channel = cur.getString(cur.getColumnIndex("channel"));
                    strategy.setChannel(channel);
                    String shareUrl = cur.getString(cur.getColumnIndex("shareUrl"));
                    strategy.setShareUrl(shareUrl);
                    String strategyid = cur.getString(cur.getColumnIndex("strategyId"));
                    strategy.setStrategyId(strategyid);
                    String strategyName = cur.getString(cur.getColumnIndex("strategyName"));
                    strategy.setStrategyName(strategyName);
                    String strategyCount = cur.getString(cur.getColumnIndex("strategyCount"));
                    strategy.setUpdateCount(strategyCount);
                    String lastNewsTime = cur.getString(cur.getColumnIndex("lastNewsTime"));
                    strategy.setLastNewsTime(lastNewsTime);
                    String push = cur.getString(cur.getColumnIndex("push"));
                    strategy.setPush(push);

                    String imageUrl = cur.getString(cur.getColumnIndex("imageUrl"));
                    ImageEntity imageEntity = new ImageEntity();
                    imageEntity.setSimage(imageUrl);
                    List<ImageEntity> list = new ArrayList<>();
                    list.add(imageEntity);
                    strategy.setImage(list);

                    String genre = cur.getString(cur.getColumnIndex("genre"));
                    strategy.setGenre(genre);

                    String accessCount = cur.getString(cur.getColumnIndex("accessCount"));
                    strategy.setAccessCount(accessCount);

                    String focusCount = cur.getString(cur.getColumnIndex("focusCount"));
                    strategy.setFocusCount(focusCount);

                    String topicType = cur.getString(cur.getColumnIndex("topicType"));
                    strategy.setTopicType(topicType);

                    cur.close();
                    return strategy;
                }
            }
        } catch (Exception e) {
        } finally {
            // Exceptions are swallowed without logging; this close covers the no-match and failure
            // paths before null is returned.
            if (cur != null && !cur.isClosed()) cur.close();
        }
        return null;
    }

    /**
     * Writes only the strategyCount column. strategyId is the key when it is non-null and
     * non-empty, otherwise strategyName is used. Neither branch filters on uid, so every user's
     * matching rows get the new count.
     */
    public void updateStrategyCount(Strategy s) {
        if (s.getStrategyId() != null && !"".equals(s.getStrategyId())) { //strategyId
            String whereClause = "strategyId=?";
            String[] whereArgs = new String[]{
                    s.getStrategyId()
            };
            ContentValues values = new ContentValues();
            values.put("strategyCount", s.getUpdateCount());
            updateStrategy(values, whereClause, whereArgs);
        } else {//strategyName
            String whereClause = "strategyName=?";
            String[] whereArgs = new String[]{
                    s.getStrategyName()
            };
            ContentValues values = new ContentValues();
            values.put("strategyCount", s.getUpdateCount());
            updateStrategy(values, whereClause, whereArgs);
        }

    }

    /**
     * Same key choice as updateStrategyCount but writes only push; failures are logged only when
     * DEBUG is true, and it is false.
     */
    public void updatePush(Strategy s) {
        try {
            if (s.getStrategyId() != null && !"".equals(s.getStrategyId())) { //strategyId
                String whereClause = "strategyId=?";
                String[] whereArgs = new String[]{
                        s.getStrategyId()
                };
                ContentValues values = new ContentValues();
                values.put("push", s.getPush());
                updateStrategy(values, whereClause, whereArgs);
            } else {//strategyName
                String whereClause = "strategyName=?";
                String[] whereArgs = new String[]{
                        s.getStrategyName()
                };
                ContentValues values = new ContentValues();
                values.put("push", s.getPush());
                updateStrategy(values, whereClause, whereArgs);
            }
        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "updatePush---error" + e.toString());
        }
    }

    /**
     * Shared by updateStrategyCount and updatePush; before init it does nothing.
     */
    public void updateStrategy(ContentValues values, String whereClause, String[] whereArgs) {
        if (mDBHelper != null)
            mDBHelper.update("strategy", values, whereClause, whereArgs);
    }

    /**
     * Counts one user's rows of one kind and selects only _id, since only the row count is used.
     */
    public int getUserStrategyCount(boolean isStock, String uid) {
        int count = 0;
        // A null or empty uid returns 0 without querying.
        if (uid == null || "".equals(uid)) return count;
        if (mDBHelper != null) {
            Cursor cursor = mDBHelper.select("strategy", new String[]{"_id"}, "isStock=? and " +
                    "uid=?", new String[]{Boolean.valueOf(isStock).toString(), uid},
                    null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            return count;
        }
        return count;
    }

    /**
     * Reads every row from first to last into list. Unlike parseNewsCursor it leaves the cursor
     * open, and getStrategy closes it.
     */
    private void parseStrategyCursor(Cursor cur, List<Strategy> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (cur != null && !cur.isClosed() && cur.getCount() != 0) {
            cur.moveToFirst();
            do {
                Strategy s = new Strategy();
                // Boolean.valueOf gives true only for "true" in any letter case, so a null or any
                // other stored value reads as false.
                boolean isStock = Boolean.valueOf(cur.getString(cur.getColumnIndex("isStock")));
                s.setStock(isStock);
                String isFollowed = cur.getString(cur.getColumnIndex("isFollowed"));
                s.setIsFollowed(Boolean.valueOf(isFollowed));
                String uid = cur.getString(cur.getColumnIndex("uid"));
                s.setUid(uid);
                String totalHours = cur.getString(cur.getColumnIndex("totalHours"));
                s.setTotalHours(totalHours);
                String totalCount = cur.getString(cur.getColumnIndex("totalCount"));
                s.setTotalCount(totalCount);
                String todayCount = cur.getString(cur.getColumnIndex("todayCount"));
                s.setTodayCount(todayCount);
                String shareUrl = cur.getString(cur.getColumnIndex("shareUrl"));
                s.setShareUrl(shareUrl);
                String strategyid = cur.getString(cur.getColumnIndex("strategyId"));
                s.setStrategyId(strategyid);
                String strategyName = cur.getString(cur.getColumnIndex("strategyName"));
                s.setStrategyName(strategyName);
                String strategyCount = cur.getString(cur.getColumnIndex("strategyCount"));
                s.setUpdateCount(strategyCount);
                String lastNewsTime = cur.getString(cur.getColumnIndex("lastNewsTime"));
                s.setLastNewsTime(lastNewsTime);
                String channel = cur.getString(cur.getColumnIndex("channel"));
                s.setChannel(channel);
                String push = cur.getString(cur.getColumnIndex("push"));
                s.setPush(push);
                String accessCount = cur.getString(cur.getColumnIndex("accessCount"));
                s.setAccessCount(accessCount);
                String focusCount = cur.getString(cur.getColumnIndex("focusCount"));
                s.setFocusCount(focusCount);
                String topicType = cur.getString(cur.getColumnIndex("topicType"));
                s.setTopicType(topicType);

                String imageUrl = cur.getString(cur.getColumnIndex("imageUrl"));
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.simage = imageUrl;
                List<ImageEntity> imgList = new ArrayList<>();
                imgList.add(imageEntity);
                s.setImage(imgList);

                String genre = cur.getString(cur.getColumnIndex("genre"));
                s.setGenre(genre);
                list.add(s);
            } while (cur.moveToNext());
        }
    }

    /**
     * 从数据库提取指定数量的含指定关键字的新闻列表
     *
     * @param params 查询参数
     * @param uid    用户id
     * @param limit  SQL语句限定参数 例如：0,5 : 表示 取第1到5条新闻
     */
    public synchronized List<News> getNewsList(Map<String, String> params, String uid, String limit) {
        List<News> list = new ArrayList<>();
        Cursor cur;
        if (mDBHelper != null) {
            // The where clause always starts with uid and mediaType and then takes one key:
            // strategyId when params holds a non-empty one, otherwise keyword. For example, params
            // {mediaType=m, strategyId="", keyword=k} give "uid=? and mediaType=? and keyword=?"
            // with args {uid, m, k}.
            StringBuilder whereClause = new StringBuilder();
            List<String> whereArgs = new ArrayList<>();

            whereClause.append("uid=?");
            whereArgs.add(uid);

            whereClause.append(" and mediaType=?");
            whereArgs.add(params.get("mediaType"));

            String strategyId = params.get("strategyId");
            if (strategyId == null || "".equals(strategyId)) {
                whereClause.append(" and keyword=?");
                whereArgs.add(params.get("keyword"));
            } else {
                whereClause.append(" and strategyId=?");
                whereArgs.add(params.get("strategyId"));
            }

            cur = mDBHelper.select("news", null, whereClause.toString(), whereArgs.toArray(new String[whereArgs.size()]), null, limit);
            parseNewsCursor(cur, list);
            // parseNewsCursor closes the cursor itself when it had rows, so the isClosed check
            // keeps this close for the empty case only.
            if (cur != null && !cur.isClosed()) cur.close();
        }
        return list;
    }

    /**
     * 保存新闻到数据库
     *
     * @param list           新闻列表
     * @param mediaType      媒体类型
     * @param strategyId     策略id
     * @param strategyName   策略名称 与strategyId二选一
     */
    public void saveNewsToLocalDatabase(List<News> list, String mediaType, String strategyId, String strategyName, String uid) {
        // The whole uid, mediaType and key scope is deleted before inserting, so the list replaces
        // what was stored for it; the inserted rows take uid, mediaType and strategyId from each
        // News.
        deleteNews(mediaType, strategyId, strategyName, uid);
        insertNewsList(list);
    }

    public void deleteNews(String mediaType, String strategyId, String strategyName, String uid) {
        String whereClause = "mediaType=? and uid=?";
        String[] whereArgs = new String[3];
        whereArgs[0] = mediaType;
        whereArgs[1] = uid;
        // Mirrors the key choice in getNewsList: an empty strategyId switches the match to the
        // keyword column, which is compared with strategyName.
        if (strategyId == null || "".equals(strategyId)) {
            whereClause = whereClause + " and keyword=?";
            whereArgs[2] = strategyName;
        } else {
            whereClause = whereClause + " and strategyId=?";
            whereArgs[2] = strategyId;
        }
        deleteNews(whereClause, whereArgs);
    }

    /**
     * 删除新闻
     *
     * @param n 新闻
     */
    public void deleteNews(News n) {
        // Removes by id alone, across every uid and mediaType.
        String id = n.getId();
        String whereClause = "id=?";
        String[] whereArgs = new String[]{
                id
        };
        deleteNews(whereClause, whereArgs);
    }

    /**
     * Every deleteNews overload ends here; before init it does nothing.
     */
    public void deleteNews(String whereClause, String[] whereArgs) {
        if (mDBHelper != null)
            mDBHelper.delete("news", whereClause, whereArgs);
    }


    /**
     * 插入新闻列表到数据库
     *
     * @param list 新闻列表
     */
    public void insertNewsList(List<News> list) {
        // Rows are added one by one, and nothing here removes older rows with the same id;
        // saveNewsToLocalDatabase deletes its scope first.
        for (News n : list) {
            insertNews(n);
        }
    }

    /**
     * 插入新闻
     *
     * @param n 新闻
     */
    public void insertNews(News n) {
        // There is no try/catch here, unlike insertStrategy, so any exception thrown by the helper
        // reaches the caller.
        if (mDBHelper != null) {
            ContentValues values = new ContentValues();
            values.put("id", n.getId());
            values.put("title", n.getTitle());
            values.put("pro", n.getPro());
            values.put("con", n.getCon());
            values.put("genre", n.getGenre());
            values.put("source", n.getSource());
            values.put("sourceURL", n.getSourceURL());
            values.put("imageUrls", n.getImageUrls());
            values.put("summary", n.getSummary());
            values.put("date", n.getDate());
            values.put("precision", n.getPrecision());
            values.put("download", n.getDownload());
            values.put("shareUrl", n.getShareUrl());
            values.put("detailUrl", n.getDetailUrl());
            values.put("collected", n.getCollected());
            values.put("strategyId", n.getStrategyId());
            values.put("uid", n.getUid());
            values.put("mediaType", n.getMediaType());
            values.put("ImageUriStr", n.getImageUriStr());
            // skim is stored as text and read back with Boolean.valueOf in parseNewsCursor.
            values.put("skim", Boolean.valueOf(n.isSkim()).toString());
            mDBHelper.insert("news", null, values);
        }
    }

    /**
     * 更新新闻的收藏状态
     *
     * @param n 更改收藏状态的新闻对象
     */
    public void  updateNewsCollection(News n) {
        // Only the collected column changes, for every row with this id, whatever its uid.
        if (mDBHelper != null) {
            String whereClause = "id=?";
            String[] whereArgs = new String[]{
                    n.getId()
            };
            ContentValues values = new ContentValues();
            values.put("collected", n.getCollected());
            mDBHelper.update("news", values, whereClause, whereArgs);
        }
    }

    /**
     * 解析新闻Cursor ,可能是一个新闻
     *
     * @param cur  游标
     * @param list 存放解析后的新闻对象
     */
    private synchronized void parseNewsCursor(Cursor cur, List<News> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // Shares the instance lock with getNewsList. It reads every row in order and closes the
        // cursor itself once it had rows; a null, closed or empty cursor is left as it is.
        if (cur != null && !cur.isClosed() && cur.getCount() != 0) {
            cur.moveToFirst();
            do {
                News n = new News();
                String id = cur.getString(cur.getColumnIndex("id"));
                n.setId(id);
                String title = cur.getString(cur.getColumnIndex("title"));
                n.setTitle(title);
                String pro = cur.getString(cur.getColumnIndex("pro"));
                n.setPro(pro);
                String con = cur.getString(cur.getColumnIndex("con"));
                n.setCon(con);
                String genre = cur.getString(cur.getColumnIndex("genre"));
                n.setGenre(genre);
                String source = cur.getString(cur.getColumnIndex("source"));
                n.setSource(source);
                String sourceURL = cur.getString(cur.getColumnIndex("sourceURL"));
                n.setSourceURL(sourceURL);
                String imageUrls = cur.getString(cur.getColumnIndex("imageUrls"));
                n.setImageUrls(imageUrls);
                String summary = cur.getString(cur.getColumnIndex("summary"));
                n.setSummary(summary);
                String date = cur.getString(cur.getColumnIndex("date"));
                n.setDate(date);
                String precision = cur.getString(cur.getColumnIndex("precision"));
                n.setPrecision(precision);
                String download = cur.getString(cur.getColumnIndex("download"));
                n.setDownload(download);
                String shareUrl = cur.getString(cur.getColumnIndex("shareUrl"));
                n.setShareUrl(shareUrl);
                String detailUrl = cur.getString(cur.getColumnIndex("detailUrl"));
                n.setDetailUrl(detailUrl);
                String collected = cur.getString(cur.getColumnIndex("collected"));
                n.setCollected(collected);
                String strategyId = cur.getString(cur.getColumnIndex("strategyId"));
                n.setStrategyId(strategyId);
                String uid = cur.getString(cur.getColumnIndex("uid"));
                n.setUid(uid);
                String mediaType = cur.getString(cur.getColumnIndex("mediaType"));
                n.setMediaType(mediaType);
                String localImagePath = cur.getString(cur.getColumnIndex("ImageUriStr"));
                n.setImageUriStr(localImagePath);
                String skim = cur.getString(cur.getColumnIndex("skim"));
                n.setSkim(Boolean.valueOf(skim));
                list.add(n);
            } while (cur.moveToNext());
            cur.close();
        }
    }

    /*************************搜索股票相关方法*****************************/


    /**
     * 保存股票信息到数据库
     *
     * @param stocks 股票列表
     */
    public void saveStocks(List<Stock> stocks) {
        // The boolean result of each insertStock call is not checked, so a failed row neither
        // stops the loop nor gets reported.
        for (Stock s : stocks)
            insertStock(s);
    }

    /**
     * 插入股票
     *
     * @param stock 股票
     */
    public boolean insertStock(Stock stock) {
        boolean update = false;
        if (mDBHelper != null) {
            ContentValues values = new ContentValues();
            values.put("stockCode", stock.getStockCode());
            values.put("codeName", stock.getCodeName());
            values.put("stockName", stock.getStockName());
            // Returns true only when the helper's insert returns a value above zero; before init
            // it returns false.
            update = mDBHelper.insert("stock", null, values) > 0;
        }
        return update;
    }

    /**
     * 获取匹配的股票
     *
     * @param code 查询条件
     * @return 与查询条件匹配的股票
     */
    public Stock getStock(String code) {
        Stock n = null;
        if (mDBHelper != null) {
            String selection = "stockCode=?";
            String[] selectionArgs = new String[]{code};
            // Exact match on stockCode. Only the first row is read, and the returned Stock takes
            // its code from the argument rather than from the row.
            Cursor cur = mDBHelper.select("stock", null, selection, selectionArgs, null, null);
            if (cur != null && !cur.isClosed() && cur.getCount() != 0) {
                cur.moveToFirst();
                n = new Stock();
                n.setStockCode(code);
                String codeName = cur.getString(cur.getColumnIndex("codeName"));
                n.setCodeName(codeName);
                String stockName = cur.getString(cur.getColumnIndex("stockName"));
                n.setStockName(stockName);
                cur.close();
            }
            // Covers the zero-row case, where the branch above did not close the cursor.
            if (cur != null && !cur.isClosed()) cur.close();
        }
        return n;
    }

    /**
     * 清空数据库中的所有股票
     *
     */
    public void clearStock(){
        // Removes every stock row through the helper's clear; before init nothing happens.
        if (mDBHelper != null)
            mDBHelper.clear("stock");
    }

    /**
     * 获取股票队列
     * @param keyword 筛选关键字
     * @param  limit 范围
     * @return 在数据库中的股票
     */
    public List<Strategy> getStock(String keyword, String limit) {
        List<Strategy> list = new ArrayList<>();
        if (mDBHelper != null) {
            // The code may contain the keyword anywhere, while codeName must start with it. For
            // example, keyword ab gives %ab% and ab%, so the code xaby matches on code and the
            // codeName abc matches on name. A null keyword becomes the text null through
            // concatenation, and % or _ inside the keyword act as LIKE wildcards.
            String selection = "stockCode like ?";
            selection = selection + " or codeName like ?";
            String codeKey = "%" + keyword + "%";
            String nameKey = keyword + "%";//匹配从头开始
            String[] selectionArgs = new String[]{codeKey, nameKey};
            Cursor cur = mDBHelper.select("stock", null, selection, selectionArgs, null, limit);
            // The results come back as Strategy wrappers, not as Stock beans; see
            // parseStockCursor.
            parseStockCursor(cur, list);
            cur.close();
        }
        return list;
    }

    /**
     * 转化查询股票cursor 到列表,可能存在多支股票
     *
     * @param cur  游标
     * @param list 存放解析后的股票对象
     */
    private void parseStockCursor(Cursor cur, List<Strategy> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (cur != null && !cur.isClosed() && cur.getCount() != 0) {
            cur.moveToFirst();
            do {
                // Each stock becomes a strategy whose name is the stock code, the same key that
                // getStrategy later passes to getStock(String) for stock strategies. This parser
                // leaves closing the cursor to the caller.
                Strategy s = Strategy.obtainEmptyStrategy();
                Stock n = new Stock();
                s.setStock(n);
                String code = cur.getString(cur.getColumnIndex("stockCode"));
                n.setStockCode(code);
                s.setStrategyName(code);
                String codeName = cur.getString(cur.getColumnIndex("codeName"));
                n.setCodeName(codeName);
                String stockName = cur.getString(cur.getColumnIndex("stockName"));
                n.setStockName(stockName);
                list.add(s);
            } while (cur.moveToNext());
        }
    }

    /*************************搜索历史新闻相关方法*****************************/


    /**
     * 判断某条新闻是否存在
     *
     * @param nid 新闻id
     * @return 是否存在某新闻
     */
    public boolean isHistroyNewsExist(String nid) {
        Cursor cur;
        if (mDBHelper != null) {
            // Existence is checked by nid only; the cursor is closed on both paths.
            cur = mDBHelper.select("histroy_news", null, "nid=?", new String[]{nid}, null, null);
            if (cur != null && cur.getCount() > 0) {
                cur.close();
                return true;
            }
            if (cur != null) cur.close();
        }
        return false;
    }

    /**
     * 取得历史新闻数目
     *
     * @return 历史新闻数量
     */
    public int getHistroyNewsCount() {
        if (mDBHelper != null) {
            // Loads every column of every row only to count them; returns 0 before init or when
            // select gives null.
            Cursor cursor = mDBHelper.select("histroy_news", null, null, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }
        return 0;
    }

    /**
     * 清理数据库中的历史新闻
     *
     * @param count 清理的新闻数量
     */
    public void clearHistroyNews(int count) {
        if (mDBHelper != null) {
            // Builds "delete from histroy_news where nid in (select nid from histroy_news order by
            // _id asc limit 0,?)", which removes the oldest rows by _id. For example, count 10
            // removes the ten lowest-_id rows, and because the match is on nid, any newer row
            // sharing one of those nids is removed too.
            StringBuilder sql = new StringBuilder();
            sql.append("delete from ").append("histroy_news").append(" where ").append("nid")
                    .append(" in ").append("(select ").append("nid").append(" from ")
                    .append("histroy_news").append(" order by ").append("_id").append(" asc limit 0,?)");
            // The count is bound as a string argument instead of being concatenated into the SQL.
            String[] args = new String[]{count + ""};
            mDBHelper.execSql(sql.toString(), args);
        }
    }

    /**
     * 保存新闻id到数据库
     *
     * @param nid 新闻id
     */
    public void insertHistroyNews(String nid) {
        // No duplicate check is made here; isHistroyNewsExist is the separate existence test, and
        // clearHistroyNews trims from the oldest _id.
        if (mDBHelper != null) {
            ContentValues values = new ContentValues();
            values.put("nid", nid);
            mDBHelper.insert("histroy_news", null, values);
        }
    }

    /**
     * Closes the database and drops the singleton. The helper opens the database again on the
     * next query.
     */
    public void release() {
        if (mDBHelper !=null) {
            mDBHelper.close();
        }
        // Only the singleton is cleared; mDBHelper keeps its reference, so isEnable still returns
        // true after release without a new init.
        mldm = null;
    }

}
