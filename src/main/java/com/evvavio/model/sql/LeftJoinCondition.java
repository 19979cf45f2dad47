/*
 * Join settings given positionally to the all-args constructor in the order table, column,
 * joinColumn, or set one by one through setters.
 */
package com.evvavio.model.sql;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * left join table on 本表.column = table.joinColumn
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LeftJoinCondition {

    private String table;

    private String column;

    private String joinColumn;
}
