/*
 * Sends the create, read, update, delete and count operations for one bean type to a remote
 * service over HTTP, and offers generic GET, POST, PUT and DELETE helpers that resolve relative
 * paths against the same gateway. Every RPC URL is built from the gateway address, an optional
 * per-thread prefix, the project, the version, and a module and resource pair split from the
 * bean's @EvvavioTable name, with that pair cached per class. Each request gathers its headers
 * from thread-local values first and from the current servlet request second, then passes
 * everything to HttpRequestFeignService. Because building a URL clears the prefix, setPrefixPath
 * must be called just before the one call it is meant for.
 */
package com.evvavio.feign.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.evvavio.exception.AppErrorException;
import com.evvavio.feign.enums.RpcMethodName;
import com.evvavio.feign.model.AddRpcBody;
import com.evvavio.feign.model.DelRpcBody;
import com.evvavio.feign.model.ListRpcBody;
import com.evvavio.feign.model.OneRpcBody;
import com.evvavio.feign.model.TotalRpcBody;
import com.evvavio.feign.model.UpdateRpcBody;
import com.evvavio.feign.service.query.FeignQueryWrapper;
import com.evvavio.feign.service.query.FeignSqlExecutor;
import com.evvavio.interfaces.IQueryWrapper;
import com.evvavio.interfaces.IService;
import com.evvavio.interfaces.ISqlExecutor;
import com.evvavio.model.BaseBean;
import com.evvavio.model.sql.ConditionGroup;
import com.evvavio.model.sql.GroupByCondition;
import com.evvavio.model.sql.LeftJoinCondition;
import com.evvavio.model.sql.QueryFilter;
import com.evvavio.model.sql.WhereCondition;
import com.evvavio.util.BeanReference;
import com.evvavio.util.ReflectUtil;
import com.evvavio.util.ThreadLocalUserUtil;
import com.evvavio.util.sql.annotation.EvvavioTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class FeignBaseService<T extends BaseBean> implements IService<T> {
    @Value("${project:}")
    private String project;
    @Value("${version:}")
    private String version;
    @Value("${app_gatewat_http:}")
    private String appGatewatHttp;
    /**
     * One-shot path segment placed between the gateway address and the project. baseUrl() clears
     * it, so it affects only the next URL built by this instance on the same thread.
     */
    private final ThreadLocal<String> prefixPath = ThreadLocal.withInitial(() -> "");
    /**
     * Static caches keyed by bean class, shared by every instance and thread; ConcurrentHashMap
     * keeps concurrent fills from corrupting the maps. beanModule holds the part of the table name
     * before the first underscore.
     */
    private static Map<Class<?>, String> beanModule = new ConcurrentHashMap<>();
    /**
     * Holds the rest of the table name after the first underscore; it is filled together with
     * beanModule, so either lookup warms both.
     */
    private static Map<Class<?>, String> beanString = new ConcurrentHashMap<>();
    /**
     * Every RPC call goes through this client; the execute*Api helpers read the field directly, so
     * a setter-injected replacement is used by them too.
     */
    @Autowired
    private HttpRequestFeignService httpRequestFeignService;

    public String getProject() {
        return this.project;
    }

    public String getVersion() {
        return this.version;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppGatewatHttp() {
        return this.appGatewatHttp;
    }

    public String setAppGatewatHttp(String appGatewatHttp) {
        this.appGatewatHttp = appGatewatHttp;
        return appGatewatHttp;
    }

    public String getPrefixPath() {
        return this.prefixPath.get();
    }

    /**
     * A null or empty argument leaves the current prefix unchanged, and a missing leading slash is
     * added: "api" is stored as "/api", while "/api" is kept as is. Returns this so the call can
     * be chained straight into the request it applies to.
     */
    public FeignBaseService<T> setPrefixPath(String prefixPath) {
        if (null != prefixPath && prefixPath.startsWith("/") && prefixPath.length() > 0) {
            this.prefixPath.set(prefixPath);
        } else if (null != prefixPath && !prefixPath.startsWith("/") && prefixPath.length() > 0) {
            this.prefixPath.set("/" + prefixPath);
        }

        return this;
    }

    public HttpRequestFeignService getHttpRequestFeignService() {
        return this.httpRequestFeignService;
    }

    public void setHttpRequestFeignService(HttpRequestFeignService httpRequestFeignService) {
        this.httpRequestFeignService = httpRequestFeignService;
    }

    protected String baseUrl() {
        String url = this.getAppGatewatHttp() + this.getPrefixPath() + "/" + this.getProject() + "/" + this.getVersion();
        // the prefix only applies to the next built URL
        this.prefixPath.remove();
        return url;
    }

    /**
     * Builds a new map on each call. For menuCode, dirCode and token, a value set through
     * setPermissions or elsewhere in ThreadLocalUserUtil takes precedence over the incoming
     * request's header of the same name.
     */
    public Map<String, Object> getHeaders() {
        Map<String, Object> headers = new HashMap<>();
        String menuCode = ThreadLocalUserUtil.getCode("menuCode");
        if (null != menuCode) {
            headers.put("menuCode", menuCode);
        } else if (null != this.getRequest()) {
            headers.put("menuCode", this.getRequest().getHeader("menuCode"));
        }

        String dirCode = ThreadLocalUserUtil.getCode("dirCode");
        if (null != dirCode) {
            headers.put("dirCode", dirCode);
        } else if (null != this.getRequest()) {
            headers.put("dirCode", this.getRequest().getHeader("dirCode"));
        }

        String token = ThreadLocalUserUtil.getCode("token");
        if (null != token) {
            headers.put("token", token);
        } else if (null != this.getRequest()) {
            headers.put("token", this.getRequest().getHeader("token"));
        }

        // Always sent as the string "true", whatever the source of the other values.
        headers.put("permissions", "true");
        // tenantCode comes only from the thread-local store and is left out entirely when unset,
        // unlike the three codes above.
        String tenantCode = ThreadLocalUserUtil.getCode("tenantCode");
        if (null != tenantCode) {
            headers.put("tenantCode", tenantCode);
        }
        return headers;
    }


    private String getRpcUrl() {
        return this.baseUrl() + "/" + this.getBeanModule() + "/" + this.getBeanString() + "/rpc";
    }

    private String getRpcAddUrl() {
        return this.getRpcUrl() + "/add";
    }

    private String getRpcDelUrl() {
        return this.getRpcUrl() + "/del";
    }

    private String getRpcUpdateUrl() {
        return this.getRpcUrl() + "/update";
    }

    private String getRpcTotalUrl() {
        return this.getRpcUrl() + "/total";
    }

    private String getRpcListUrl() {
        return this.getRpcUrl() + "/list";
    }

    private String getRpcOneUrl() {
        return this.getRpcUrl() + "/one";
    }

    public String getRpcQueryTotalUrl() {
        return this.getRpcUrl() + "/query/total";
    }

    public String getRpcQueryListUrl() {
        return this.getRpcUrl() + "/query/list";
    }

    public String getSqlUpdateRpcUrl() {
        return this.getRpcUrl() + "/sql/update";
    }

    public String getSqlDeleteRpcUrl() {
        return this.getRpcUrl() + "/sql/delete";
    }

    public String getSqlInsertRpcUrl() {
        return this.getRpcUrl() + "/sql/insert";
    }

    public String getSqlSelectRpcUrl() {
        return this.getRpcUrl() + "/sql/select";
    }

    private String getBeanModule() {
        Class<T> beanClass = this.getBeanClass();
        String module = beanModule.get(beanClass);
        String str;
        if (null == module) {
            EvvavioTable evvavioTable = (EvvavioTable) ReflectUtil.getClassAnnotation(beanClass, EvvavioTable.class);
            if (null == evvavioTable) {
                throw new RuntimeException("对象：" + beanClass + " 上没找到@EvvavioTable 注解");
            }

            String name = evvavioTable.name();
            module = name.substring(0, name.indexOf("_"));
            // The remainder starts one character after the module to skip the underscore itself.
            str = name.substring(module.length() + 1);
            beanString.put(beanClass, str);
            beanModule.put(beanClass, module);
        }

        return module;
    }

    /**
     * Does the same parse as getBeanModule and fills both caches, so the two stay consistent
     * whichever is called first on a cold cache.
     */
    private String getBeanString() {
        Class<T> beanClass = this.getBeanClass();
        String str = beanString.get(beanClass);
        if (null == str) {
            EvvavioTable evvavioTable = (EvvavioTable) ReflectUtil.getClassAnnotation(beanClass, EvvavioTable.class);
            if (null == evvavioTable) {
                throw new RuntimeException("对象：" + beanClass + " 上没找到@EvvavioTable 注解");
            }

            String name = evvavioTable.name();
            String module = name.substring(0, name.indexOf("_"));
            str = name.substring(module.length() + 1);
            beanString.put(beanClass, str);
            beanModule.put(beanClass, module);
        }

        return str;
    }

    /**
     * Serializes the bean to a JSONObject with fastjson and posts it to the add endpoint tagged
     * RpcMethodName.add; the result is the server's reply converted to T.
     */
    public T add(T bean) {
        AddRpcBody body = new AddRpcBody(RpcMethodName.add);
        body.setJson((JSONObject) JSONObject.toJSON(bean));
        String url = this.getRpcAddUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        // BeanReference over the bean class makes the response convert to T.
        T t = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass()), true);
        return t;
    }

    /**
     * Writes the given id into the caller's bean before serializing, so the bean object itself
     * keeps that id after the call.
     */
    public T add(String id, T bean) {
        bean.setId(id);
        AddRpcBody body = new AddRpcBody(RpcMethodName.add);
        body.setJson((JSONObject) JSONObject.toJSON(bean));
        String url = this.getRpcAddUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        T t = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass()), true);
        return t;
    }

    /**
     * Sends the whole list as one JSON array in a single request; the converted reply is
     * discarded, so the caller gets no confirmation of what was stored.
     */
    public void add(List<T> list) {
        AddRpcBody body = new AddRpcBody(RpcMethodName.add);
        body.setJsonArray((JSONArray) JSONObject.toJSON(list));
        String url = this.getRpcAddUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass()), true);
    }

    /**
     * Posts only the id to the delete endpoint; the anonymous TypeReference subclass keeps the
     * Integer type so fastjson can turn the reply into a count.
     */
    public Integer delete(String id) {
        DelRpcBody body = new DelRpcBody(RpcMethodName.delete);
        body.setId(id);
        String url = this.getRpcDelUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        return this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
    }

    /**
     * Same request as delete(id) but also carries the bean as JSON, so the server receives both
     * the id and the bean's fields.
     */
    public Integer delete(String id, T bean) {
        DelRpcBody body = new DelRpcBody(RpcMethodName.delete);
        body.setId(id);
        body.setJson((JSONObject) JSONObject.toJSON(bean));
        String url = this.getRpcDelUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        return this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
    }

    /**
     * Uses the same delete URL as the id-based deletes; RpcMethodName.deleteBy in the body is what
     * marks this as a delete by condition.
     */
    public Integer deleteBy(WhereCondition condition) {
        DelRpcBody body = new DelRpcBody(RpcMethodName.deleteBy);
        body.setWhereCondition(condition);
        String url = this.getRpcDelUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        return this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
    }

    /**
     * Sends a list of conditions instead of one; the list is passed through as given, including
     * when it is null or empty.
     */
    public Integer deleteBy(List<WhereCondition> conditions) {
        DelRpcBody body = new DelRpcBody(RpcMethodName.deleteBy);
        body.setWhereConditionList(conditions);
        String url = this.getRpcDelUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        return this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
    }

    /**
     * With a non-null bean, its JSON plus its cascade and delete-children settings go along with
     * the conditions. With a null bean only the conditions are sent, which matches
     * deleteBy(conditions).
     */
    public Integer deleteBy(List<WhereCondition> conditions, T bean) {
        DelRpcBody body = new DelRpcBody(RpcMethodName.deleteBy);
        body.setWhereConditionList(conditions);
        if (null != bean) {
            body.setJson((JSONObject) JSONObject.toJSON(bean));
            body.setCascades(bean.getCascades());
            body.setDelChildren(bean.getDelChildren());
        }

        String url = this.getRpcDelUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        return this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
    }

    /**
     * Single-condition form of the cascading delete above, with the same null-bean handling.
     */
    public Integer deleteBy(WhereCondition condition, T bean) {
        DelRpcBody body = new DelRpcBody(RpcMethodName.deleteBy);
        body.setWhereCondition(condition);
        if (null != bean) {
            body.setJson((JSONObject) JSONObject.toJSON(bean));
            body.setCascades(bean.getCascades());
            body.setDelChildren(bean.getDelChildren());
        }

        String url = this.getRpcDelUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        return this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
    }

    /**
     * Takes the id from the bean itself, so an update of a bean whose id is null sends a null id.
     * Unlike add and delete, the body is built without a method name.
     */
    public Integer update(T bean) {
        UpdateRpcBody body = new UpdateRpcBody();
        body.setId(bean.getId());
        body.setJson((JSONObject) JSONObject.toJSON(bean));
        String url = this.getRpcUpdateUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        Integer count = this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
        return count;
    }

    /**
     * The explicit id is sent in the body's id field, while the bean's JSON still includes
     * whatever id the bean holds.
     */
    public Integer update(String id, T bean) {
        UpdateRpcBody body = new UpdateRpcBody();
        body.setId(id);
        body.setJson((JSONObject) JSONObject.toJSON(bean));
        String url = this.getRpcUpdateUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        Integer count = this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
        return count;
    }

    /**
     * No id is set, so the rows to change are chosen only by the condition; the bean's JSON
     * carries the new values.
     */
    public Integer updateBy(WhereCondition condition, T bean) {
        UpdateRpcBody body = new UpdateRpcBody();
        body.setJson((JSONObject) JSONObject.toJSON(bean));
        body.setWhereCondition(condition);
        String url = this.getRpcUpdateUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        Integer count = this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
        return count;
    }

    /**
     * Same as updateBy with one condition but sends a condition list.
     */
    public Integer updateBy(List<WhereCondition> conditions, T bean) {
        UpdateRpcBody body = new UpdateRpcBody();
        body.setJson((JSONObject) JSONObject.toJSON(bean));
        body.setWhereConditionList(conditions);
        String url = this.getRpcUpdateUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        Integer count = this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
        return count;
    }

    /**
     * Most general count: AND groups, OR groups, grouping and filter are each copied into the body
     * as given, null ones included, and posted to the total endpoint.
     */
    public Integer getTotal(List<ConditionGroup> conditionGroupList, List<ConditionGroup> orConditionGroupList, GroupByCondition groupByCondition, QueryFilter queryFilter) {
        TotalRpcBody body = new TotalRpcBody(RpcMethodName.getTotal);
        body.setConditionGroupList(conditionGroupList);
        body.setOrConditionGroupList(orConditionGroupList);
        body.setGroupByCondition(groupByCondition);
        body.setQueryFilter(queryFilter);
        String url = this.getRpcTotalUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        Integer total = this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
        return total;
    }

    /**
     * Count by a single where condition, tagged RpcMethodName.getTotal like the other count forms.
     */
    public Integer getTotal(WhereCondition condition) {
        TotalRpcBody body = new TotalRpcBody(RpcMethodName.getTotal);
        body.setWhereCondition(condition);
        String url = this.getRpcTotalUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        Integer total = this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
        return total;
    }

    /**
     * Count by a list of where conditions posted to the same total endpoint.
     */
    public Integer getTotal(List<WhereCondition> conditions) {
        TotalRpcBody body = new TotalRpcBody(RpcMethodName.getTotal);
        body.setWhereConditionList(conditions);
        String url = this.getRpcTotalUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        Integer total = this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
        return total;
    }


    /**
     * Count by one condition group; only that group is set on the body.
     */
    public Integer getTotal(ConditionGroup conditionGroup) {
        TotalRpcBody body = new TotalRpcBody(RpcMethodName.getTotal);
        body.setConditionGroup(conditionGroup);
        String url = this.getRpcTotalUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        Integer total = this.getHttpRequestFeignService().post4url(url, body, params, headers, new TypeReference<Integer>() {
        }, true);
        return total;
    }

    /**
     * Fetches one bean by id from the "one" endpoint; the reply is converted to T through the
     * bean-class BeanReference.
     */
    public T getById(String id) {
        OneRpcBody body = new OneRpcBody();
        body.setId(id);
        String url = this.getRpcOneUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        T t = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass()), true);
        return t;
    }

    /**
     * Fetches a single bean using the full query shape, including page and page size, which are
     * passed through without checks.
     */
    public T getOne(List<ConditionGroup> conditionGroupList, List<ConditionGroup> orConditionGroupList, GroupByCondition groupByCondition, QueryFilter queryFilter, Integer page, Integer pager) {
        OneRpcBody body = new OneRpcBody();
        body.setConditionGroupList(conditionGroupList);
        body.setOrConditionGroupList(orConditionGroupList);
        body.setGroupByCondition(groupByCondition);
        body.setQueryFilter(queryFilter);
        body.setPage(page);
        body.setPager(pager);
        String url = this.getRpcOneUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        T one = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass()), true);
        return one;
    }

    /**
     * Single-bean lookup by one where condition.
     */
    public T getOne(WhereCondition condition) {
        OneRpcBody body = new OneRpcBody();
        body.setWhereCondition(condition);
        String url = this.getRpcOneUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        T one = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass()), true);
        return one;
    }

    /**
     * Single-bean lookup by a list of where conditions.
     */
    public T getOne(List<WhereCondition> conditions) {
        OneRpcBody body = new OneRpcBody();
        body.setWhereConditionList(conditions);
        String url = this.getRpcOneUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        T one = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass()), true);
        return one;
    }

    /**
     * Single-bean lookup by one condition group.
     */
    public T getOne(ConditionGroup conditionGroup) {
        OneRpcBody body = new OneRpcBody();
        body.setConditionGroup(conditionGroup);
        String url = this.getRpcOneUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        T one = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass()), true);
        return one;
    }

    /**
     * Same query shape as getOne but posted to the list endpoint. Passing List.class with the bean
     * class makes the reply convert to a List of T rather than to one T.
     */
    public List<T> getList(List<ConditionGroup> conditionGroupList, List<ConditionGroup> orConditionGroupList, GroupByCondition groupByCondition, QueryFilter queryFilter, Integer page, Integer pager) {
        ListRpcBody body = new ListRpcBody();
        body.setConditionGroupList(conditionGroupList);
        body.setOrConditionGroupList(orConditionGroupList);
        body.setGroupByCondition(groupByCondition);
        body.setQueryFilter(queryFilter);
        body.setPage(page);
        body.setPager(pager);
        String url = this.getRpcListUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        List<T> list = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass(), List.class), true);
        return list;
    }

    /**
     * Sends an empty list body with no conditions, so the server decides what an unfiltered list
     * returns.
     */
    public List<T> getList() {
        ListRpcBody body = new ListRpcBody();
        String url = this.getRpcListUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        List<T> list = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass(), List.class), true);
        return list;
    }

    /**
     * List filtered by one where condition.
     */
    public List<T> getList(WhereCondition condition) {
        ListRpcBody body = new ListRpcBody();
        body.setWhereCondition(condition);
        String url = this.getRpcListUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        List<T> list = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass(), List.class), true);
        return list;
    }

    /**
     * List filtered by a list of where conditions.
     */
    public List<T> getList(List<WhereCondition> conditions) {
        ListRpcBody body = new ListRpcBody();
        body.setWhereConditionList(conditions);
        String url = this.getRpcListUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        List<T> list = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass(), List.class), true);
        return list;
    }

    /**
     * List filtered by one condition group.
     */
    public List<T> getList(ConditionGroup conditionGroup) {
        ListRpcBody body = new ListRpcBody();
        body.setConditionGroup(conditionGroup);
        String url = this.getRpcListUrl();
        JSONObject params = null;
        Map<String, Object> headers = this.getHeaders();
        List<T> list = this.getHttpRequestFeignService().post4url(url, body, params, headers, new BeanReference<>(this.getBeanClass(), List.class), true);
        return list;
    }

    /**
     * Stores the three codes in the thread-local store, where getHeaders prefers them over request
     * headers for later calls on this thread. Passing null is handed straight to
     * ThreadLocalUserUtil.
     */
    public void setPermissions(String menuCode, String dirCode, String token) {
        ThreadLocalUserUtil.setCode("menuCode", menuCode);
        ThreadLocalUserUtil.setCode("dirCode", dirCode);
        ThreadLocalUserUtil.setCode("token", token);
    }

    public <V> V executePostApi(String url, Object body, JSONObject params, Map<String, Object> headers, TypeReference<V> typeReference) {
        if (!StringUtils.startsWithIgnoreCase(url, "http")) {
            url = this.baseUrl() + url;
        }

        // Defaults are merged under the caller's headers: a key the caller set to a non-null value
        // wins, and a missing or null key takes the default. A caller's map is filled in place,
        // while a null map is replaced with a fresh copy of the defaults.
        Map<String, Object> defHeaders = this.getHeaders();
        if (null == headers) {
            headers = new HashMap<>();
            headers.putAll(defHeaders);
        } else {
            Set<String> keys = defHeaders.keySet();
            for (String key : keys) {
                Object value = headers.get(key);
                if (null == value) {
                    headers.put(key, defHeaders.get(key));
                }

            }
        }

        return this.httpRequestFeignService.post4url(url, body, params, headers, typeReference, true);
    }

    /**
     * This and the following POST overloads only fill the omitted params, headers or body with
     * null and delegate to the full form above.
     */
    public <V> V executePostApi(String url, Object body, Map<String, Object> headers, TypeReference<V> typeReference) {
        JSONObject params = null;
        return this.executePostApi(url, body, params, headers, typeReference);
    }

    public <V> V executePostApi(String url, Object body, TypeReference<V> typeReference) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return this.executePostApi(url, body, params, headers, typeReference);
    }

    public <V> V executePostApi(String url, TypeReference<V> typeReference) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = null;
        return this.executePostApi(url, body, params, headers, typeReference);
    }

    /**
     * The Class overloads wrap the type in a BeanReference, so the response is converted to that
     * type.
     */
    public <V> V executePostApi(String url, Object body, JSONObject params, Map<String, Object> headers, Class<V> type) {
        // Wraps the Class in a BeanReference and delegates, so URL resolution and header merging
        // are the same as in the TypeReference form.
        return this.executePostApi(url, body, params, headers, new BeanReference<>(type));
    }

    public <V> V executePostApi(String url, Object body, Map<String, Object> headers, Class<V> type) {
        JSONObject params = null;
        return this.executePostApi(url, body, params, headers, new BeanReference<>(type));
    }

    public <V> V executePostApi(String url, Object body, Class<V> type) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return this.executePostApi(url, body, params, headers, new BeanReference<>(type));
    }

    public <V> V executePostApi(String url, Class<V> type) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = null;
        return this.executePostApi(url, body, params, headers, new BeanReference<>(type));
    }

    /**
     * GET counterpart of executePostApi with no body: the same relative-URL resolution and header
     * merge, then the request goes through get4url with params as the query values.
     */
    public <V> V executeGetApi(String url, JSONObject params, Map<String, Object> headers, TypeReference<V> typeReference) {
        if (!StringUtils.startsWithIgnoreCase(url, "http")) {
            url = this.baseUrl() + url;
        }

        Map<String, Object> defHeaders = this.getHeaders();
        if (null == headers) {
            headers = new HashMap<>();
            headers.putAll(defHeaders);
        } else {
            Set<String> keys = defHeaders.keySet();
            for (String key : keys) {
                Object value = headers.get(key);
                if (null == value) {
                    headers.put(key, defHeaders.get(key));
                }

            }
        }

        return this.httpRequestFeignService.get4url(url, params, headers, typeReference, true);
    }

    /**
     * The GET overloads below only default the omitted params or headers to null before
     * delegating.
     */
    public <V> V executeGetApi(String url, JSONObject params, TypeReference<V> typeReference) {
        Map<String, Object> headers = null;
        return this.executeGetApi(url, params, headers, typeReference);
    }

    public <V> V executeGetApi(String url, Map<String, Object> headers, TypeReference<V> typeReference) {
        JSONObject params = null;
        return this.executeGetApi(url, params, headers, typeReference);
    }

    public <V> V executeGetApi(String url, TypeReference<V> typeReference) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return this.executeGetApi(url, params, headers, typeReference);
    }

    public <V> V executeGetApi(String url, JSONObject params, Map<String, Object> headers, Class<V> type) {
        return this.executeGetApi(url, params, headers, new BeanReference<>(type));
    }

    public <V> V executeGetApi(String url, Map<String, Object> headers, Class<V> type) {
        JSONObject params = null;
        return this.executeGetApi(url, params, headers, new BeanReference<>(type));
    }

    public <V> V executeGetApi(String url, JSONObject params, Class<V> type) {
        Map<String, Object> headers = null;
        return this.executeGetApi(url, params, headers, new BeanReference<>(type));
    }

    public <V> V executeGetApi(String url, Class<V> type) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return this.executeGetApi(url, params, headers, new BeanReference<>(type));
    }

    /**
     * PUT counterpart of executePostApi: same URL resolution and header merge, sent through
     * put4url.
     */
    public <V> V executePutApi(String url, Object body, JSONObject params, Map<String, Object> headers, TypeReference<V> typeReference) {
        if (!StringUtils.startsWithIgnoreCase(url, "http")) {
            url = this.baseUrl() + url;
        }

        Map<String, Object> defHeaders = this.getHeaders();
        if (null == headers) {
            headers = new HashMap<>();
            headers.putAll(defHeaders);
        } else {
            Set<String> keys = defHeaders.keySet();
            for (String key : keys) {
                Object value = headers.get(key);
                if (null == value) {
                    headers.put(key, defHeaders.get(key));
                }

            }
        }

        return this.httpRequestFeignService.put4url(url, body, params, headers, typeReference, true);
    }

    /**
     * The PUT overloads below default the omitted arguments to null and delegate to the full PUT
     * form.
     */
    public <V> V executePutApi(String url, Object body, Map<String, Object> headers, TypeReference<V> typeReference) {
        JSONObject params = null;
        return this.executePutApi(url, body, params, headers, typeReference);
    }

    public <V> V executePutApi(String url, Object body, TypeReference<V> typeReference) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return this.executePutApi(url, body, params, headers, typeReference);
    }

    public <V> V executePutApi(String url, TypeReference<V> typeReference) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = null;
        return this.executePutApi(url, body, params, headers, typeReference);
    }

    public <V> V executePutApi(String url, Object body, JSONObject params, Map<String, Object> headers, Class<V> type) {
        return this.executePutApi(url, body, params, headers, new BeanReference<>(type));
    }

    public <V> V executePutApi(String url, Object body, Map<String, Object> headers, Class<V> type, boolean... call) {
        JSONObject params = null;
        return this.executePutApi(url, body, params, headers, new BeanReference<>(type));
    }

    public <V> V executePutApi(String url, Object body, Class<V> type) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return this.executePutApi(url, body, params, headers, new BeanReference<>(type));
    }

    public <V> V executePutApi(String url, Class<V> type) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = null;
        return this.executePutApi(url, body, params, headers, new BeanReference<>(type));
    }

    /**
     * DELETE counterpart of executePostApi, which can carry a body: same URL resolution and header
     * merge, sent through delete4url.
     */
    public <V> V executeDeleteApi(String url, Object body, JSONObject params, Map<String, Object> headers, TypeReference<V> typeReference) {
        if (!StringUtils.startsWithIgnoreCase(url, "http")) {
            url = this.baseUrl() + url;
        }

        Map<String, Object> defHeaders = this.getHeaders();
        if (null == headers) {
            headers = new HashMap<>();
            headers.putAll(defHeaders);
        } else {
            Set<String> keys = defHeaders.keySet();
            for (String key : keys) {
                Object value = headers.get(key);
                if (null == value) {
                    headers.put(key, defHeaders.get(key));
                }

            }
        }

        return this.httpRequestFeignService.delete4url(url, body, params, headers, typeReference, true);
    }

    /**
     * The DELETE overloads below default the omitted arguments to null and delegate to the full
     * DELETE form.
     */
    public <V> V executeDeleteApi(String url, Object body, Map<String, Object> headers, TypeReference<V> typeReference) {
        JSONObject params = null;
        return this.executeDeleteApi(url, body, params, headers, typeReference);
    }

    public <V> V executeDeleteApi(String url, Object body, TypeReference<V> typeReference) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return this.executeDeleteApi(url, body, params, headers, typeReference);
    }

    public <V> V executeDeleteApi(String url, TypeReference<V> typeReference) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = null;
        return this.executeDeleteApi(url, body, params, headers, typeReference);
    }

    public <V> V executeDeleteApi(String url, Object body, JSONObject params, Map<String, Object> headers, Class<V> type) {
        return this.executeDeleteApi(url, body, params, headers, new BeanReference<>(type));
    }

    public <V> V executeDeleteApi(String url, Object body, Map<String, Object> headers, Class<V> type) {
        JSONObject params = null;
        return this.executeDeleteApi(url, body, params, headers, new BeanReference<>(type));
    }

    public <V> V executeDeleteApi(String url, Object body, Class<V> type) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        return this.executeDeleteApi(url, body, params, headers, new BeanReference<>(type));
    }

    public <V> V executeDeleteApi(String url, Class<V> type) {
        JSONObject params = null;
        Map<String, Object> headers = null;
        Object body = null;
        return this.executeDeleteApi(url, body, params, headers, new BeanReference<>(type));
    }


    /**
     * This IService count signature, with joins, having groups, aliases and aggregates, always
     * throws AppErrorException here; callers must use the simpler getTotal forms or the query
     * wrapper.
     */
    @Override
    public Integer getTotal(Integer page, Integer pager, Set<String> filters, List<LeftJoinCondition> joinConditionList,
                            List<ConditionGroup> andConditionGroup, List<ConditionGroup> orConditionGroup,
                            List<ConditionGroup> havingConditionGroup, Map<String, String> aliasMap, List<String> groupby,
                            List<String> aggfun, List<String> groupAlias, List<String> groupSortby, String[] lazys, String cascade,
                            Boolean ignorePermissions) {
        throw new AppErrorException("当前版本未实现此查询");
    }

    /**
     * Like the count above, this list signature always throws AppErrorException, whatever
     * arguments it gets.
     */
    @Override
    public <I extends BaseBean> List<JSONObject> getList(String[] sortby, Integer page, Integer pager, Set<String> filters,
                                                         List<LeftJoinCondition> joinConditionList, List<ConditionGroup> andConditionGroup,
                                                         List<ConditionGroup> orConditionGroup, List<ConditionGroup> havingConditionGroup,
                                                         Map<String, String> aliasMap, List<String> groupby, List<String> aggfun,
                                                         List<String> groupAlias, List<String> groupSortby, String[] lazys, String[] ignores,
                                                         String cascade, Boolean ignorePermissions) {
        throw new AppErrorException("当前版本未实现此查询");
    }


    /**
     * Returns null when no request is bound: requireNonNull turns missing request attributes into
     * an exception, which is caught along with a failed cast, so getHeaders can treat null as
     * having no request.
     */
    private HttpServletRequest getRequest() {
        HttpServletRequest request = null;

        try {
            request = ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getRequest();
        } catch (Exception e) {
            // no current request bound to this thread
        }

        return request;
    }

    /**
     * Each call builds a new wrapper over this service, so query state is never shared between
     * calls.
     */
    @Override
    public IQueryWrapper<T> getQuery() {
        return new FeignQueryWrapper<>(this);
    }

    /**
     * Returns a new executor bound to this service on every call.
     */
    @Override
    public ISqlExecutor getSqlExecutor() {
        return new FeignSqlExecutor(this);
    }
}
