package com.zalmevel.check.agent.runtime.bean;

/**
 * Timings of one statement besides its run time, in ms; 0 on a new SqlInfo.
 */
public class SqlInfo {
    private long parseResultSetTime = 0;

    private long getConnectionTime = 0;

    private long commitTime = 0;

    private long returnConnectionTime = 0;

    public long getParseResultSetTime() {
        return parseResultSetTime;
    }

    public long getGetConnectionTime() {
        return getConnectionTime;
    }

    public long getCommitTime() {
        return commitTime;
    }

    public long getReturnConnectionTime() {
        return returnConnectionTime;
    }
}
