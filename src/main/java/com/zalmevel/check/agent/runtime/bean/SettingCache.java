/*
 * Holds public static mutable int settings shared process-wide; threadStatus alone starts at 0,
 * the other status fields at 1.
 */
package com.zalmevel.check.agent.runtime.bean;

public class SettingCache {
    public static int agentStatus = 1;
    public static int apmStatus = 1;
    public static int memStatus = 1;
    public static int threadStatus = 0;
    public static int poolStatus = 1;
    public static int memPeriod = 5000;
    public static int threadPeriod = 60000;
    public static int poolPeriod = 10000;
}
