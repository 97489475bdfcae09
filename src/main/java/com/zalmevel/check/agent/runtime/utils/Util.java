package com.zalmevel.check.agent.runtime.utils;

public class Util {

    /**
     * The number in value, or defaultValue when value is not a number.
     */
    public static float getFloatValue(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
