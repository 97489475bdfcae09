/*
 * Pairs each numeric log type with the name used for its folder and file prefix; getName looks a
 * number up by scanning all constants.
 */
package com.zalmevel.check.agent.runtime.common;

/**
 * 日志类型: the name is the folder and file name prefix under applog.
 */
public enum LogType {
    AGENT(1, "agent"),
    MEM(2, "mem"),
    THREAD(3, "thread"),
    POOL(4, "pool"),
    APM(5, "apm");

    private final int type;

    private final String name;

    LogType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * Any number outside 1 to 5 gives null, e.g. getName(6).
     */
    public static String getName(int type) {
        for (LogType logType : values()) {
            if (logType.type == type) {
                return logType.name;
            }
        }
        return null;
    }
}
