/*
 * Takes a full thread dump of the host JVM on a fixed schedule and writes each dump as one
 * THREAD-type log entry through LogUtil. The static future threadScheduled is the single handle
 * shared by the start, restart and stop methods, so a new schedule is created only after the old
 * one is cancelled. applog turns a Properties update into start, restart or stop decisions and
 * caches the resulting status and period in SettingCache.
 */
package com.zalmevel.check.agent.runtime.service;

import com.zalmevel.check.agent.runtime.bean.SettingCache;
import com.zalmevel.check.agent.runtime.common.Constant;
import com.zalmevel.check.agent.runtime.common.LogType;
import com.zalmevel.check.agent.runtime.utils.LogUtil;
import com.zalmevel.check.agent.runtime.utils.PropUtil;
import com.zalmevel.check.agent.runtime.utils.TimeUtil;
import com.zalmevel.check.agent.runtime.utils.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SysThreadServiceImpl{
	/**
	 * One daemon scheduler thread, so dumps never overlap and the host JVM can still exit. A dump
	 * that runs longer than the period delays the next run instead of running alongside it.
	 */
	public static ScheduledExecutorService threadTime=Executors.newSingleThreadScheduledExecutor(Util::daemonThread);
	public static ScheduledFuture<?> threadScheduled;
	/**
	 * Rebuilt at the start of every dump, so content never carries over between runs; the one
	 * instance is used only by the single scheduler thread.
	 */
	private StringBuffer sb = null;
	
	
	public void getMonitorInfo(){
		sb = new StringBuffer();
		ThreadMXBean tb=ManagementFactory.getThreadMXBean();
		String nowdatetime = TimeUtil.getCurrentTimeString();
		long[] tids=tb.getAllThreadIds();
		sb.append(nowdatetime).append(" \n");
		sb.append("Full thread dump Java HotSpot(TM) Client VM ").append(" \n");
		for(int i=0;i<tids.length;i++){
            // ThreadMXBean returns -1 here when CPU-time measurement is disabled or the thread has
            // already ended.
            long cputime = tb.getThreadCpuTime(tids[i]);
            // A depth of Integer.MAX_VALUE asks for the whole stack. The result is null if the
            // thread died after getAllThreadIds, which the next check skips.
            ThreadInfo info = tb.getThreadInfo(tids[i],Integer.MAX_VALUE);
            if(null != info){
            	sb.append("\"").append(info.getThreadName()).append("\"").append(" ").append("id").append("=\"").append(info.getThreadId()).append("\" ").append("CPU Time=").append(cputime).append(" \n");
            	Thread.State state = info.getThreadState();
            	sb.append("\tjava.lang.Thread.State: ").append(state.name()).append(" \n");
            	StackTraceElement[] stacks = info.getStackTrace();
            	if(null != stacks){
            		for(StackTraceElement stack:stacks){
            			sb.append("\t\tat ").append(stack.toString()).append("\n");
            		}
            	}
            }
        } 
		// The whole dump goes out as one write, so all threads of one run land in the same file.
		writeMonitorInfo(sb);
	}
	
	public void writeMonitorInfo(StringBuffer monitorInfo){
		LogUtil.writeLog(monitorInfo.toString(),LogType.THREAD.getType());
	}
	
	public static void createThreadSchedule(){
		// cancel(true) also interrupts a dump that is running at that moment.
		if(threadScheduled != null && !threadScheduled.isCancelled()){
    		threadScheduled.cancel(true);
    	}
		threadSchedule();
	}
	
	public static void threadSchedule(){
		final SysThreadServiceImpl sysThreadService = new SysThreadServiceImpl();
        // The first dump runs 1 s after scheduling, then every SettingCache.threadPeriod ms; a
        // period of zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
        threadScheduled = threadTime.scheduleAtFixedRate(() -> {
        	try {
        		Thread.currentThread().setName(Constant.THREAD_MONITOR);
				sysThreadService.getMonitorInfo();
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw, true));
				agentLog(sw.toString());
			}
        
        }, 1000L, SettingCache.threadPeriod, TimeUnit.MILLISECONDS);
        agentLog("***********开启thread监控********* 间隔："+SettingCache.threadPeriod+"毫秒");
	}
	
	public static void stopThreadSchedule(){
		if(threadScheduled != null && !threadScheduled.isCancelled()){
			threadScheduled.cancel(true);
    	}
		agentLog("*******thread 监控处于停止状态********");
	}
	
	/**
	 * Example: agentStatus=0 stops dumps, stores apmStatus and leaves threadStatus alone.
	 * threadStatus=1 with threadPeriod=5000 against a cached 60000 stores 5000 and restarts. A
	 * missing threadStatus changes nothing.
	 */
	public static void applog(Properties properties){
		Integer agentStatus = PropUtil.getInteger(properties, "agentStatus");
		if(agentStatus != null && agentStatus.intValue() == 0){
			SysThreadServiceImpl.stopThreadSchedule();
			SettingCache.apmStatus = agentStatus;
			return;
		}
		Integer threadStatus = PropUtil.getInteger(properties, "threadStatus");
		Integer threadPeriod = PropUtil.getInteger(properties, "threadPeriod");
		if(threadStatus != null){
			//状态非0时重新开启定时监控
			SysThreadServiceImpl.agentLog("检测线程监控状态******当前线程监控状态为"+SettingCache.threadStatus);
			if(threadStatus.intValue() == 0){
				SysThreadServiceImpl.stopThreadSchedule();
			}else{
				// A missing threadPeriod keeps the cached one.
				if(threadPeriod != null && threadPeriod.intValue() != SettingCache.threadPeriod){
					SettingCache.threadPeriod = threadPeriod;
				}
				// Restarts even when the period is unchanged, so the 1 s initial delay begins
				// again.
				SysThreadServiceImpl.createThreadSchedule();
			}
			SettingCache.threadStatus = threadStatus;
		}
	}
	
	public static void agentLog(String message){
		LogUtil.writeLog(TimeUtil.getCurrentTimeString()+ " "+ message, LogType.AGENT.getType());
	}
}
