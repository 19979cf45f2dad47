/*
 * Each thread gets its own HashMap on first access, and values stay on that thread until
 * overwritten; the tests set tenantCode back to null after each run.
 */
package com.evvavio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程的用户信息(menuCode, dirCode, token, tenantCode...)
 */
public class ThreadLocalUserUtil {

    private static final ThreadLocal<Map<String, String>> CODES = ThreadLocal.withInitial(HashMap::new);

    public static String getCode(String key) {
        return CODES.get().get(key);
    }

    public static void setCode(String key, String value) {
        CODES.get().put(key, value);
    }
}
