/*
 * Joins a map into k=v pairs separated by &, ordered by key through a TreeMap so the same
 * parameters always produce the same string. Values are appended raw, without URL encoding.
 */
package com.cynetor.easynotice.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 按 key 排序拼接 k1=v1&k2=v2 (签名用)
 */
public class QueryStringBuilder {

    public static String joinSorted(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
