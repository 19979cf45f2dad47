/*
 * Carries the parameters of a query call on top of the shared conditions in RpcBody: a key, basic
 * JSON criteria, an advanced filter, paging, sorting, grouping, joins, lazy and cascade fields,
 * aliases and result-field removal. Lombok generates the accessors, and subclasses pick the target
 * call through the method-name constructor.
 */
package com.evvavio.feign.model;

import com.alibaba.fastjson.JSONObject;
import com.evvavio.feign.enums.RpcMethodName;
import com.evvavio.model.sql.ConditionGroup;
import com.evvavio.model.sql.LeftJoinCondition;
import com.evvavio.model.sql.QueryFilter;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Equality and hashCode also compare the RpcBody fields, so bodies with the same query settings
 * but different conditions or method names are unequal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class QueryRpcBody extends RpcBody {

    /**
     * 主键ID
     */
    private String id;
    /**
     * 基本查询条件，key = and的字段，value = 针对相同字段or的值
     */
    private JSONObject json;

    /**
     * 高级(对象)查询封装
     */
    private QueryFilter queryFilter;

    /**
     * 页码
     */
    private Integer page;
    /**
     * 每页大小
     */
    private Integer pager;

    /**
     * These optional fields start as null rather than empty, so their getters return null until a
     * setter is called.
     */
    private String[] sortbyAttay = null;

    /**
     * 查询条件中去重的字段
     */
    private Set<String> filters = null;

    private List<String> groupby = null;
    private List<String> aggfun = null;
    private List<String> groupAlias = null;
    private List<String> groupSortby = null;
    //lazy加载字段
    private String[] lazys = null;
    /**
     * 联级查询指定字段
     */
    private String cascade = null;

    /**
     * 忽略权限
     */
    private Boolean ignorePermissions = null;

    /**
     * 别名
     */
    private Map<String, String> aliasMap = null;

    /**
     * 分组条件
     */
    private List<ConditionGroup> groupByConditionGroupList = null;

    /**
     * jion条件
     */
    private List<LeftJoinCondition> joinConditionList = null;

    /**
     * 移除字段或字段；本设置针对于结果集，非查询条件
     */
    private Set<String> ignores;

    /**
     * Passes the method name up to RpcBody; an instance built with the no-argument constructor has
     * a null method name.
     */
    public QueryRpcBody(RpcMethodName methodName) {
        super(methodName);
    }
}
