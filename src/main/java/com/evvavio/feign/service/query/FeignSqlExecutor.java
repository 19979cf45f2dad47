/*
 * Runs SQL on a remote service over HTTP. Each update, delete and insert wraps the SQL, and
 * optionally a parameter map, in a JSON sqlBean. It puts that bean in the matching request body
 * and posts it to the URL the FeignBaseService gives for that kind of statement, with that
 * service's headers. Updates and deletes return the Integer parsed from the response, while
 * inserts ignore the response. Selects send nothing at this point: they return a FeignSqlResultSet
 * holding the sqlBean, which posts only when one of its readers is called.
 */
package com.evvavio.feign.service.query;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvavio.feign.model.SqlDeleteRpcBody;
import com.evvavio.feign.model.SqlInsertRpcBody;
import com.evvavio.feign.model.SqlUpdateRpcBody;
import com.evvavio.feign.service.FeignBaseService;
import com.evvavio.interfaces.ISqlExecutor;
import com.evvavio.interfaces.ISqlResultSet;

import java.util.Map;

public class FeignSqlExecutor implements ISqlExecutor {

    /**
     * Supplies the URL, headers and HTTP client; these are fetched from it on every call rather
     * than kept here.
     */
    private FeignBaseService<?> service;

    public FeignSqlExecutor(FeignBaseService<?> service){
        this.service = service;
    }

    public Integer excuteUpdate(String sql, Map<String, Object> params) {
        SqlUpdateRpcBody body = new SqlUpdateRpcBody();
        body.setSqlBean(getJsonBean(sql, params));
        String url = service.getSqlUpdateRpcUrl();
        Map<String, Object> headers = service.getHeaders();
        // The anonymous TypeReference subclass keeps Integer as the generic type at runtime, so
        // fastjson can parse the response as an Integer.
        Integer total = service.getHttpRequestFeignService().post4url(url, body, headers, new TypeReference<Integer>(){}, true);
        return total;
    }

    /**
     * Same request as the overload above, but the sqlBean has only a sql key and no params entry.
     */
    public Integer excuteUpdate(String sql) {
        SqlUpdateRpcBody body = new SqlUpdateRpcBody();
        body.setSqlBean(getJsonBean(sql));
        String url = service.getSqlUpdateRpcUrl();
        Map<String, Object> headers = service.getHeaders();
        Integer total = service.getHttpRequestFeignService().post4url(url, body, headers, new TypeReference<Integer>(){}, true);
        return total;
    }

    /**
     * Same flow as excuteUpdate; only the body class and the URL getter differ.
     */
    public Integer excuteDelete(String sql, Map<String, Object> params) {
        SqlDeleteRpcBody body = new SqlDeleteRpcBody();
        body.setSqlBean(getJsonBean(sql, params));
        String url = service.getSqlDeleteRpcUrl();
        Map<String, Object> headers = service.getHeaders();
        Integer total = service.getHttpRequestFeignService().post4url(url, body, headers, new TypeReference<Integer>(){}, true);
        return total;
    }

    public Integer excuteDelete(String sql) {
        SqlDeleteRpcBody body = new SqlDeleteRpcBody();
        body.setSqlBean(getJsonBean(sql));
        String url = service.getSqlDeleteRpcUrl();
        Map<String, Object> headers = service.getHeaders();
        Integer total = service.getHttpRequestFeignService().post4url(url, body, headers, new TypeReference<Integer>(){}, true);
        return total;
    }

    public void excuteInsert(String sql, Map<String, Object> params) {
        SqlInsertRpcBody body = new SqlInsertRpcBody();
        body.setSqlBean(getJsonBean(sql, params));
        String url = service.getSqlInsertRpcUrl();
        Map<String, Object> headers = service.getHeaders();
        // Void as the target type means the response body is not kept, and the method returns
        // nothing.
        service.getHttpRequestFeignService().post4url(url, body, headers, new TypeReference<Void>(){}, true);
    }

    public void excuteInsert(String sql) {
        SqlInsertRpcBody body = new SqlInsertRpcBody();
        body.setSqlBean(getJsonBean(sql));
        String url = service.getSqlInsertRpcUrl();
        Map<String, Object> headers = service.getHeaders();
        service.getHttpRequestFeignService().post4url(url, body, headers, new TypeReference<Void>(){}, true);
    }

    /**
     * No request is made here; each reader on the returned set posts the query again, so calling
     * two readers sends it twice.
     */
    public ISqlResultSet excuteSelect(String sql) {
        return new FeignSqlResultSet(service, getJsonBean(sql));
    }

    public ISqlResultSet excuteSelect(String sql, Map<String, Object> params) {
        return new FeignSqlResultSet(service, getJsonBean(sql, params));
    }

    /**
     * The sqlBean of the sql bodies: {"sql": ..., "params": {...}}.
     */
    private JSONObject getJsonBean(String sql, Map<String, Object> params) {
        JSONObject sqlBean = getJsonBean(sql);
        // The map is stored as given, so a null map is put under params unchanged.
        sqlBean.put("params", params);
        return sqlBean;
    }

    private JSONObject getJsonBean(String sql) {
        // A new object is built on each call, so a sqlBean is not shared between separate
        // statements.
        JSONObject sqlBean = new JSONObject();
        sqlBean.put("sql", sql);
        return sqlBean;
    }
}
