/*
 * Measures files and directories and formats byte counts for display. getInstance creates one
 * shared instance on first call and reuses it after that. The instance keeps no other state, so
 * its methods can be called in any order. getFileSize walks a directory tree summing file lengths,
 * getlist counts the non-directory entries in that tree, and FormetFileSize turns a byte count
 * into a short string such as 1.50K.
 */
package com.valvozo.wentianji.util;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class GetFileSizeUtils {

    private static GetFileSizeUtils instance;

    public static GetFileSizeUtils getInstance(){
        if (instance == null){
            instance = new GetFileSizeUtils();
        }
        return instance;
    }

    // 取得文件大小
    public long getFileSizes(File f) throws Exception{
        long size = 0;

        FileInputStream fis = null;
        try {
            if (!f.exists()) {
                System.out.println("文件不存在");
            }else {
                fis = new FileInputStream(f);
                size = fis.available();//返回文件大小
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fis != null) {
                fis.close();
            }
        }
        return size;
    }

    // 取得文件夹大小
    public   long getFileSize(File   f)   throws   Exception   {
        long   size   =   0;
        // listFiles returns null when f is not a directory or cannot be read. That case falls into
        // the else branch and gives 0, so a plain file passed here measures 0, not its length.
        File   flist[]   =   f.listFiles();
        if (flist != null && flist.length >= 1) {
            for   (int   i=0; i < flist.length; i++)   {
                if(flist[i].isDirectory()){
                    // Subdirectories are summed recursively, so the total covers every nested file
                    // but adds nothing for the directories themselves.
                    size = size + getFileSize(flist[i]);
                }else{
                    size   =   size   +   flist[i].length();
                }

            }
        }else{
            size = 0;
        }

        return   size;
    }



   //转换文件大小
    public   String   FormetFileSize(long   fileS)   {

        DecimalFormat   df   =   new   DecimalFormat("#.00");
        String   fileSizeString   =   "";
        // Thresholds are powers of 1024: 1536 bytes falls in the second branch, and 1536 / 1024 =
        // 1.5 is formatted as "1.50K".
        if   (fileS   <   1024)   {
            fileSizeString   =   df.format((double)   fileS)   +   "B";
        }else   if   (fileS   <   1048576   )   {
            fileSizeString   =   df.format((double)   fileS   /   1024)   +   "K";
        }else   if   (fileS   <   1073741824)   {
            fileSizeString   =   df.format((double)   fileS   /   1048576)   +   "M";
        }   else   {
            fileSizeString   =   df.format((double)   fileS   /   1073741824)   +   "G";
        }
        return   fileSizeString;
    }

    public   long   getlist(File   f)   {    //递归求取目录文件个数
        long   size   =   0;
        File   flist[]   =   f.listFiles();
        if   (flist   ==   null)   {
            return   0;
        }
        size   =   flist.length;
        for   (int   i   =   0;   i   <   flist.length;   i++)   {
            if   (flist[i].isDirectory())   {
                size   =   size   +   getlist(flist[i]);
                // Cancels the count for the directory entry itself, so only files are counted: a
                // folder with two files and one subfolder of three files gives 3 + 3 - 1 = 5.
                size--;
            }
        }
        return   size;
    }

}
