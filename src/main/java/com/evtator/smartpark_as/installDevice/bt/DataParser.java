/*
 * Turns a string such as "a=1&b=2" into the map {a=1, b=2}. Null or empty input gives an empty
 * map.
 */
package com.evtator.smartpark_as.installDevice.bt;

import java.util.HashMap;
import java.util.Map;

public class DataParser {
    public static Map<String, String> parseData2Map(String scanData) {
        Map<String, String> map = new HashMap<String, String>();
        if (scanData == null || scanData.isEmpty()) {
            return map;
        }
        
        String[] items = scanData.split("&");
        if (items == null) return map;
        for (String string : items) {
            String[] keyValues = string.split("=");
            // Only pairs that split into exactly two parts are kept, so "a", "a=" and "a=b=c" are
            // dropped. A repeated key keeps its last value.
            if (keyValues != null && keyValues.length ==2) {
                map.put(keyValues[0], keyValues[1]);
            }
        }
        return map;
    }
}
