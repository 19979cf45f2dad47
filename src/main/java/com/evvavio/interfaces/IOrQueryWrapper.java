/*
 * Intermediate step returned by IQueryWrapper.OR(); whichever join is chosen, the full builder
 * comes back for further chaining.
 */
package com.evvavio.interfaces;

import com.evvavio.model.BaseBean;
import com.evvavio.model.sql.WhereCondition;

/**
 * 以 OR 连接新条件组
 */
public interface IOrQueryWrapper<T extends BaseBean> {

    IQueryWrapper<T> and(WhereCondition... conditions);

    IQueryWrapper<T> or(WhereCondition... conditions);
}
