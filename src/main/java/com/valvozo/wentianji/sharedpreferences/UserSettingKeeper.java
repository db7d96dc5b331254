/*
 * Stores and reads the user's string settings in one private SharedPreferences file, with one
 * fixed key per setting. Each public getter and writer is a thin wrapper over doGetSetting or
 * doWriteSetting, and the night-mode pair maps a boolean to the stored strings "0" and "1". Writes
 * are committed on a new thread while the caller waits for the result. clear wipes every key in
 * the file without waiting.
 */
package com.valvozo.wentianji.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class UserSettingKeeper {
    private static final String PREFERENCES_NAME = "tj_user_setting";

    private static final String KEY_PUSH_SETTING = "pushSetting";
    private static final String KEY_READ_DETAIL = "detailSetting";
    private static final String KEY_IS_OPEN_GAME_CENTER = "gameCenterSetting";
    private static final String KEY_CONTENT_SETTING = "contentSetting";
    private static final String KEY_FONT_SETTING = "fontSetting";
    private static final String KEY_IS_USER_SETTING = "userSetting";
    private static final String KEY_THEME_MODE = "themeMode";

    /**
     * Values stored under KEY_THEME_MODE; any stored string other than VALUE_NIGHT_MODE reads as
     * day mode.
     */
    private static final String VALUE_DAY_MODE = "0";
    private static final String VALUE_NIGHT_MODE = "1";


    public static String getPushSetting(Context context) {
        return doGetSetting(context, KEY_PUSH_SETTING, "");
    }

    public static boolean writePushSetting(final Context context, String settings) {
        return doWriteSetting(context, KEY_PUSH_SETTING, settings);
    }

    public static String getReadDetailSetting(Context context) {
        return doGetSetting(context, KEY_READ_DETAIL, "");
    }

    public static boolean writeReadDetailSetting(final Context context, String settings) {
        return doWriteSetting(context, KEY_READ_DETAIL, settings);
    }

    public static String getIsUserSetDetailSetting(Context context) {
        return doGetSetting(context, KEY_IS_USER_SETTING, "");
    }

    public static boolean writeIsUserSetDetailSetting(final Context context, String settings) {
        return doWriteSetting(context, KEY_IS_USER_SETTING, settings);
    }

    public static String getIsOpenGameCenterSetting(Context context, String defaultValue) {
        return doGetSetting(context, KEY_IS_OPEN_GAME_CENTER, defaultValue);
    }

    public static boolean writeIsOpenGameCenterSetting(final Context context, String settings) {
        return doWriteSetting(context, KEY_IS_OPEN_GAME_CENTER, settings);
    }

    public static String getContentSetting(Context context) {
        return doGetSetting(context, KEY_CONTENT_SETTING, "");
    }

    public static boolean writeContentSetting(final Context context, String settings) {
        return doWriteSetting(context, KEY_CONTENT_SETTING, settings);
    }

    public static String getFontSetting(Context context) {
        return doGetSetting(context, KEY_FONT_SETTING, "");
    }

    public static boolean writeFontSetting(final Context context, String settings) {
        return doWriteSetting(context, KEY_FONT_SETTING, settings);
    }

    /**
     * A missing key falls back to VALUE_DAY_MODE, so a setting never written returns false; only
     * an exact "1" returns true.
     */
    public static boolean getNightMode(final Context context) {
        return doGetSetting(context, KEY_THEME_MODE, VALUE_DAY_MODE).equals(VALUE_NIGHT_MODE);
    }

    public static boolean writeNightMode(final Context context, boolean isNightMode) {
        return doWriteSetting(context, KEY_THEME_MODE, isNightMode ? VALUE_NIGHT_MODE : VALUE_DAY_MODE);
    }

    /**
     * Reads straight from the shared file on the calling thread, and returns defaultValue when the
     * key was never written.
     */
    private static String doGetSetting(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        return pref.getString(key, defaultValue);
    }

    /**
     * Runs the put and commit in a FutureTask on a new thread, then blocks on future.get() until
     * it finishes, so the caller still waits for the write. Returns false only if the task throws
     * or the wait is interrupted; the boolean from commit() is not looked at, so true means the
     * task ran to its end.
     */
    private static boolean doWriteSetting(final Context context, final String key, final String setting) {
        boolean flag = false;
        try {
            Callable<Boolean> callable = new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString(key, setting);

                    editor.commit();
                    return true;
                }

            };

            FutureTask<Boolean> future = new FutureTask<Boolean>(callable);
            new Thread(future).start();
            flag = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Empties the whole preferences file, not a single key, and a null context returns at once.
     * The commit runs on a background thread and this method returns before it finishes, so a read
     * made straight afterwards may still see the old values.
     */
    public static void clear(final Context context) {
        if (context == null)
            return;
        new Thread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.commit();
            }
        }).start();
    }
}
