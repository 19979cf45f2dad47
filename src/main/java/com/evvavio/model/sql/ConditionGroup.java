/*
 * Holds an ordered list of conditions plus two join words. Subclasses choose the words through the
 * protected constructor, while the public no-argument constructor leaves both null.
 */
package com.evvavio.model.sql;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件组: groupEcs 为本组与之前各组的连接, conditionEcs 为组内未指定 ecs 的条件之间的连接
 */
@Data
@NoArgsConstructor
public class ConditionGroup {

    private String groupEcs;

    private String conditionEcs;

    /**
     * Initialised at declaration so that a group built without arguments starts empty instead of
     * null.
     */
    private List<WhereCondition> conditions = new ArrayList<>();

    protected ConditionGroup(String groupEcs, String conditionEcs, List<WhereCondition> conditions) {
        this.groupEcs = groupEcs;
        this.conditionEcs = conditionEcs;
        if (null != conditions) {
            this.conditions.addAll(conditions);
        }
    }

    /**
     * Returns the group itself so that additions can be chained.
     */
    public ConditionGroup addCondition(WhereCondition condition) {
        conditions.add(condition);
        return this;
    }
}
