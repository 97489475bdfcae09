/*
 * Samples the JVM's memory pools and garbage collectors on a schedule and writes one tab-separated
 * line per sample to the MEM log. applog reads the switches from the configuration and starts,
 * restarts or stops the schedule. The scheduled task calls getMonitorInfo, which fills a new
 * MemBean with pool sizes in KB and cumulative GC counts and times, then writeMonitorInfo turns
 * these into percentages and seconds. memScheduled holds the current task, and createMemSchedule
 * cancels it before scheduling a new one, while SettingCache holds the period and status that are
 * in force.
 */
package com.zalmevel.check.agent.runtime.service;

import com.zalmevel.check.agent.runtime.bean.MemBean;
import com.zalmevel.check.agent.runtime.bean.SettingCache;
import com.zalmevel.check.agent.runtime.common.Constant;
import com.zalmevel.check.agent.runtime.common.LogType;
import com.zalmevel.check.agent.runtime.utils.LogUtil;
import com.zalmevel.check.agent.runtime.utils.PropUtil;
import com.zalmevel.check.agent.runtime.utils.TimeUtil;
import com.zalmevel.check.agent.runtime.utils.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 采样内存信息 多线程类。
 * 
 *
 */
public class MemServiceImpl {

    /**
     * A single daemon thread runs every memory sample, so samples never overlap and the host JVM
     * can still exit.
     */
    public static ScheduledExecutorService memoryTime = Executors.newSingleThreadScheduledExecutor(Util::daemonThread);

    /**
     * Replaced by each memSchedule call and cancelled by createMemSchedule and stopMemSchedule.
     */
    public static ScheduledFuture<?> memScheduled;

    public static final String SPLIT_STR = "\t";

    /**
     * A new bean is made for each sample, and each schedule has its own instance, so only the
     * single executor thread touches it.
     */
    private MemBean mb = null;

    private StringBuffer sbc = new StringBuffer();

    /**
     * Exact young-collector names, lowercased once so they can be compared with the lowercased
     * MXBean names in getMonitorInfo.
     */
    private static final String YGC1 = "Copy".toLowerCase();

    private static final String YGC2 = "ParNew".toLowerCase();

    private static final String YGC3 = "PS Scavenge".toLowerCase();

    private static final String YGC4 = "Garbage collection optimized for short pausetimes Young Collector".toLowerCase();

    private static final String YGC5 = "Garbage collection optimized for throughput Young Collector".toLowerCase();

    private static final String YGC6 =
        "Garbage collection optimized for deterministic pausetimes Young Collector".toLowerCase();

    /**
     * The exact old-collector names, lowercased for the same comparison.
     */
    private static final String OGC1 = "MarkSweepCompact".toLowerCase();

    private static final String OGC2 = "PS MarkSweep".toLowerCase();

    private static final String OGC3 = "ConcurrentMarkSweep".toLowerCase();

    private static final String OGC4 = "Garbage collection optimized for short pausetimes Old Collector".toLowerCase();

    private static final String OGC5 = "Garbage collection optimized for throughput Old Collector".toLowerCase();

    private static final String OGC6 =
        "Garbage collection optimized for deterministic pausetimes Old Collector".toLowerCase();

