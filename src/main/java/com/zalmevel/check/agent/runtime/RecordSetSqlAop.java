/*
 * Times one SQL call per before/after pair. methodBefore gives the thread a fresh SqlInfo and
 * returns the start time, or -1 when monitoring is off or the request is for a static resource.
 * methodAfter then adds a line in the same format ConnStatementAop uses, taking the SQL from the
 * first argument.
 */
package com.zalmevel.check.agent.runtime;

import com.zalmevel.check.agent.runtime.bean.SqlInfo;

public class RecordSetSqlAop {
    public static long methodBefore() {
        if (ThreadLocalData.doNotAOP.get()) {
            return -1;
        } else if (RuntimeCheck.isStart()) {
            ThreadLocalData.sqlinfo.set(new SqlInfo());
            return System.currentTimeMillis();
        }
        return -1;
    }

    public static void methodAfter(long startTime, Object[] args) {
        try {
            if (startTime == -1 || !RuntimeCheck.isStart() || ThreadLocalData.doNotAOP.get()) {
                return;
            }

            // A null first argument becomes the text null.
            String sql = String.valueOf(args[0]);
            SqlInfo si = ThreadLocalData.sqlinfo.get();
            if (sql != null && !sql.isEmpty() && ThreadLocalData.sqlList.get().size() < 1000) {
                StringBuilder sqlInfo = new StringBuilder((System.currentTimeMillis() - startTime) + "").append("ms ").
                        append(si.getParseResultSetTime()).append("ms ").
                        append(si.getGetConnectionTime()).append("ms ").
                        append(si.getCommitTime()).append("ms ").
                        append(si.getReturnConnectionTime()).append("ms ").
                        append(sql).append("\r\n");
                ThreadLocalData.sqlList.get().add(sqlInfo.toString());
            }
        } catch (Exception e) {
        } finally {
            // Resetting in finally keeps one call's timings out of the next, even when formatting
            // fails.
            ThreadLocalData.sqlinfo.set(new SqlInfo());
        }

    }
}
