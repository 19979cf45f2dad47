/*
 * Greater-or-equal condition with symbol ge; an instance built without arguments can be filled
 * through setters instead.
 */
package com.evvavio.model.sql;

public class GeCondition extends WhereCondition {

    public GeCondition() {
        super("ge");
    }

    public GeCondition(String key, Object value) {
        this();
        setFiled(key);
        setValue(value);
    }
}
