/*
 * Entity service that exposes queries at two levels: getTotal and getList take every query part as
 * its own argument, while getQuery returns the chaining builder. getSqlExecutor gives direct
 * access to SQL.
 */
package com.evvavio.interfaces;

import com.alibaba.fastjson.JSONObject;
import com.evvavio.model.BaseBean;
import com.evvavio.model.sql.ConditionGroup;
import com.evvavio.model.sql.LeftJoinCondition;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 实体服务
 */
public interface IService<T extends BaseBean> {

    /**
     * The entity class this service works on; the wrapper in feign.service returns the class given
     * to its constructor.
     */
    Class<T> getBeanClass();

    /**
     * Takes the same settings as getList except sortby and ignores, and returns a count instead of
     * rows.
     */
    Integer getTotal(Integer page, Integer pager, Set<String> filters, List<LeftJoinCondition> joinConditionList,
                     List<ConditionGroup> andConditionGroup, List<ConditionGroup> orConditionGroup,
                     List<ConditionGroup> havingConditionGroup, Map<String, String> aliasMap, List<String> groupby,
                     List<String> aggfun, List<String> groupAlias, List<String> groupSortby, String[] lazys, String cascade,
                     Boolean ignorePermissions);

    <I extends BaseBean> List<JSONObject> getList(String[] sortby, Integer page, Integer pager, Set<String> filters,
                                                  List<LeftJoinCondition> joinConditionList, List<ConditionGroup> andConditionGroup,
                                                  List<ConditionGroup> orConditionGroup, List<ConditionGroup> havingConditionGroup,
                                                  Map<String, String> aliasMap, List<String> groupby, List<String> aggfun,
                                                  List<String> groupAlias, List<String> groupSortby, String[] lazys, String[] ignores,
                                                  String cascade, Boolean ignorePermissions);

    /**
     * Returns an IQueryWrapper; the example calls it once per query instead of reusing one
     * builder.
     */
    IQueryWrapper<T> getQuery();

    ISqlExecutor getSqlExecutor();
}
