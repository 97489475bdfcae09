package com.zalmevel.check.agent.runtime.utils;

public class Util {

    /**
     * The number in value, or defaultValue when value is not a number.
     */
    public static float getFloatValue(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * A daemon thread for r, so that the agent's own threads never keep the host JVM from exiting.
     */
    public static Thread daemonThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    }
}
