/*
 * Fixes both groupEcs and conditionEcs to AND; all three constructors end in the list form.
 */
package com.evvavio.model.sql;

import java.util.Collections;
import java.util.List;

/**
 * 与之前各组 AND 连接, 组内条件 AND 连接
 */
public class AndAndConditionGroup extends ConditionGroup {

    public AndAndConditionGroup() {
        // The cast is needed because a bare null would be ambiguous between the two one-argument
        // constructors.
        this((List<WhereCondition>) null);
    }

    public AndAndConditionGroup(WhereCondition condition) {
        this(Collections.singletonList(condition));
    }

    public AndAndConditionGroup(List<WhereCondition> conditions) {
        super("AND", "AND", conditions);
    }
}
