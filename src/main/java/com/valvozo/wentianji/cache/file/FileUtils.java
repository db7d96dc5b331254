/*
 * Defines the app's directory layout under external storage (tianji/images, tianji/log and
 * tianji/audio), plus helpers that create those directories and trim a directory.
 * getImageCachePath supplies the image cache directory that FileCacheManager uses. clearFile
 * removes the oldest share of a directory's entries.
 */
package com.valvozo.wentianji.cache.file;

import android.os.Environment;

import com.valvozo.wentianji.util.log.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class FileUtils {
    public static final String TAG = "FileUtils";
    public static final boolean DEBUG = true;
    
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final String FILE_TJ = "tianji";
    public static final String FILE_IMAGES = "images";
    public static final String FILE_CACHE = "cache";
    public static final String FILE_LOG = "log";
    public static final String FILE_AUDIO = "audio";
    /**
     * These paths are built once, when the class loads, from the external storage directory at
     * that moment.
     */
    public static final File FILE_TJ_PATH = new File(FILE_SDCARD, FILE_TJ);
    public static final File FILE_TJ_IMAGES_PATH = new File(FILE_TJ_PATH, FILE_IMAGES);
    public static final File FILE_TJ_LOG_PATH = new File(FILE_TJ_PATH, FILE_LOG);

    /**
     * 获取图片缓存文件路径，如果不存在就创建
     * @return File 图片缓存路径
     */
    public static File getImageCachePath() {
        File file = null;
        try {
            Callable<File> callable = new Callable<File>() { //返回缓存目录的任务
                    @Override
                    public File call() throws Exception {

                        //在子线程中检查并创建缓存目录
                        File cachePath = new File(FILE_TJ_IMAGES_PATH, FILE_CACHE);
                        if(!cachePath.exists()){
                            cachePath.mkdirs();
                            Logger.e(FILE_CACHE, FILE_TJ);
                            if(!cachePath.exists()){
                                Logger.e(TAG, "创建失败");
                            }else{
                                Logger.e(TAG, "创建成功");
                            }
                        }

                        return cachePath;
                    }
                };
            // The directory check runs on a new thread, but future.get blocks until it finishes,
            // so the caller still waits for the result.
            FutureTask<File> future = new FutureTask<File>(callable);//使用Callable创建线程任务
            new Thread(future).start(); //启动线程

              //等待线程返回缓存目录
              file = future.get();
        } catch (Exception e) {
            // Any failure in the task or in the wait is swallowed here, and the method then
            // returns null.
            if (DEBUG) e.printStackTrace();
        }
        
        return file;
    }
    
    /**
     * 清除文件夹内部分文件
     * @param dir 要清除的文件夹
     * @param percentage 删除文件的百分比
     */
    public static void clearFile(File dir, float percentage) {
        // 1.检验参数
        if (dir != null && !dir.isFile()) {
            // 2.校正清除文件的百分比
            if (percentage > 1) {
                // Clamping makes any value above 1 delete every entry, while zero or a negative
                // value deletes nothing. A NaN passes both tests and yields a count of 0.
                percentage = 1;
            } else if (percentage <= 0) {
                return;
            }
            
            File[] listFile = dir.listFiles();
            
            if (listFile != null) {
                // 3.按照最后修改时间排序
                Arrays.sort(listFile, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        // Sorting ascending by last-modified time puts the oldest entries first,
                        // so the loop below deletes starting from the oldest.
                        long lm = lhs.lastModified();
                        long rm = rhs.lastModified();
                        
                        if (lm < rm) {
                            return -1;
                        } else if (lm > rm) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                
                // 4.根据指定的百分比删除文件
                final int count = (int) (listFile.length * percentage);
                // The cast truncates. For example, 10 entries at 0.9 give 9, and 1 entry at 0.9
                // gives 0, so that lone file survives.
                for (int i = 0;i < count;++i) {
                    // A subdirectory that is not empty is not removed by File.delete and simply
                    // stays.
                    listFile[i].delete();
                }
            }
        }
    }
    
    public static String getTianjiAudioCachePath() {
        File audioFile = new File(FILE_TJ_PATH, FILE_AUDIO);
        // The path is returned even if mkdirs fails, so a caller may get a path that does not
        // exist.
        if (!audioFile.exists()) {
            audioFile.mkdirs();
        }
        
        return audioFile.getAbsolutePath();
    }
}
