/*
 * Common state of every condition type. Subclasses pass their symbol to the protected constructor
 * and fill value, value2 or values as the comparison needs; ecs is public, while the other fields
 * use Lombok accessors.
 */
package com.evvavio.model.sql;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询条件: 字段 filed 与值, symbol 决定比较方式, ecs 为与前一条件的连接(AND/OR)
 */
@Data
@NoArgsConstructor
public class WhereCondition {

    /**
     * 与前一条件的连接: AND 或 OR
     */
    public String ecs;

    private String filed;

    private String symbol;

    private Object value;

    private Object value2;

    private Object[] values;

    /**
     * find_in_set 的分隔符
     */
    private String separator;

    private String valueType;

    /**
     * Reserved for subclasses; the public no-argument form leaves symbol null until it is set.
     */
    protected WhereCondition(String symbol) {
        this.symbol = symbol;
    }
}