    /**
     * 取jvm 内存、GC 信息并输出
     */
    public void getMonitorInfo() {
        mb = new MemBean();
        String nowdatetime = TimeUtil.getCurrentTimeString();
        List<MemoryPoolMXBean> beans = ManagementFactory.getMemoryPoolMXBeans();
        for (MemoryPoolMXBean bean : beans) {
            // Both sides are lowercased, so every match below ignores case.
            String bname = bean.getName().toLowerCase();
            // 新生代
            if ((bname.indexOf("Eden Space".toLowerCase()) != -1) || (bname.indexOf("g1 eden space".toLowerCase()) != -1)) {
                MemoryUsage usage = bean.getUsage();
                // Integer division turns bytes into KB and truncates, so 1536 bytes gives 1. Eden
                // is set rather than added, so only the last matching pool counts.
                mb.setECommitted(usage.getCommitted() / 1024L);
                mb.setEUsed(usage.getUsed() / 1024L);
            }
            // 新生代幸存
            else if ((bname.indexOf("Survivor Space".toLowerCase()) != -1)
                || (bname.indexOf("g1 survivor space".toLowerCase()) != -1)) {
                MemoryUsage usage = bean.getUsage();
                // Survivor pools are summed: two pools of 512 KB committed give 1024.
                mb.setSCommitted(mb.getSCommitted() + usage.getCommitted() / 1024L);
                mb.setSUsed(mb.getSUsed() + usage.getUsed() / 1024L);
            } else if ((bname.indexOf("Tenured Gen".toLowerCase()) != -1) || (bname.indexOf("Old Gen".toLowerCase()) != -1)
                || (bname.indexOf("g1 Old Gen".toLowerCase()) != -1)) {
                MemoryUsage usage = bean.getUsage();
                // Old-generation pools are added together in the same way.
                mb.setTCommitted(mb.getTCommitted() + usage.getCommitted() / 1024L);
                mb.setTUsed(mb.getTUsed() + usage.getUsed() / 1024L);
            } else if ((bname.indexOf("Perm Gen".toLowerCase()) != -1) || (bname.indexOf("metaspace".toLowerCase()) != -1)) {
                MemoryUsage usage = bean.getUsage();
                // Like Eden, this is overwritten rather than summed.
                mb.setPCommitted(usage.getCommitted() / 1024L);
                mb.setPUsed(usage.getUsed() / 1024L);
            }
        }
        List<GarbageCollectorMXBean> gBeans = ManagementFactory.getGarbageCollectorMXBeans();
        for (GarbageCollectorMXBean bean : gBeans) {
            String bname = bean.getName().toLowerCase();
            // The count and time (in ms) are totals since the JVM started, and they are
            // overwritten, so the last matching collector wins. The young and old tests are
            // independent.
            if ((bname.indexOf("parnew".toLowerCase()) != -1) || (bname.indexOf("g1 young generation".toLowerCase()) != -1)
                || YGC1.equals(bname) || YGC2.equals(bname) || YGC3.equals(bname) || YGC4.equals(bname) || YGC5.equals(bname)
                || YGC6.equals(bname)) {
                mb.setYGC(bean.getCollectionCount());
                mb.setYGCT(bean.getCollectionTime());
            }
            if ((bname.indexOf("concurrentmarksweep".toLowerCase()) != -1) || (bname.indexOf("g1 old generation".toLowerCase()) != -1)
                || OGC1.equals(bname) || OGC2.equals(bname) || OGC3.equals(bname) || OGC4.equals(bname) || OGC5.equals(bname)
                || OGC6.equals(bname)) {
                mb.setFGC(bean.getCollectionCount());
                mb.setFGCT(bean.getCollectionTime());
            }
        }
        mb.setCurrentTime(nowdatetime);
        writeMonitorInfo(mb);
    }

    /**
     * 输出内存采样日志
     *
     * @param mm
     */
    public void writeMonitorInfo(MemBean mm) {
        // Keeps at most two decimals, so 73.456 prints as "73.46".
        DecimalFormat df = new DecimalFormat("###.##");
        sbc = new StringBuffer();
        // The timestamp comes from the field mb, and every other column from mm; getMonitorInfo
        // passes mb itself.
        sbc.append(mb.getCurrentTime()).append(SPLIT_STR);
        // The column order is time, survivor, Eden, old and permanent/metaspace percentages, young
        // GC count and seconds, full GC count and seconds, then total GC seconds, with a trailing
        // tab.
        sbc.append(FormatValueLog(mm.getSCommitted(), mm.getSUsed(), df)).append(SPLIT_STR);
        sbc.append(FormatValueLog(mm.getECommitted(), mm.getEUsed(), df)).append(SPLIT_STR);
        sbc.append(FormatValueLog(mm.getTCommitted(), mm.getTUsed(), df)).append(SPLIT_STR);
        sbc.append(FormatValueLog(mm.getPCommitted(), mm.getPUsed(), df)).append(SPLIT_STR);
        sbc.append(mm.getYGC()).append(SPLIT_STR);
        // Milliseconds are divided by 1000, so 2500 ms prints as "2.5".
        sbc.append(df.format(mm.getYGCT() / 1000F)).append(SPLIT_STR);
        sbc.append(mm.getFGC()).append(SPLIT_STR);
        sbc.append(df.format(mm.getFGCT() / 1000F)).append(SPLIT_STR);
        sbc.append(df.format((mm.getFGCT() + mm.getYGCT()) / 1000F)).append(SPLIT_STR);
        LogUtil.writeLog(sbc.toString(), LogType.MEM.getType());
    }

