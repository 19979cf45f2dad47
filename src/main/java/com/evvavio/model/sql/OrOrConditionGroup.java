/*
 * Both joins are OR. A single condition becomes a one-element list that is copied into the group's
 * own list, so later addCondition calls extend it.
 */
package com.evvavio.model.sql;

import java.util.Collections;
import java.util.List;

/**
 * 与之前各组 OR 连接, 组内条件 OR 连接
 */
public class OrOrConditionGroup extends ConditionGroup {

    public OrOrConditionGroup() {
        this((List<WhereCondition>) null);
    }

    public OrOrConditionGroup(WhereCondition condition) {
        this(Collections.singletonList(condition));
    }

    public OrOrConditionGroup(List<WhereCondition> conditions) {
        super("OR", "OR", conditions);
    }
}
