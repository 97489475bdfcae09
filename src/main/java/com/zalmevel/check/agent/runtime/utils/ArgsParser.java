package com.zalmevel.check.agent.runtime.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses the agent argument "key1=value1,key2=value2": pairs are separated by ',', and each key
 * from its value by the first '='.
 */
public class ArgsParser {

    public Map<String, String> parse(String agentArgs) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (!StringUtils.isNotEmpty(agentArgs)) {
            return map;
        }
        for (String pair : agentArgs.split(",")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
        return map;
    }
}
