package com.zalmevel.check.agent.runtime;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One finished request, as FilterAop2.methodAfter hands it to RunTimeConsumer.
 */
public class RunTimeData {
    /**
     * Bounded: offer drops a record when the consumer falls this far behind.
     */
    public static BlockingQueue<RunTimeData> queue = new LinkedBlockingQueue<RunTimeData>(10000);

    final long requestTime;
    final long startTime;
    final long runtime;
    final long sockettime;
    final long securityTime;
    final String url;
    final String loginId;
    final List<String> sqlList;

    public RunTimeData(long requestTime, long startTime, long runtime, long sockettime, long securityTime, String url,
                       String loginId, List<String> sqlList) {
        this.requestTime = requestTime;
        this.startTime = startTime;
        this.runtime = runtime;
        this.sockettime = sockettime;
        this.securityTime = securityTime;
        this.url = url;
        this.loginId = loginId;
        this.sqlList = sqlList;
    }
}
