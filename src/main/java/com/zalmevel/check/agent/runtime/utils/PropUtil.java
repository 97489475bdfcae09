package com.zalmevel.check.agent.runtime.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

public class PropUtil {

    /**
     * Reads key=value lines; a file that cannot be read gives what was read of it.
     */
    public static Properties getProperties(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
        }
        return properties;
    }

    /**
     * The key's value as a number, or null when the key is missing; a value that is not a number
     * throws NumberFormatException.
     */
    public static Integer getInteger(Properties properties, String key) {
        String value = properties.getProperty(key);
        return value == null ? null : Integer.parseInt(value);
    }

    /**
     * Writes one key=value line for each entry, replacing the file.
     */
    public static void writeProperties(String path, Map map) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.ISO_8859_1)) {
            StringBuilder sb = new StringBuilder();
            for (Object key : map.keySet()) {
                sb.append(key).append('=').append(map.get(key)).append(System.getProperty("line.separator"));
            }
            writer.write(sb.toString());
        } catch (IOException e) {
        }
    }
}
