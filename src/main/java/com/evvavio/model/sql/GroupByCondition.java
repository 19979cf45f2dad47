/*
 * Grouping settings taken by IQueryWrapper.addGroupByCondition, holding having conditions and sort
 * entries alongside the paired arrays.
 */
package com.evvavio.model.sql;

import lombok.Data;

import java.util.List;

/**
 * 分组聚合: aggfun[i] 作用于 groupby[i]
 */
@Data
public class GroupByCondition {

    private String[] groupby;

    private String[] aggfun;

    private List<WhereCondition> havings;

    private String[] sortby;
}
