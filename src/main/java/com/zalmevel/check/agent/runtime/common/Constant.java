/*
 * Holds the shared constants for the agent: the directory and file names of the log configuration,
 * and the names given to its monitoring threads.
 */
package com.zalmevel.check.agent.runtime.common;

import java.io.File;

/**
 * 常量池
 *
 */
public class Constant {

    public static final String LOGROOT = "applog";

    /**
     * This resolves to "applog" followed by the platform separator and "config", for example
     * applog/config on Unix, so the path stays relative until a caller adds a root in front of it.
     */
    public static final String CONFIGPATH = LOGROOT + File.separatorChar + "config";

    public static final String APPLOGCONF = "applog.conf";

    //文件监听线程名字
    public static final String WATCHFILE = "emonitor-watchfile";

    //memory线程名字
    public static final String MEMORY_MONITOR = "emonitor-memMonitor";

    //threadMonitor线程名字
    public static final String THREAD_MONITOR = "emonitor-threadMonitor";

    //threadMonitor线程池指标线程名字
    public static final String THREAD_POOL = "emonitor-pool";

}
