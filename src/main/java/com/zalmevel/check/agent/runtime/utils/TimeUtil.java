/*
 * Formats the current moment as date-time, date or time strings in the default time zone.
 */
package com.zalmevel.check.agent.runtime.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * A fresh formatter per call, so no SimpleDateFormat is shared between threads.
     */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getOnlyCurrentTimeString() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
}
