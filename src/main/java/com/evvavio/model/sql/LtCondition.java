/*
 * Less-than condition with symbol lt; the value may be any object.
 */
package com.evvavio.model.sql;

public class LtCondition extends WhereCondition {

    public LtCondition() {
        super("lt");
    }

    public LtCondition(String key, Object value) {
        this();
        setFiled(key);
        setValue(value);
    }
}
