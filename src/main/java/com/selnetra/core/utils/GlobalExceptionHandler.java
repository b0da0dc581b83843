package com.selnetra.core.utils;

import com.selnetra.constant.ConstantsValue;

import java.io.File;
import java.util.List;

/**
 * GlobalExceptionHandler
 * <ul>
 * <li>Write program crash log to the cache directory, then pass the exception on to the default handler. </li>
 * </ul>
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final static String ERROR_LOG_SUFFIX = ".stack.trace";
    private final static String ERROR_LOG_DIR = ConstantsValue.CACHE_SAVE_PATH + "errors/";
    private final static int MAX_FILES = 100;

    /**
     * Captured at construction, so create this handler before installing it as the default.
     * Otherwise it would chain to itself.
     */
    private final Thread.UncaughtExceptionHandler m_DefaultUEH;

    public GlobalExceptionHandler() {
        super();
        m_DefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Get the stack information of exception.
        StackTraceElement[] arr = e.getStackTrace();
        StringBuilder stackTrace = new StringBuilder(DateUtils.getTimeWithTimeZone() + "\n");
        stackTrace.append(e).append("\n\n");

        stackTrace.append("--------- Stack trace ---------\n\n");
        for (StackTraceElement stackTraceElement : arr)
            stackTrace.append("    ").append(stackTraceElement.toString()).append("\n");
        stackTrace.append("-------------------------------\n\n");

        // Get the cause stack information of exception.
        stackTrace.append("--------- Cause ---------\n\n");
        // Only the direct cause is written; deeper causes in the chain are omitted.
        Throwable cause = e.getCause();
        if (cause != null) {
            stackTrace.append(cause).append("\n\n");
            arr = cause.getStackTrace();
            for (StackTraceElement stackTraceElement : arr)
                stackTrace.append("    ").append(stackTraceElement.toString()).append("\n");
        }
        stackTrace.append("-------------------------------\n\n");

        // Save the log file to the error log directory.
        String path = ERROR_LOG_DIR;
        FileUtils.createDirectory(path);
        FileUtils.saveObject(stackTrace.toString(), (path + DateUtils.getNowTimeStr() + ERROR_LOG_SUFFIX));

        // Pruning runs after the new log is written, so the count includes it. The exception is
        // then handed to the previous handler, which keeps the platform's crash behaviour.
        validate();
        m_DefaultUEH.uncaughtException(t, e);
    }

    /**
     * Keep MAX_FILES files, remove older.
     */
    public void validate() {
        // Deletes from the front of the list, so it relies on the order FileUtils.listFiles
        // returns. With 103 files, the first 3 are deleted.
        List<File> stackTraceFiles = FileUtils.listFiles(ERROR_LOG_DIR, true, false);
        while (stackTraceFiles.size() > MAX_FILES) {
            FileUtils.delete(stackTraceFiles.get(0));
            stackTraceFiles.remove(0);
        }
    }

    /**
     * Get Crash logs list.
     */
    public static List<File> getCrashLogFiles() {
        // Lists the same directory as validate() with a different final flag.
        return FileUtils.listFiles(ERROR_LOG_DIR, true, true);
    }
}
