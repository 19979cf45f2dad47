/*
 * Strictly-greater condition with symbol gt; value can be any object and is compared against the
 * field named by filed.
 */
package com.evvavio.model.sql;

public class GtCondition extends WhereCondition {

    public GtCondition() {
        super("gt");
    }

    public GtCondition(String key, Object value) {
        this();
        setFiled(key);
        setValue(value);
    }
}
