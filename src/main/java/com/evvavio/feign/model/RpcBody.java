/*
 * Base payload for the feign calls: it holds the simple and advanced conditions, the OR condition
 * groups and the group-by settings that every subclass inherits. It also holds the method name
 * that says which operation a body targets. Subclasses add their own fields and pass a fixed
 * method name through the constructor.
 */
package com.evvavio.feign.model;

import com.evvavio.feign.enums.RpcMethodName;
import com.evvavio.model.sql.ConditionGroup;
import com.evvavio.model.sql.GroupByCondition;
import com.evvavio.model.sql.WhereCondition;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 传输实体
 * feign接口的分装
 * 方法名+通用+自定义
 */
@NoArgsConstructor
@Data
public class RpcBody {

    /**
     * 简单查询条件
     */
    private WhereCondition whereCondition;
    /**
     * 简单查询条件列表
     */
    private List<WhereCondition> whereConditionList;
    /**
     * 高级查询
     */
    private ConditionGroup conditionGroup;

    /**
     * 高级查询列表
     */
    private List<ConditionGroup> conditionGroupList;

    /**
     * 高级OR查询
     */
    private List<ConditionGroup> orConditionGroupList;

    /**
     * 分组聚合操作
     */
    private GroupByCondition groupByCondition;

    /**
     * feign方法名
     */
    private RpcMethodName methodName;


    /**
     * Binds the body to one operation; the no-argument constructor leaves methodName null.
     */
    public RpcBody(RpcMethodName methodName) {
        this.methodName = methodName;
    }
}
