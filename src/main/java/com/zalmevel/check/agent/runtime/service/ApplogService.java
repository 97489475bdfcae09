/*
 * Starts the agent's monitoring from its argument string. monitor reads appLogPath from the
 * arguments, then checkConfig finds the config folder and either loads applog.conf into
 * SettingCache or writes a default file. WatchFileMonitor then watches that folder, and
 * applogAction reads the file again and passes its properties to the thread and memory services.
 * appLogPath must be set before checkConfig runs, and checkConfig must run before applogAction so
 * that the file exists. Failures anywhere in this chain go to the agent log as a stack trace.
 */
package com.zalmevel.check.agent.runtime.service;

import com.zalmevel.check.agent.runtime.bean.SettingCache;
import com.zalmevel.check.agent.runtime.common.Constant;
import com.zalmevel.check.agent.runtime.common.LogType;
import com.zalmevel.check.agent.runtime.utils.ArgsParser;
import com.zalmevel.check.agent.runtime.utils.LogUtil;
import com.zalmevel.check.agent.runtime.utils.PropUtil;
import com.zalmevel.check.agent.runtime.utils.StringUtils;
import com.zalmevel.check.agent.runtime.utils.TimeUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 采样Service
 * 
 *
 */
public class ApplogService {

    /**
     * Stays null when the argument is absent; when it is non-empty it replaces catalina.base as
     * the config root.
     */
    public static String appLogPath;

    /**
     * 监控开始
     */
    public static void monitor(String agentArgs) {
        appLogPath = argsToMap(agentArgs).get("appLogPath");
        agentLog("******************************        **********************************");
        agentLog("****************************** 开始监听 **********************************");
        agentLog("******************************        **********************************");
        agentLog("****************************** 开始监听333 **********************************");
        // An exception at any step skips the steps after it; for example, if watch fails,
        // applogAction never runs.
        try {
            //1.配置初始化并获取配置地址
            String path = checkConfig();
            //2.开启文件监听
            WatchFileMonitor.watch(path);
            agentLog("开启文件监听成功。。。。");

            //3.开始应用配置监控
            applogAction(path);
        } catch (Exception e) {
            // The stack trace is turned into a string so that it goes to the agent log rather than
            // to stderr.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            agentLog(sw.toString());
        }
    }

    /**
     * 配置初始化
     * 检查Config配置
     */
    public static String checkConfig() {
        // Precedence is appLogPath first, then catalina.base, then the working directory. With
        // catalina.base=/opt/tomcat this gives /opt/tomcat/applog/config; adding appLogPath=/data
        // gives /data/applog/config; with neither set it gives applog/config.
        String configPath = "";
        /**
         * 第一步：获取配置地址
         */
        String rootPath = System.getProperty("catalina.base");//判断jvm启动参数中是否有该属性 //-Dcatalina.base=tomcat根目录
        if (StringUtils.isNotEmpty(rootPath)) {
            configPath = rootPath + File.separatorChar + Constant.CONFIGPATH;
        } else {
            configPath = Constant.CONFIGPATH;
        }
        if (StringUtils.isNotEmpty(appLogPath)) {
            configPath = appLogPath + File.separatorChar + Constant.CONFIGPATH;
        }
        // For example, /data/applog/config/applog.conf.
        String filePath = configPath + File.separatorChar + Constant.APPLOGCONF;
        File file = new File(filePath);
        /**
         * 第二步：判断config是否存在，若不存在则创建配置文件
         */
        if (file.exists() && file.length() != 0) {
            /**
             * 第三步：读配置并初始化setting
             */
            updateSetting(filePath);
        } else {
            // An empty file counts as missing and gets the default content; mkdirs creates the
            // whole folder chain first.
            file.getParentFile().mkdirs();
            setDefaultConfig(filePath);
        }

        // Returns the folder, not the file, because the watcher and applogAction both take the
        // folder and add APPLOGCONF themselves.
        return configPath;
    }

