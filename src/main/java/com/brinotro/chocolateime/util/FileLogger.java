/*
 * Appends timestamped tag-and-message lines to log files under LOG_DIR when
 * LatinIME.fileLogEnabled is set. logDebug and logVerbose queue an entry through appendEntry,
 * which hands the queue to writeEntries. writeEntries opens the current file for appending, writes
 * a header to a fresh file, drains the queue, and moves to a new file after MAX_LINES_PER_FILE
 * lines. The queue and line count are touched only inside methods synchronized on the class.
 */
package com.brinotro.chocolateime.util;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

/**
 * FileLogger工具类，将日志写入文件
 */

public class FileLogger {

    /** 日志目录 */
    public static final String LOG_DIR = StoragePaths.getPublicStoragePath() + "logs" + File.separator;

    public static final String SERVICE = "service";

    public static final String JOB_UPLOAD = "job-upload";

    public static final String JOB_REQUEST = "job-request";

    public static final String UPDATE = "update";

    public static final String RUN_JOB = "run-job";

    /** 是否使用目录标志 */
    private static boolean dirReady = false;
    /** 当前日志文件的绝对路径 */
    private static String currentLogPath = null;
    /** 最大日志条数 */
    private static final int MAX_LINES_PER_FILE = 5000;
    /** 单个日志文件中日志条数 */
    private static int lineCount = 0;
    /** 日志队列 */
    private static Queue<String> pendingLines = new LinkedList<String>();
    /** 日志默认扩展名 */
    private static String extension = ".log";
    /** 日志文件后缀 */
    private static String logSuffix = "";

    /** FileWriter 文件写入 */
    private static FileWriter writer;
    /** 文件名 */
    private static String fileName;

    /**
     * Entries below MIN_LEVEL are dropped; both levels are at least LEVEL_DEBUG, so debug and
     * verbose entries are both kept.
     */
    private static final int LEVEL_DEBUG = 1;

    private static final int LEVEL_VERBOSE = 2;

    /** 最小日志级别 */
    private static final int MIN_LEVEL = LEVEL_DEBUG;

    /** 队列中达到该条数时写入文件 */
    private static final int DEFAULT_LEVEL = LEVEL_DEBUG;

    /**
     * 初始化日志目录
     */
    public static void ensureLogDir() {
        // Create the logging directory if it isn't already there
        if (!dirReady) {
            // Creates the directory only on the first call per process; writeEntries also
            // recreates it before each write.
            File logDir = new File(LOG_DIR);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            dirReady = true;
        }
    }

    /**
     * 重置日志，将现有日志写入文件并清空当前日志文件路径和当前日志条数
     */
    public static synchronized void reset() {
        // Pending lines go to the old file first, and clearing the path makes the next write start
        // a new file with a header.
        writeEntries();
        currentLogPath = null;
        lineCount = 0;
    }

    /**
     * 追加日志信息
     * 
     * @param level
     *            记录日志级别
     * @param tag
     *            tag
     * @param message
     *            message
     */
    private static synchronized void appendEntry(int level, String tag, String message) {
        if (level < MIN_LEVEL)
            return;
        try {
            // A new formatter is built on each call; the stamp has month, day and time but no
            // year, and is joined to tag and message with ", ".
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
            String timeFormat = sdf.format(Calendar.getInstance().getTime());
            String logEntry = timeFormat + ", " + tag + ", " + message + "\n";
            pendingLines.offer(logEntry);
            // DEFAULT_LEVEL is 1, so each entry is written to disk right after it is queued rather
            // than batched.
            if (pendingLines.size() >= DEFAULT_LEVEL) {
                writeEntries();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 记录verbose日志
     * 
     * @param tag
     *            tag
     * @param message
     *            message
     */
    public static synchronized void logVerbose(String tag, String message) {
        // When file logging is off, the message is discarded without being queued.
        if (!LatinIME.fileLogEnabled) {
            return;
        }
        appendEntry(LEVEL_VERBOSE, tag, message);
    }

    /**
     * 记录debug日志
     * 
     * @param tag
     *            tag
     * @param message
     *            message
     */
    public static synchronized void logDebug(String tag, String message) {
        if (!LatinIME.fileLogEnabled) {
            return;
        }
        appendEntry(LEVEL_DEBUG, tag, message);
    }

    public static synchronized void markJobStart(String jobName, boolean isAuto, boolean isWifi) {
    }

    public static synchronized void markJobEnd(String jobName, boolean success, boolean considerAsSuccess) {
    }

    private static synchronized void writeEntries() {
        if (currentLogPath == null) {
            // Builds the file name from the R.string.log_name format and the current time;
            // Calendar months start at 0, hence month + 1.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int day = Calendar.getInstance().get(Calendar.DATE);
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int mintute = Calendar.getInstance().get(Calendar.MINUTE);
            int second = Calendar.getInstance().get(Calendar.SECOND);
            fileName = String.format(ChocolateIME.appContext.getString(R.string.log_name), year, month + 1, day, hour,
                    mintute, second);
            // The suffix is read only here, so setLogSuffix affects only files created after it is
            // called.
            currentLogPath = LOG_DIR + fileName + logSuffix + extension;
            lineCount = 0;
        }
        try {

            File tempLog = new File(LOG_DIR);
            if (!tempLog.exists()) {
                tempLog.mkdirs();
            }
            tempLog = new File(currentLogPath);
            // If the file has been removed, the count restarts so the header is written again.
            if (!tempLog.exists()) {
                lineCount = 0;
            }
            // The file is opened in append mode on each call and closed in finally, so no handle
            // stays open between writes.
            writer = new FileWriter(currentLogPath, true);
            if (lineCount == 0) {
                writer.append("This phone's Processor Num is " + Engine.getProcessorCount() + ".\r\n");
                writer.append("The current package name is " + ChocolateIME.appContext.getPackageName() + ".\r\n");
            }
            // Each queued entry counts as one line, but the two header lines are not counted.
            while (pendingLines.size() > 0) {
                String info = pendingLines.poll();
                writer.append(info);
                lineCount++;
            }
            writer.flush();
            // 达到最大条数后下次写入新文件
            if (lineCount >= MAX_LINES_PER_FILE) {
                currentLogPath = null;
            }
        } catch (IOException ex) {
            // Any failure clears the path, so the next call builds a fresh file name.
            currentLogPath = null;
        } catch (Exception e) {
            currentLogPath = null;
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /**
     * 将日志队列写入文件
     */
    public static synchronized void flush() {
        // Writes queued lines now; with an empty queue and no current file, it still creates a
        // file holding only the header.
        writeEntries();
    }

    /**
     * 设置log文件后缀
     * 
     * @param suffix
     *            后缀
     */
    public static void setLogSuffix(String suffix) {
        // Not synchronized, and the value is read only when a new path is built.
        logSuffix = suffix;
    }

    /**
     * 获得当前日志文件的路径
     */
    public static String getCurrentLogPath() {
        // Null until the first write, and again after reset, after rollover or after a failed
        // write.
        return currentLogPath;
    }

}
