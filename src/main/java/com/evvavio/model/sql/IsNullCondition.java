/*
 * Null test on a field; value, value2 and values all stay null.
 */
package com.evvavio.model.sql;

public class IsNullCondition extends WhereCondition {

    public IsNullCondition() {
        super("isNull");
    }

    public IsNullCondition(String key) {
        this();
        setFiled(key);
    }
}
