package com.zalmevel.check.agent.runtime;

import com.zalmevel.check.agent.runtime.bean.SqlInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the hooks know of the request that the current thread runs.
 */
public class ThreadLocalData {
    public static ThreadLocal<Boolean> doNotAOP = ThreadLocal.withInitial(() -> false);
    public static ThreadLocal<String> url = ThreadLocal.withInitial(() -> "");
    public static ThreadLocal<String> loginId = ThreadLocal.withInitial(() -> "");
    public static ThreadLocal<String> threadName = ThreadLocal.withInitial(() -> "");
    public static ThreadLocal<Long> starttime = ThreadLocal.withInitial(() -> 0L);
    public static ThreadLocal<Long> sockettime = ThreadLocal.withInitial(() -> 0L);
    public static ThreadLocal<Long> securityTime = ThreadLocal.withInitial(() -> 0L);
    public static ThreadLocal<List<String>> sqlList = ThreadLocal.withInitial(ArrayList::new);
    public static ThreadLocal<SqlInfo> sqlinfo = ThreadLocal.withInitial(SqlInfo::new);

    /**
     * Back to the start values; the next get gives a new list, so a list handed to a RunTimeData
     * is left as it is.
     */
    public static void cleanData() {
        doNotAOP.remove();
        url.remove();
        loginId.remove();
        threadName.remove();
        starttime.remove();
        sockettime.remove();
        securityTime.remove();
        sqlList.remove();
        sqlinfo.remove();
    }
}
