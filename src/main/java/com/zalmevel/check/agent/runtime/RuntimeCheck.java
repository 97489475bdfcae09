package com.zalmevel.check.agent.runtime;

import com.zalmevel.check.agent.runtime.bean.SettingCache;

public class RuntimeCheck {
    /**
     * A request must run longer than this, in ms, to be recorded.
     */
    static long mintime = 0;

    public static boolean isStart() {
        return SettingCache.agentStatus == 1 && SettingCache.apmStatus == 1;
    }

    public static long getMintime() {
        return mintime;
    }
}
