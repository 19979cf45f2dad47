/*
 * Inequality condition with symbol ne; its constructor accepts any value type.
 */
package com.evvavio.model.sql;

public class NeCondition extends WhereCondition {

    public NeCondition() {
        super("ne");
    }

    public NeCondition(String key, Object value) {
        this();
        setFiled(key);
        setValue(value);
    }
}
