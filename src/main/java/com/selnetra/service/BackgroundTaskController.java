/*
 * Holds the single heartbeat sender and the single cloud order fetcher, and starts or stops both
 * together when this device acts as a server.
 */
package com.selnetra.service;

public class BackgroundTaskController {

    private static volatile BackgroundTaskController m_Instance;
    private final ServerHeartBeatService m_HeartBeatService;
    private final FetchCloudOrderService m_FetchOrderService;

    private BackgroundTaskController(){
        // Both workers are themselves singletons, so this controller shares the same instances
        // with any other caller.
        m_HeartBeatService = ServerHeartBeatService.getInstance();
        m_FetchOrderService = FetchCloudOrderService.getInstance();
    }

    /**
     * A singleton mode. Synchronizes access to a value in a field.
     */
    public static BackgroundTaskController getInstance() {
        // Double-checked locking. The volatile field makes the fully built instance visible to
        // other threads, and the second null check inside the lock stops two racing callers from
        // each creating one.
        if(m_Instance == null) {
            synchronized (BackgroundTaskController.class) {
                if(m_Instance == null){
                    m_Instance = new BackgroundTaskController();
                }
            }
        }
        return m_Instance;
    }

    /**
     * Starts server tasks
     */
    public void startServerTasks(){
        m_HeartBeatService.start();
        m_FetchOrderService.start();
    }

    /**
     * Stops server tasks
     */
    public void stopServerTasks(){
        m_HeartBeatService.stop();
        m_FetchOrderService.stop();
    }

    /**
     * Starts client tasks
     */
    public void startClientTasks() {

    }

    /**
     * Stops client tasks
     */
    public void stopClientTasks() {

    }
}
