/*
 * Non-null test that needs only a field; no value is set.
 */
package com.evvavio.model.sql;

public class IsNotNullCondition extends WhereCondition {

    public IsNotNullCondition() {
        super("isNotNull");
    }

    public IsNotNullCondition(String key) {
        this();
        setFiled(key);
    }
}
