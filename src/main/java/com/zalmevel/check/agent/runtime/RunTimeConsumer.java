package com.zalmevel.check.agent.runtime;

import java.text.SimpleDateFormat;
import java.util.concurrent.BlockingQueue;

public class RunTimeConsumer implements Runnable {
    private BlockingQueue<RunTimeData> queue;

    /**
     * Receives the queue that FilterAop2 offers finished request records to.
     */
    public RunTimeConsumer(BlockingQueue<RunTimeData> queue) {
        this.queue = queue;
    }
    static String logSavePath = "";
    static long fileLength;


    //日志文件名 格式化日期
    static SimpleDateFormat logFikeNameSD = new SimpleDateFormat("yyyy_MM_dd");
    public void run() {
    }


}
