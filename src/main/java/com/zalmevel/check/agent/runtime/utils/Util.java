package com.zalmevel.check.agent.runtime.utils;

public class Util {

    /**
     * A daemon thread for r, so that the agent's own threads never keep the host JVM from exiting.
     */
    public static Thread daemonThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    }
}
