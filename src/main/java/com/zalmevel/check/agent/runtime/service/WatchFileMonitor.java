package com.zalmevel.check.agent.runtime.service;

import com.zalmevel.check.agent.runtime.common.Constant;
import com.zalmevel.check.agent.runtime.utils.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WatchFileMonitor {
	/**
	 * A single daemon worker thread. The watch loop never returns, so it occupies that thread for
	 * good, and the host JVM can still exit.
	 */
	public static ExecutorService es = Executors.newFixedThreadPool(1, Util::daemonThread);
	public static void watch(String path) throws IOException{
		WatchService watchService=FileSystems.getDefault().newWatchService();
		Path path1=Paths.get(path);
		ApplogService.agentLog("监控文件目录："+path);
		// Only modifications inside the directory are reported, not creations or deletions.
		path1.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
		es.execute(() -> {
			Thread.currentThread().setName(Constant.WATCHFILE);
			while(true){
				WatchKey watchKey = null;
				try{
					watchKey=watchService.take();
					List<WatchEvent<?>> watchEvents = watchKey.pollEvents();
					for(WatchEvent<?> watchEvent : watchEvents){
						ApplogService.agentLog("["+path+"/"+watchEvent.context()+"]文件发生了["+watchEvent.kind()+"]事件");  //watchEvent.context()为发生改变的子文件名
						// Runs once per event, so several events in one key trigger several
						// reloads.
						ApplogService.applogAction(path);
					}
				}catch(Exception e){
					// A file read half-written fails to parse; the write's next event reads it again.
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw, true));
					ApplogService.agentLog(sw.toString());
				}finally{
					if(watchKey != null){
						// reset re-arms the key. Without it no further events arrive for this
						// directory.
						watchKey.reset();
					}
				}
			}
		});
	}
}
