/*
 * Groups made here join earlier groups with OR; the null list passed by the no-argument form
 * leaves the conditions empty.
 */
package com.evvavio.model.sql;

import java.util.Collections;
import java.util.List;

/**
 * 与之前各组 OR 连接, 组内条件 AND 连接
 */
public class OrAndConditionGroup extends ConditionGroup {

    public OrAndConditionGroup() {
        this((List<WhereCondition>) null);
    }

    public OrAndConditionGroup(WhereCondition condition) {
        this(Collections.singletonList(condition));
    }

    public OrAndConditionGroup(List<WhereCondition> conditions) {
        super("OR", "AND", conditions);
    }
}
