/*
 * Pattern match with symbol like; unlike the comparison conditions, its value is typed as String.
 */
package com.evvavio.model.sql;

public class LikeCondition extends WhereCondition {

    public LikeCondition() {
        super("like");
    }

    public LikeCondition(String key, String value) {
        this();
        setFiled(key);
        setValue(value);
    }
}
