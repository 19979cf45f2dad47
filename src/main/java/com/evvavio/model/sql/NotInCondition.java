/*
 * Exclusion condition with symbol notIn; the varargs values are stored in values.
 */
package com.evvavio.model.sql;

public class NotInCondition extends WhereCondition {

    public NotInCondition() {
        super("notIn");
    }

    public NotInCondition(String key, Object... values) {
        this();
        setFiled(key);
        setValues(values);
    }
}
