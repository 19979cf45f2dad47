/*
 * Membership condition: the varargs values go into values, and value stays unset.
 */
package com.evvavio.model.sql;

public class InCondition extends WhereCondition {

    public InCondition() {
        super("in");
    }

    public InCondition(String key, Object... values) {
        this();
        setFiled(key);
        setValues(values);
    }
}
