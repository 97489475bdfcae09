/*
 * Adds each executed statement's SQL to the current thread's SQL list, prefixed by its run time
 * and the thread's SqlInfo timings. The text comes from a private strSql field, which is found by
 * reflection on the first call and cached in a static shared by all threads.
 */
package com.zalmevel.check.agent.runtime;

import com.zalmevel.check.agent.runtime.bean.SqlInfo;

import java.lang.reflect.Field;

public class ConnStatementAop {
    static Field sqlField = null;

    public static void methodAfter(Object ps, long startTime, Object[] obj) {
        try {


            // A start time of -1 means the before-hook recorded nothing; doNotAOP marks
            // static-resource calls.
            if (startTime == -1 || !RuntimeCheck.isStart() || ThreadLocalData.doNotAOP.get()) {
                return;
            }
            // Each request keeps at most 1000 SQL lines.
            if (ThreadLocalData.sqlList.get().size() < 1000) {
                String sql = "";

                //第一次进入的时候，需要使用反射。缓存结果
                if (sqlField == null) {
                    Field sqlFieldn = ps.getClass().getDeclaredField("strSql");
                    sqlFieldn.setAccessible(true);
                    sqlField = sqlFieldn;
                }
                // Concatenation turns the field value into its text form.
                sql = sqlField.get(ps) + "";
                SqlInfo si = ThreadLocalData.sqlinfo.get();

                if (sql != null && !sql.isEmpty()) {
                    // With a 12 ms run and timings of 3, 1, 0 and 0, the line reads 12ms 3ms 1ms
                    // 0ms 0ms followed by the SQL.
                    long runtime = System.currentTimeMillis() - startTime;
                    //Runtime+ParseResultSetTime+GetConnectionTime+CommitTime+ReturnConnectionTime

                    StringBuilder sqlInfo = new StringBuilder(runtime + "").append("ms ").
                            append(si.getParseResultSetTime()).append("ms ").
                            append(si.getGetConnectionTime()).append("ms ").
                            append(si.getCommitTime()).append("ms ").
                            append(si.getReturnConnectionTime()).append("ms ").
                            append(sql).append("\r\n");
                    ThreadLocalData.sqlList.get().add(sqlInfo.toString());
                }
            }
        } catch (Exception e) {

        }
    }
}
