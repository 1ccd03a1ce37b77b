/*
 * Writes Android log lines tagged LogHelper, prefixing each message with the calling class, method
 * and line taken from a fresh stack trace. getName stores the caller's location in static fields
 * and createLog reads it back. The public methods are static synchronized, so no other thread can
 * overwrite those fields in between.
 */
package com.evtator.smartpark_as.utils;

import android.util.Log;

public class LogHelper {
    private final static String TAG = LogHelper.class.getSimpleName();// 日志标签
    private static final boolean all = true;
    /**
     * These flags evaluate to true because all is true, so every level prints.
     */
    private static final boolean infoEnabled = all || true && true;
    private static final boolean errorEnabled = all || true && true;
    private static final boolean debugEnabled = all || true && true;
    private static String className;//类名
    private static String methodName;//方法名
    private static int lineName;//行数

    /**
     * 打印信息
     *
     * @param msg 信息内容
     */
    public static synchronized void i(String msg) {
        getName(new Throwable().getStackTrace());
        if (infoEnabled) {
            Log.i(TAG, createLog(msg));
        }
    }

    /**
     * 打印异常
     *
     * @param msg 异常内容
     */
    public static synchronized void e(String msg) {
        getName(new Throwable().getStackTrace());
        if (errorEnabled) {
            Log.e(TAG, createLog(msg));
        }
    }

    /**
     * 打印debug
     *
     * @param msg 信息内容
     */
    public static synchronized void d(String msg) {
        getName(new Throwable().getStackTrace());
        if (debugEnabled) {
            Log.d(TAG, createLog(msg));
        }
    }

    /**
     * 获取类名，方法名，行数
     *
     * @param sts StackTraceElement[]
     */
    private static void getName(StackTraceElement[] sts) {

        // Index 0 is the logging method itself, because the Throwable was created there, so index
        // 1 is its caller.
        className = sts[1].getClassName();
        methodName = sts[1].getMethodName();
        lineName = sts[1].getLineNumber();
    }

    /**
     * 创建显示内容
     *
     * @param log String
     * @return String
     */
    private static String createLog(String log) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(className);
        buffer.append(":");
        buffer.append(methodName);
        buffer.append(":");
        buffer.append(lineName);
        buffer.append(":");
        // Gives lines shaped like Class:method:line:message.
        buffer.append(log);
        return buffer.toString();
    }

}
