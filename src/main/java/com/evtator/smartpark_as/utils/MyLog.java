/*
 * Logs to Android logcat and, while enabled, appends each line to one file per day under a
 * smartpark folder on external storage, named by the date followed by Log.txt. It also lists a
 * given day's file for upload and deletes files past a retention window. Every logging overload
 * funnels into log, which picks the logcat level and then calls writeLogtoFile. getLogFiles and
 * delFiles both recover the date by cutting the file name before Log.txt and compare it as a
 * yyyy-MM-dd string.
 */
package com.evtator.smartpark_as.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyLog {
    private static Boolean MYLOG_SWITCH = true; // 日志文件总开关
    /**
     * Copied from MYLOG_SWITCH once at class load; changing the switch later does not change this
     * value.
     */
    private static Boolean MYLOG_WRITE_TO_FILE = MYLOG_SWITCH;// 日志写入文件开关
    /**
     * Level filter used by log; 'v' lets every level through to its own logcat method.
     */
    private static char MYLOG_TYPE = 'v';// 输入日志类型，w代表只输出告警信息等，v代表输出所有信息
    private static String MYLOG_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory() + "/smartpark/";// 日志文件在sdcard中的路径
    /**
     * Number of days back that getDateBefore uses for the deletion cutoff.
     */
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 3;// sd卡中日志文件的最多保存天数
    private static String MYLOGFILEName = "Log.txt";// 本类输出的日志文件名称
    /**
     * Shared formatter giving yyyy-MM-dd names, whose zero-padded fields make string order match
     * date order.
     */
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");// 日志文件格式
    private static String Tag = "MyLog";
    public Context context;

    public static void w(String tag, Object msg) { // 警告信息
        // The Object overloads call toString, so a null message throws; String arguments resolve
        // to the String overloads below instead.
        log(tag, msg.toString(), 'w');
    }

    public static void e(String tag, Object msg) { // 错误信息
        log(tag, msg.toString(), 'e');
    }

    public static void d(String tag, Object msg) {// 调试信息
        log(tag, msg.toString(), 'd');
    }

    public static void i(String tag, Object msg) {// 输出正常的信息 作为版本执行的跟踪信息
        log(tag, msg.toString(), 'i');
    }

    public static void v(String tag, Object msg) {
        log(tag, msg.toString(), 'v');
    }

    public static void w(String tag, String text) {
        log(tag, text, 'w');
    }

    public static void e(String tag, String text) {
        log(tag, text, 'e');
    }

    public static void d(String tag, String text) {
        log(tag, text, 'd');
    }

    public static void i(String tag, String text) {
        log(tag, text, 'i');
    }

    public static void v(String tag, String text) {
        log(tag, text, 'v');
    }

    /**
     * 根据tag, msg和等级，输出日志
     *
     * @param tag
     * @param msg
     * @param level
     * @return void
     */
    private static void log(String tag, String msg, char level) {
        if (MYLOG_SWITCH) {
            // Any level and type combination not matched above falls to Log.v, so every message
            // reaches logcat while the switch is on. The file copy is written regardless of
            // MYLOG_TYPE.
            if ('e' == level && ('e' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) { // 输出错误信息
                Log.e(tag, msg);
            } else if ('w' == level && ('w' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.w(tag, msg);
            } else if ('d' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.d(tag, msg);
            } else if ('i' == level && ('d' == MYLOG_TYPE || 'v' == MYLOG_TYPE)) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }
            if (MYLOG_WRITE_TO_FILE) {
                writeLogtoFile(String.valueOf(level), tag, msg);
            }
        }
    }

    /**
     * 把日志追加写入当天的日志文件
     *
     * @param mylogtype
     * @param tag
     * @param text
     * @return void
     */
    private static void writeLogtoFile(String mylogtype, String tag, String text) {
        Date nowtime = new Date();
        String needWriteFiel = new SimpleDateFormat("yyyy-MM-dd").format(nowtime);
        int myPid = android.os.Process.myPid();
        // Line shape: timestamp, " pid ", the process id, then level, tag and text separated by
        // four spaces each.
        String needWriteMessage = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nowtime) + " pid " + myPid + "    " + mylogtype + "    " + tag + "    " + text;
        File dir = Environment.getExternalStorageDirectory();
        File file = new File(MYLOG_PATH_SDCARD_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The day's file is named yyyy-MM-ddLog.txt, filled with the current date.
        File mylogfile = new File(file.toString(), needWriteFiel + MYLOGFILEName);
        if (!mylogfile.exists()) {
            try {
                mylogfile.createNewFile();
            } catch (Exception e) {
            }
        }
        FileWriter filerWriter = null;
        try {
            // The file is opened on each call in append mode. Closing the BufferedWriter flushes
            // the line, and the quiet close in finally covers the exception path.
            filerWriter = new FileWriter(mylogfile, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIOQuietly(filerWriter);
        }
    }

    /**
     * 删除制定的日志文件
     */
    private static void delFile() {// 删除日志文件
        // Removes only the single file dated exactly at the retention cutoff, unlike delFiles.
        String needDelFiel = logfile.format(getDateBefore());
        File file = new File(MYLOG_PATH_SDCARD_DIR);
        File delfile = new File(file, needDelFiel + MYLOGFILEName);
        if (delfile.exists()) {
            delfile.delete();
        }
    }

    /**
     * Returns null when the folder is missing or has no entries. Otherwise it returns an array,
     * possibly empty, of the files whose date part equals today minus diffDay; diffDay 0 selects
     * today's file.
     */
    public static File[] getLogFiles(int diffDay) {
        String needFile = logfile.format(getDateDiff(diffDay));
        File file = new File(MYLOG_PATH_SDCARD_DIR);
        List<File> fileList = new ArrayList<>();

        if (file.exists()) {
            File[] files = file.listFiles();

            if (files == null || files.length == 0) {
                System.out.println("文件夹是空的!");
                return null;
            }
            for (File file1 : files) {
                String name = file1.getName();
                int index = name.indexOf(MYLOGFILEName);
                // Requires at least one character before Log.txt, so a file named just Log.txt is
                // ignored.
                if (index > 0) {
                    String date = name.substring(0, index);
                    Log.i(Tag, "文件:" + file1.getAbsolutePath() + "name:" + file1.getName() + "time:" + date);
                    int result = needFile.compareTo(date);
                    if (result == 0) {
                        //文件时间和diffDay对应的日期一致
                        Log.i(Tag, "need add.. " + date);
                        fileList.add(file1);
                    }
                }

            }

            return fileList.toArray(new File[0]);
        } else {
            System.out.println("文件不存在!");
            return null;
        }
    }

    public static void delFiles() {
        String needDelFiel = logfile.format(getDateBefore());
        File file = new File(MYLOG_PATH_SDCARD_DIR);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                System.out.println("文件夹是空的!");
                return;
            }
            for (File file1 : files) {
                String name = file1.getName();
                int index = name.indexOf(MYLOGFILEName);
                if (index > 0) {
                    String date = name.substring(0, index);
                    Log.i(Tag, "文件:" + file1.getAbsolutePath() + "name:" + file1.getName() + "time:" + date);
                    int result = needDelFiel.compareTo(date);
                    // Deletes every file dated on or before the cutoff; with 3 save days, today
                    // and the two previous days are kept.
                    if (result >= 0) {
                        //文件时间小于删除时间
                        Log.i(Tag, "need del.. " + date);
                        file1.delete();
                    }
                }

            }
        } else {
            System.out.println("文件不存在!");
        }
    }

    /**
     * 得到现在时间前的几天日期，用来得到需要删除的日志文件名
     */
    private static Date getDateBefore() {
        Date nowtime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowtime);
        // A lenient Calendar rolls a negative day of month back into the previous month. For
        // example, day 2 minus 3 gives -1, which lands on the second-to-last day of the prior
        // month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }

    private static Date getDateDiff(int diff) {
        Date nowtime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowtime);
        // Same arithmetic as getDateBefore with a caller-given number of days; a negative diff
        // moves forward.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - diff);
        return now.getTime();
    }
}
