/*
 * Records errors by category in the database with a server timestamp, then trims the stored log
 * after each successful insert; every per-category helper routes through log.
 */
package com.selnetra.manager;

import com.selnetra.bean.ErrorLog;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.db.DBManager;

import java.util.List;

public class ErrorLogManager {
    private static final int MAX_LOGS = 200;

    public static List<ErrorLog> getErrorLogList() {
        return DBManager.getInstance().getErrorLogList();
    }

    public static void log(ErrorLog.Scope scope, String info) {
        ErrorLog log = new ErrorLog(scope, info, DateUtils.getServerTime());
        // Trimming runs only when the insert succeeded, so a failed write leaves the table
        // untouched; MAX_LOGS is passed as the size limit.
        if (DBManager.getInstance().insertErrorLog(log)) {
            DBManager.getInstance().limitErrorLogTableSize(MAX_LOGS);
        }
    }

    public static void logDBError(String info) {
        log(ErrorLog.Scope.DATABASE, info);
    }

    public static void logPrinterError(String info) {
        log(ErrorLog.Scope.PRINTER, info);
    }

    public static void logNetworkError(String info) {
        log(ErrorLog.Scope.NETWORK, info);
    }

    public static void logOrderError(String info) {
        log(ErrorLog.Scope.ORDER, info);
    }

    public static void logSystemError(String info) {
        log(ErrorLog.Scope.SYSTEM, info);
    }
}
