/*
 * Builds a log file path from a log type and the current date or time, then appends messages to
 * that file. The path is LOGROOT/<type name>/..., placed under ApplogService.appLogPath when that
 * is set, else under the catalina.base system property, else left relative. Every THREAD write is
 * zipped straight away and its plain .log file removed.
 */
package com.zalmevel.check.agent.runtime.utils;

import com.zalmevel.check.agent.runtime.common.Constant;
import com.zalmevel.check.agent.runtime.common.LogType;
import com.zalmevel.check.agent.runtime.service.ApplogService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUtil {
	
	private static String getLoggerPath(int type,String otherName){
		String logpath = "";
		String currentdate = "";
		if(type == LogType.THREAD.getType()){
			// Colons are removed so the time can be part of a file name; for instance 14:05:09
			// would become 140509.
			currentdate = TimeUtil.getOnlyCurrentTimeString().replaceAll(":","");
		}else{
			currentdate = TimeUtil.getCurrentDateString();
		}
		String name = LogType.getName(type);
		String basePath = Constant.LOGROOT+File.separatorChar+name+File.separatorChar;
		// THREAD files go into a per-date subfolder, one file per time stamp. POOL names also
		// carry otherName. Every other type gets one file per date.
		if(type == LogType.THREAD.getType()){
			logpath = basePath+  TimeUtil.getCurrentDateString() +File.separatorChar+ name +"_"+currentdate+".log";
		}else if(type == LogType.POOL.getType()){
			logpath = basePath+name +"_"+currentdate+"_"+otherName+".log";
		}else{
			logpath = basePath+name +"_"+currentdate+".log";
		}
		String rootPath = System.getProperty("catalina.base");  //当前虚拟机为Tomcat
		// appLogPath takes precedence over catalina.base. The full parent folders are created
		// again in writeLog.
		if(StringUtils.isNotEmpty(ApplogService.appLogPath)){
			File directory = new File(ApplogService.appLogPath);
	        if(!directory.exists()){
	        	boolean created = directory.mkdirs();
	        	if(created){
	        		System.out.println("文件路径已成功创建！");
	        	}else{
	        		System.out.println("无法创建文件路径！");
	        	}
	        }
			logpath = ApplogService.appLogPath+File.separatorChar+logpath;
			return logpath;
		}
		if(null != rootPath){
			logpath = rootPath+File.separatorChar+logpath;
		}
		return logpath;
	}
	
	private static String getLoggerPath(int type){
		return getLoggerPath(type,null);
	}
	
	public static void writeLog(String message,int type){
		String loggerPath = getLoggerPath(type);
		writeLog(loggerPath,message,type);
	}
	
	public static void writeLog(String message,int type,String otherName){
		String loggerPath = getLoggerPath(type,otherName);
		writeLog(loggerPath,message,type);
	}
	
	private static void writeLog(String logpath,String message,int type){
		FileWriter fw = null;
        try {
        	File logFile = new File(logpath);
        	File fileParent = logFile.getParentFile();
        	// basePath always contains separators, so the parent here is never null.
        	if(!fileParent.exists()){
        		fileParent.mkdirs();
        	}
        	// Append mode lets all writes in the same date or time stamp accumulate in one file.
        	fw = new FileWriter(logpath,true);
			fw.write(message);
			fw.write(System.getProperty("line.separator"));
			fw.flush();
			// Closing before zipping makes sure all content is on disk before it is read and
			// deleted. The close in finally is then a second close, which has no effect.
			fw.close();
			if(type == LogType.THREAD.getType()){
				zipFile(logFile);
			}
		} catch (IOException e) {
		}finally{
			try {
				if(null != fw){
					fw.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	public static void zipFile(File file) throws IOException{
		// The zip sits next to the log, with ".log" replaced by ".zip".
		// Both streams are closed on failure too; the log is deleted only once zipped.
		try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file.getParent() + File.separatorChar +file.getName().replace(".log", ".zip"))));
		     FileInputStream fis = new FileInputStream(file)) {
        // The entry keeps the log's own name, so unpacking restores the original .log file.
        ZipEntry ze = new ZipEntry(file.getName());
        zos.putNextEntry(ze);
        byte[] BUFFER = new byte[8192]; 
        int num;
        // num is the count actually read, so only that many bytes are written.
        while((num = fis.read(BUFFER)) != -1){
            zos.write(BUFFER,0,num);
        }
        zos.closeEntry();
		}
        file.delete();
	}
}