    /**
     * 对数值转为百分比
     * 
     * @param commit
     * @param used
     * @param df
     * @return
     */
    public String FormatValueLog(long commit, long used, DecimalFormat df) {
        // Gives used as a percentage of committed: 256 of 1024 gives "25". A committed value of
        // zero or less gives an empty column, so the line keeps its number of tabs.
        if (commit > 0) {
            float d = (float)used / commit * 100;
            return df.format(d);
        } else {
            return "";
        }
    }

    /**
     * 创建memory监控
     * 
     */
    public static void createMemSchedule() {
        // cancel(true) interrupts a sample that is running. Cancelling before scheduling keeps a
        // single periodic task on the executor.
        if (null != memScheduled && !memScheduled.isCancelled()) {
            memScheduled.cancel(true);
        }
        memSchedule();
    }

    /**
     * memory 监控
     */
    public static void memSchedule() {
        // A new instance per schedule starts its bean and buffer fresh.
        MemServiceImpl memService = new MemServiceImpl();

        // The first sample runs after 1000 ms, then one every memPeriod ms; a period of zero or
        // less makes scheduleAtFixedRate throw IllegalArgumentException. The catch inside is
        // needed because an exception escaping a periodic task stops all of its later runs.
        memScheduled = memoryTime.scheduleAtFixedRate(() -> {
            try {
                // The thread is renamed on each run, since it comes from the shared executor.
                Thread.currentThread().setName(Constant.MEMORY_MONITOR);
                memService.getMonitorInfo();
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw, true));
                agentLog(sw.toString());
            }
        }, 1000, SettingCache.memPeriod, TimeUnit.MILLISECONDS);
        agentLog("***********开启memory监控********* 间隔：" + SettingCache.memPeriod + "毫秒");
    }

    /**
     * 关闭memory监控
     * 
     */
    public static void stopMemSchedule() {
        // Only the task is cancelled; the executor stays alive so createMemSchedule can use it
        // again.
        if (null != memScheduled && !memScheduled.isCancelled()) {
            memScheduled.cancel(true);
        }
        agentLog("*******memory 监控处于停止状态********");
    }

    /**
     * 内存开关，采样线程启动
     */
    public static void applog(Properties properties) {
        // A missing key is null and leaves its setting as it is; a value that is not a number
        // throws NumberFormatException, which ends the call before scheduling. agentStatus 0
        // stops sampling, whatever memStatus says.
        Integer agentStatus = PropUtil.getInteger(properties, "agentStatus");
        if (null != agentStatus && agentStatus == 0) {
            stopMemSchedule();
            SettingCache.apmStatus = agentStatus;
            return;
        }

        Integer memStatus = PropUtil.getInteger(properties, "memStatus");
        Integer memPeriod = PropUtil.getInteger(properties, "memPeriod");
        // When memStatus is absent, the schedule stays as it is, running or stopped.
        if (null != memStatus) {
            // This logs the previous status, since SettingCache.memStatus is updated only
            // afterwards.
            agentLog("检测内存监控状态******当前内存监控状态为" + SettingCache.memStatus);
            if (0 == memStatus) {
                stopMemSchedule();
            } else {
                // The period is stored before the restart so that the new task uses it. Any
                // nonzero status restarts sampling even when nothing changed: memStatus=1 with
                // memPeriod=5000 cancels the old task and samples every 5000 ms.
                if (null != memPeriod && memPeriod != SettingCache.memPeriod) {
                    SettingCache.memPeriod = memPeriod;
                }
                createMemSchedule();
            }
            SettingCache.memStatus = memStatus;
        }
    }

    /**
     * Uses the same time-string prefix and AGENT log type as ApplogService.agentLog.
     */
    public static void agentLog(String message) {
        LogUtil.writeLog(TimeUtil.getCurrentTimeString() + " " + message, LogType.AGENT.getType());
    }

}
