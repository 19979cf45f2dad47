/*
 * Lazily runs a stored select on a remote service and converts the returned rows. listJson is the
 * only method that sends a request. Every other reader reaches it, directly or through list or
 * json, then maps the rows to beans, keeps the first row, or pulls out one field. Nothing is
 * cached, so each reader call posts the query again. The derived readers give null rather than an
 * empty list when no rows come back.
 */
package com.evvavio.feign.service.query;

import com.alibaba.fastjson.JSONObject;
import com.evvavio.feign.model.SqlSelectRpcBody;
import com.evvavio.feign.service.FeignBaseService;
import com.evvavio.interfaces.ISqlResultSet;
import com.evvavio.util.BeanReference;
import com.evvavio.util.JsonUtil;
import com.evvavio.util.NameUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeignSqlResultSet implements ISqlResultSet {

    private FeignBaseService<?> service;
    /**
     * Built by FeignSqlExecutor and sent unchanged on every request.
     */
    private JSONObject sqlBean;

    public FeignSqlResultSet(FeignBaseService<?> service, JSONObject sqlBean){
        this.service = service;
        this.sqlBean = sqlBean;
    }

    public List<JSONObject> listJson() {
        SqlSelectRpcBody body = new SqlSelectRpcBody();
        body.setSqlBean(sqlBean);
        String url = service.getSqlSelectRpcUrl();
        Map<String, Object> headers = service.getHeaders();

        // the response is read as a list of JSONObject
        List<JSONObject> list = service.getHttpRequestFeignService().post4url(url, body, headers, new BeanReference<>(JSONObject.class, List.class), true);
        // Returned as received, so an empty list or null reaches the caller unchanged.
        return list;
    }

    public <V> List<V> list(Class<V> type) {
        List<V> result = null;
        List<JSONObject> list = listJson();
        // A null or empty response gives null, not an empty list.
        if (null != list && list.size() > 0) {
            result = new ArrayList<>();
            for (Object obj : list) {
                V data = JsonUtil.toBean(obj, type);
                result.add(data);
            }
        }
        return result;
    }

    public JSONObject json() {
        JSONObject result = null;
        List<JSONObject> list = listJson();
        if (null != list && list.size() > 0) {
            // Only the first row is used, but all rows are still fetched; the query itself is not
            // limited here.
            result = list.get(0);
        }
        return result;
    }

    public <V> V one(Class<V> type) {
        V result = null;
        // Every row is converted before the first is taken.
        List<V> list = list(type);
        if (null != list && list.size() > 0) {
            result = list.get(0);
        }
        return result;
    }

    public <V> V oneValue(String field, Class<V> type) {
        // The lookup uses the output of underlineToHump, not field as passed.
        String key = NameUtil.underlineToHump(field);

        V result = null;
        JSONObject json = json();
        if (null != json) {
            // fastjson's getObject converts the value to type, and a missing key yields null.
            result = json.getObject(key, type);
        }
        return result;
    }

    public <V> List<V> listValue(String field, Class<V> type) {
        String key = NameUtil.underlineToHump(field);

        List<JSONObject> jsonList = listJson();
        List<V> list = null;
        if (null != jsonList && jsonList.size() > 0) {
            list = new ArrayList<>();
            for (JSONObject json : jsonList) {
                // Rows lacking the key add null, so the list keeps one entry per row.
                list.add(json.getObject(key, type));
            }
        }
        return list;
    }
}
