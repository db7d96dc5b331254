/*
 * Opens the app's SQLite database, replaces it with a copy of the bundled asset database on first
 * creation or on a version change, and wraps common CRUD calls around a reference-counted shared
 * connection. onCreate and onUpgrade only set flags, so initializeDataBase must run after
 * construction to act on them. insert, delete, clear, update and execSql pair openDatabase with
 * closeDatabase. The select methods call getReadableDatabase directly, so the returned Cursor
 * outlives the call.
 */
package com.valvozo.wentianji.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.sharedpreferences.StockUpdateInfoKeeper;
import com.valvozo.wentianji.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class TJDatabaseHelper extends SQLiteOpenHelper{

    private static final String TAG = "TJDatabaseHelper";

    private static final boolean DEBUG = false;



    //股行的更新时间
    public static final String STOCK_UPDATE_TIME = "2016-06-12 14:19:12";
    
    /**
     * Raising this makes the next open call onUpgrade, which in turn makes initializeDataBase copy
     * the asset again and clear ACache.
     */
    public static final int DATABASE_VERSION = 7;
    
    public static final String DATABASE_NAME = "tianji_db";
    
    /**
     * Each constructor reassigns this using the real database directory. The literal applies only before
     * any helper is built.
     */
    public static String DB_PATH = "data/data/com.valvozo.wentianji/databases/";
    
    private SQLiteDatabase mDatabase;
    
    /**
     * Counts the callers currently holding mDatabase. The connection opens when the count goes
     * from 0 to 1 and closes when it goes from 1 to 0.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    
    private Context mContext;
    
    private boolean createDatabase = false;
    
    private boolean upgradeDatabase = false;

    public TJDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only a flag is set here. The real work is done by initializeDataBase after
        // getWritableDatabase returns.
        createDatabase = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase = true;
    }
    
    /**
     * 初始化数据库，如果本地assets下的数据库文件存在就拷贝文件，否则执行ddl命令创建
     */
    public void initializeDataBase() {
        // Opening the database here is what runs onCreate or onUpgrade, so the flags are set
        // before they are tested below.
        SQLiteDatabase db = getWritableDatabase();
        
        if (createDatabase) {    // 第一次创建数据库命令
            createDBFromAsset(db);
            
            createDatabase = false;
        } else if (upgradeDatabase) { // 更新数据库
            // The existing file is deleted before the copy. The result of the delete has no effect
            // on what follows.
            File dbFile = new File(DB_PATH, DATABASE_NAME);
            if (dbFile.exists() && dbFile.delete()) {
            }
            
            createDBFromAsset(db);
            
            upgradeDatabase = false;

            // Clears everything held in ACache, along with replacing the old database file.
            ACache.get(mContext).clear();
        }
        if (db.isOpen()) {
            db.close();
        } 
    }
    
    /**
     * 执行ddl命令手动创建数据库
     * @param db
     */
    private void createDBWhitDDL(SQLiteDatabase db) {
        String[] sql = TianjiStore.getAllCreateTablesStr();
        
        try {
            // All tables are created in one transaction. If any statement throws SQLException,
            // setTransactionSuccessful is skipped and endTransaction rolls back every statement.
            db.beginTransaction();
            execMultipleSQL(db, sql);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        
    }
    
    /**
     * 从asset目录下的数据库文件拷贝到/data/data/package_name/databases目录下，有的话进行覆盖
     * 如果没有找到该数据库就自己调用ddl命令创建完整的数据库文件
     * @param db
     */
    private void createDBFromAsset(SQLiteDatabase db) {
        AssetManager am = mContext.getAssets();
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis  = null;
        
        try {
            is = am.open(DATABASE_NAME);
            if (is == null) {
                Logger.e(TAG, ">>>>no database file;create database failed!<<<<<");
                createDBWhitDDL(db);
            } else {
                bis = new BufferedInputStream(is);

                File dbFile = new File(DB_PATH, DATABASE_NAME);
                if (dbFile.exists()) {
                    dbFile.delete();
                } 
                dbFile.createNewFile();
                fos = new FileOutputStream(dbFile);
                bos = new BufferedOutputStream(fos);
                
                // Copies in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                
                // 设置股行信息使用最新版
                StockUpdateInfoKeeper.setLatestStockDB(mContext, true);
                // Both stock-info writes run only after a complete, flushed copy, so an
                // IOException during the copy skips them.
                StockUpdateInfoKeeper.writeStockUpdate(mContext, TJDatabaseHelper.STOCK_UPDATE_TIME);
            }
        } catch (IOException e) {
            // A missing asset makes AssetManager.open throw before bis is set, and in that case
            // the tables are built in the passed db. A non-null bis means the asset opened and the
            // failure came during the copy, so a fresh file is built instead.
            if (bis != null) {
                // The old file may already be replaced, so the tables go into a fresh file.
                File dbFile = new File(DB_PATH, DATABASE_NAME);
                dbFile.delete();
                SQLiteDatabase fresh = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                createDBWhitDDL(fresh);
                // Setting the version stops the next open from treating this file as new or
                // outdated, which would call onCreate or onUpgrade again.
                fresh.setVersion(DATABASE_VERSION);
                fresh.close();
            } else {
                createDBWhitDDL(db);
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
                // db is closed here as well as in initializeDataBase, which checks isOpen first.
                if (db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                
            }
        }
    }
    
    /**
     * 执行多条 sql 语句
     * @param db
     * @param sql
     */
    private void execMultipleSQL(SQLiteDatabase db, String[] sql) {
        for (String s : sql) {
            // Null and blank entries are skipped, so the statement array may contain gaps.
            if (s != null && s.trim().length() > 0) {
                db.execSQL(s);
            }
        }
    }
    
    public synchronized SQLiteDatabase openDatabase() {
    // If getWritableDatabase throws, mDatabase keeps its earlier value (null on first use) while
    // the count still rises. A caller then fails on the null db, and its catch block handles the
    // exception.
    if(mOpenCounter.incrementAndGet() == 1) {
            try {
                mDatabase = this.getWritableDatabase();
            } catch (Exception e) {
                Log.e(TAG, "getWritableDatabase------error-----");
            }
    }
    return mDatabase;
    }

    public synchronized void closeDatabase() {
    // The count drops even when opening failed, which keeps it balanced with openDatabase. The
    // null check covers a database that was never opened.
    if(mOpenCounter.decrementAndGet() == 0 && mDatabase != null) {
            mDatabase.close();
    }
    }

    public synchronized long insert(String table, String nullColumnHack, ContentValues values){
        // -1 is returned on any exception, which is the same value SQLiteDatabase.insert returns
        // for a failed insert.
        long inserId = -1;
        try {
            SQLiteDatabase db = this.openDatabase();
            inserId = db.insert(table, nullColumnHack, values);

        } catch (Exception e) {
            Log.e(TAG, "insert----error---");
        } finally {
            closeDatabase();
        }
        return inserId;
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs){
        int effect = 0;
        try {
            SQLiteDatabase db = this.openDatabase();
            effect = db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "delete----error-----");
        } finally {
            closeDatabase();
        }
        return effect;
    }

    public synchronized void clear(String table){
        try {
            // A null where clause deletes every row of the table.
            this.openDatabase().delete(table, null, null);
        } catch (Exception e) {
            Log.e(TAG, "delete----clear-----");
        } finally {
            closeDatabase();
        }
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs){
        int result = 0;
        try {
            SQLiteDatabase db = this.openDatabase();
            result = db.update(table, values, whereClause, whereArgs);

        } catch (Exception e) {
            Log.e(TAG, "update----error----");
        } finally {
            closeDatabase();
        }
        return result;
    }

    public synchronized Cursor select(String table, String[] columns, String selection,
                                      String[] selectionArgs, String orderBy, String limit) {
        Cursor cursor = null;
        try {
            // This connection is not counted by openDatabase, so the cursor stays open after
            // return and the caller must close it. The method returns null on any exception.
            SQLiteDatabase db = this.getReadableDatabase();
            
            cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
            
        } catch (Exception e) {
            Log.e(TAG, "select----error----");
        }
        return cursor;
    }

    public synchronized Cursor select(String sql, String[] selectionArgs) {
        // There is no try block here, so query errors reach the caller.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, selectionArgs);

        return cursor;
    }

    public void execSql(String sql, String[] params) {
        try {
            SQLiteDatabase db = this.openDatabase();
            // params fill the ? placeholders in sql. Only SQLException is caught, and
            // closeDatabase runs either way.
            db.execSQL(sql, params);
        } catch (SQLException e) {
        }finally {
            closeDatabase();
        }
    }
}
