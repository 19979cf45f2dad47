/*
 * Every constructor delegates to the list form, which ConditionGroup copies, so the group owns its
 * own list.
 */
package com.evvavio.model.sql;

import java.util.Collections;
import java.util.List;

/**
 * 与之前各组 AND 连接, 组内条件 OR 连接
 */
public class AndOrConditionGroup extends ConditionGroup {

    public AndOrConditionGroup() {
        this((List<WhereCondition>) null);
    }

    public AndOrConditionGroup(WhereCondition condition) {
        // The singleton list is immutable, but ConditionGroup copies it, so addCondition still
        // works on the group.
        this(Collections.singletonList(condition));
    }

    public AndOrConditionGroup(List<WhereCondition> conditions) {
        super("AND", "OR", conditions);
    }
}