    /**
     * 如果文件不存在则创建模板配置文件
     */
    public static void setDefaultConfig(String configPath) {
        // LinkedHashMap keeps the keys in the order they are put. The values are whatever
        // SettingCache holds now, and a write failure is printed, so checkConfig still goes on.
        Map map = new LinkedHashMap();
        map.put("agentStatus", SettingCache.agentStatus);
        map.put("apmStatus", SettingCache.apmStatus);
        map.put("memStatus", SettingCache.memStatus);
        map.put("memPeriod", SettingCache.memPeriod);
        map.put("threadStatus", SettingCache.threadStatus);
        map.put("threadPeriod", SettingCache.threadPeriod);
        map.put("poolStatus", SettingCache.poolStatus);
        map.put("poolPeriod", SettingCache.poolPeriod);
        try {
            PropUtil.writeProperties(configPath, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件读取初始化配置
     */
    public static void updateSetting(String configPath) {
        // Handles eight keys in the same way. A present value is parsed into SettingCache, and a
        // missing one is filled from SettingCache, which marks the map for saving. A value that is
        // not a number throws NumberFormatException out to monitor, leaving the keys before it
        // already applied. For example, a file with only agentStatus=1 gains the other seven keys
        // and is rewritten once.
        boolean isChange = false;
        Map map = PropUtil.getProperties(new File(configPath));
        String agentStatus = (String) map.get("agentStatus");
        if (agentStatus != null) {

            agentLog("agentStatus= " + agentStatus);
            SettingCache.agentStatus = Integer.parseInt(agentStatus);
        } else {
            isChange = true;
            map.put("agentStatus", SettingCache.agentStatus);
        }
        String apmStatus = (String) map.get("apmStatus");
        if (apmStatus != null) {
            agentLog("apmStatus= " + apmStatus);
            SettingCache.apmStatus = Integer.parseInt(apmStatus);
        } else {
            isChange = true;
            map.put("apmStatus", SettingCache.apmStatus);
        }

        String memStatus = (String) map.get("memStatus");
        if (memStatus != null) {
            agentLog("memStatus= " + memStatus);
            SettingCache.memStatus = Integer.parseInt(memStatus);
        } else {
            isChange = true;
            map.put("memStatus", SettingCache.memStatus);
        }
        String memPeriod = (String) map.get("memPeriod");
        if (memPeriod != null) {
            agentLog("memPeriod= " + memPeriod);
            SettingCache.memPeriod = Integer.parseInt(memPeriod);
        } else {
            isChange = true;
            map.put("memPeriod", SettingCache.memPeriod);
        }
        String threadStatus = (String) map.get("threadStatus");
        if (threadStatus != null) {
            agentLog("threadStatus= " + threadStatus);
            SettingCache.threadStatus = Integer.parseInt(threadStatus);
        } else {
            isChange = true;
            map.put("threadStatus", SettingCache.threadStatus);
        }
        String threadPeriod = (String) map.get("threadPeriod");
        if (threadPeriod != null) {
            agentLog("threadPeriod= " + threadPeriod);
            SettingCache.threadPeriod = Integer.parseInt(threadPeriod);
        } else {
            isChange = true;
            map.put("threadPeriod", SettingCache.threadPeriod);
        }
        String poolStatus = (String) map.get("poolStatus");
        if (poolStatus != null) {
            agentLog("poolStatus= " + poolStatus);
            SettingCache.poolStatus = Integer.parseInt(poolStatus);
        } else {
            isChange = true;
            map.put("poolStatus", SettingCache.poolStatus);
        }

        String poolPeriod = (String) map.get("poolPeriod");
        if (poolPeriod != null) {
            agentLog("poolPeriod= " + poolPeriod);
            SettingCache.poolPeriod = Integer.parseInt(poolPeriod);
        } else {
            isChange = true;
            map.put("poolPeriod", SettingCache.poolPeriod);
        }

        // The file is written back only when at least one key was missing, so a complete file is
        // left untouched here.
        if (isChange) {
            PropUtil.writeProperties(configPath, map);
        }
    }

    /**
     * 日志写入结果监控
     */
    public static void applogAction(String path) {
        // The file is read again here, so it includes any keys that updateSetting or
        // setDefaultConfig have just written.
        agentLog("===================================  分割线  ======================================");
        // Built the same way as in checkConfig, so both methods read the same applog.conf.
        String filePath = path + File.separatorChar + Constant.APPLOGCONF;
        Properties properties = PropUtil.getProperties(new File(filePath));
        //多线程监控线程组 开启
        SysThreadServiceImpl.applog(properties);
        //内存监控线程
        MemServiceImpl.applog(properties);
    }

    /**
     * 日志输出
     *
     * @param message
     */
    public static void agentLog(String message) {
        // Unlike ApmService.agentLog, the prefix here is TimeUtil's time string.
        LogUtil.writeLog(TimeUtil.getCurrentTimeString() + " " + message, LogType.AGENT.getType());
    }

    /**
     * 参数转map
     *
     * @param agentArgs
     * @return
     */
    private static Map<String, String> argsToMap(String agentArgs) {
        // The arguments are echoed to stdout only when parsing produced at least one entry.
        ArgsParser argsParser = new ArgsParser();
        Map<String, String> agentArgsMap = argsParser.parse(agentArgs);
        if (!agentArgsMap.isEmpty()) {
            System.out.println("agentParameter :" + agentArgs);
        }
        return agentArgsMap;
    }

}
