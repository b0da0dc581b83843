/*
 * Holds the app's single AndServer web server on port 7080, and starts or stops it together with
 * BackgroundTaskController's server tasks depending on whether the order server or the file server
 * is enabled. getInstance creates the manager on first use; its constructor builds the server from
 * the application context with a listener that only logs. startServer and stopServer tie the
 * server's lifecycle to the background tasks, and safeStopServer stops only when both servers are
 * disabled.
 */
package com.selnetra.http.server;

import android.content.Context;
import android.util.Log;

import com.selnetra.EasyOrder;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.service.BackgroundTaskController;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.util.concurrent.TimeUnit;

public class ServerManager {
    private static final int SERVER_PORT = 7080;
    /**
     * Passed with TimeUnit.SECONDS, so the timeout is 30 seconds.
     */
    private static final int SERVER_TIME_OUT = 30;

    public static final int SERVER_TYPE_ORDER = 1;
    public static final int SERVER_TYPE_FILE = 2;

    private static ServerManager m_ServerManager = null;
    /**
     * Static but assigned only in the private constructor, so it stays null until getInstance is
     * first called.
     */
    private static Server m_Server = null;

    private ServerManager() {
        Context context = EasyOrder.getInstance().getApplicationContext();

        m_Server = AndServer.webServer(context)
                .port(SERVER_PORT)
                .timeout(SERVER_TIME_OUT, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        Log.d(getTag(), "Server started");
                    }

                    @Override
                    public void onStopped() {
                        Log.d(getTag(), "Server stopped");
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.d(getTag(), e.toString());
                    }
                })
                .build();
    }

    public static ServerManager getInstance() {
        if (m_ServerManager == null) {
            m_ServerManager = new ServerManager();
        }

        return m_ServerManager;
    }

    public void startServer() {
        if (!hasActiveServer()) {
            return;
        }

        // The background tasks are started even when the server is already running, because this
        // call comes before the running check.
        BackgroundTaskController.getInstance().startServerTasks();

        if (m_Server.isRunning()) {
            return;
        }

        // This is reached only when the server is not running; shutdown runs before startup.
        m_Server.shutdown();
        m_Server.startup();

        Log.d(getTag(), "Server start");
    }

    public void stopServer() {
        if (m_Server.isRunning()) {
            m_Server.shutdown();
            Log.d(getTag(), "Server shutdown");
        }

        // The background tasks are stopped whether or not the server was running.
        BackgroundTaskController.getInstance().stopServerTasks();
    }

    public void safeStopServer() {
        // Returns without stopping while either kind of server is enabled. Only when both are
        // disabled does it fall through to stopServer.
        if (hasActiveServer()) {
            return;
        }

        stopServer();
    }

    private boolean hasActiveServer() {
        return CommonUtils.isLocalServerEnabled() || CommonUtils.isLocalFileServerEnabled();
    }

    private String getTag() {
        return getClass().toString();
    }
}
