/*
 * Runs SQL strings on demand. The update and delete forms return an Integer, insert returns
 * nothing and select returns a result set; each one-argument form omits the parameter map.
 */
package com.evvavio.interfaces;

import java.util.Map;

/**
 * 直接执行 SQL, 参数以 :name 命名
 */
public interface ISqlExecutor {

    Integer excuteUpdate(String sql, Map<String, Object> params);

    Integer excuteUpdate(String sql);

    Integer excuteDelete(String sql, Map<String, Object> params);

    Integer excuteDelete(String sql);

    void excuteInsert(String sql, Map<String, Object> params);

    void excuteInsert(String sql);

    ISqlResultSet excuteSelect(String sql);

    ISqlResultSet excuteSelect(String sql, Map<String, Object> params);
}
