/*
 * Fluent query contract for one entity type. The condition, grouping, paging and field-setting
 * methods each return the builder so calls chain, and the data-returning methods (total, list,
 * map, listJson, listValue, json, oneValue, one) end the chain. Conditions use the WhereCondition
 * family and are joined through ConditionGroup objects. The example application chains ge and
 * sortbyDesc before list, and calls total on a separate getQuery().
 */
package com.evvavio.interfaces;

import com.alibaba.fastjson.JSONObject;
import com.evvavio.model.BaseBean;
import com.evvavio.model.sql.ConditionGroup;
import com.evvavio.model.sql.GroupByCondition;
import com.evvavio.model.sql.LeftJoinCondition;
import com.evvavio.model.sql.QueryFilter;
import com.evvavio.model.sql.WhereCondition;

import java.util.List;
import java.util.Map;

/**
 * 查询构造器: 收集条件、分页、分组与字段设置, 然后查询
 */
public interface IQueryWrapper<T extends BaseBean> {

    /**
     * AND() and OR() narrow the next move to a single and or or call with conditions, and that
     * call leads back to this builder.
     */
    IAndQueryWrapper<T> AND();

    IOrQueryWrapper<T> OR();

    IQueryWrapper<T> and();

    IQueryWrapper<T> or();

    /**
     * The GroupByCondition pairs aggfun[i] with groupby[i] and may also carry havings and sortby.
     */
    IQueryWrapper<T> addGroupByCondition(GroupByCondition groupByCondition);

    IQueryWrapper<T> andConditionGroup(ConditionGroup andCondition);

    IQueryWrapper<T> andCondition(WhereCondition condition);

    IQueryWrapper<T> andConditions(List<WhereCondition> conditions);

    IQueryWrapper<T> andConditionGroupList(List<ConditionGroup> conditionList);

    IQueryWrapper<T> orConditionGroup(ConditionGroup andCondition);

    IQueryWrapper<T> orConditionGroupList(List<ConditionGroup> conditionList);

    IQueryWrapper<T> addQueryFilter(QueryFilter queryFilter);

    IQueryWrapper<T> filters(String... filters);

    IQueryWrapper<T> ignores(String... ignores);

    IQueryWrapper<T> fixeds(String... fixeds);

    IQueryWrapper<T> andNew();

    IQueryWrapper<T> orNew();

    IQueryWrapper<T> lastOr(WhereCondition... conditions);

    IQueryWrapper<T> frame(String field, Object startValue, Object endValue);

    IQueryWrapper<T> period(String beginField, String endField, Object value);

    IQueryWrapper<T> searchby(String searchby, String keywords);

    IQueryWrapper<T> sortbyAsc(String name);

    IQueryWrapper<T> sortbyDesc(String name);

    /**
     * page and pager match the parameters of the same names in IService.getTotal and getList.
     */
    IQueryWrapper<T> page(Integer page, Integer pager);

    IQueryWrapper<T> lazys(String... lazys);

    IQueryWrapper<T> ignorePermissions(boolean ignorePermissions);

    IQueryWrapper<T> aliasMap(Map<String, String> aliasMap);

    IQueryWrapper<T> alias(String oldName, String newName);

    IQueryWrapper<T> leftJoin(LeftJoinCondition leftJoinCondition);

    IQueryWrapper<T> byBean(T t);

    IQueryWrapper<T> eq(String key, Object value);

    /**
     * A String argument binds to this overload because it is more specific than ne(String,
     * Object); any other value type uses the Object form.
     */
    IQueryWrapper<T> ne(String key, String value);

    IQueryWrapper<T> ne(String key, Object value);

    /**
     * Varargs: a lone Object[] argument is taken as the values array itself, which InCondition
     * stores in values.
     */
    IQueryWrapper<T> in(String key, Object... values);

    IQueryWrapper<T> notIn(String key, Object... values);

    IQueryWrapper<T> like(String key, String value);

    IQueryWrapper<T> notLike(String key, String value);

    IQueryWrapper<T> startsWith(String key, String value);

    IQueryWrapper<T> endsWith(String key, String value);

    IQueryWrapper<T> gt(String key, Object value);

    IQueryWrapper<T> ge(String key, Object value);

    IQueryWrapper<T> lt(String key, Object value);

    IQueryWrapper<T> le(String key, Object value);

    /**
     * value1 and value2 become value and value2 of the condition, as BetweenCondition does.
     */
    IQueryWrapper<T> between(String key, Object value1, Object value2);

    IQueryWrapper<T> notBetween(String key, Object value1, Object value2);

    IQueryWrapper<T> isNull(String key);

    IQueryWrapper<T> isNotNull(String key);

    IQueryWrapper<T> setin(String field, String value);

    /**
     * separator is stored on FindInSetCondition; the two-argument form of that class leaves it
     * null.
     */
    IQueryWrapper<T> findInSet(String field, String value, String separator);

    IQueryWrapper<T> groupCount(String field);

    IQueryWrapper<T> groupMax(String field);

    IQueryWrapper<T> groupMin(String field);

    IQueryWrapper<T> groupSum(String field);

    IQueryWrapper<T> groupAvg(String field);

    IQueryWrapper<T> groupMaxAgg(String field);

    IQueryWrapper<T> groupSortbyAsc(String field);

    IQueryWrapper<T> groupSortbyDesc(String field);

    IQueryWrapper<T> having(WhereCondition condition);

    /**
     * Returns a count instead of rows; the example reads it before and after a delete.
     */
    Integer total();

    List<T> list();

    <K, V> Map<K, V> map(String keyField, String valueField);

    <K, V> Map<K, V> map(String keyField);

    List<JSONObject> listJson();

    <V> List<V> listValue(String field, Class<V> type);

    JSONObject json();

    <V> V oneValue(String field, Class<V> type);

    T one();
}
