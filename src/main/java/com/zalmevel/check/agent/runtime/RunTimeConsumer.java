/*
 * Drains the queue of finished requests on the daemon thread that FilterAop2 starts. Each record
 * becomes one log entry, written through LogUtil under the APM log type. take() blocks while the
 * queue is empty, and an interrupt ends the loop.
 */
package com.zalmevel.check.agent.runtime;

import com.zalmevel.check.agent.runtime.common.LogType;
import com.zalmevel.check.agent.runtime.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;

public class RunTimeConsumer implements Runnable {
    private BlockingQueue<RunTimeData> queue;

    public RunTimeConsumer(BlockingQueue<RunTimeData> queue) {
        this.queue = queue;
    }
    static String logSavePath = "";
    static long fileLength;


    //日志文件名 格式化日期
    static SimpleDateFormat logFileNameSD = new SimpleDateFormat("yyyy_MM_dd");
    static SimpleDateFormat startTimeSD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Writes each record taken off the queue: start time, run time, URL, login id, socket and
     * security times on one line, then its SQL lines.
     */
    public void run() {
        while (true) {
            try {
                RunTimeData data = queue.take();
                // A record with a 250 ms run, url /a.jsp, login u1 and zero socket and security
                // times starts with the formatted time, then 250ms /a.jsp u1 0ms 0ms.
                StringBuilder sb = new StringBuilder(startTimeSD.format(new Date(data.requestTime))).append(" ")
                        .append(data.runtime).append("ms ").append(data.url).append(" ").append(data.loginId).append(" ")
                        .append(data.sockettime).append("ms ").append(data.securityTime).append("ms");
                for (String sql : data.sqlList) {
                    // Each SQL line ends in \r\n, and trim drops it so that only the platform
                    // separator splits the lines.
                    sb.append(System.getProperty("line.separator")).append(sql.trim());
                }
                LogUtil.writeLog(sb.toString(), LogType.APM.getType());
            } catch (InterruptedException e) {
                return;
            }
        }
    }


}
