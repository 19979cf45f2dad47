/*
 * Negated pattern match with symbol notLike; the value must be a String.
 */
package com.evvavio.model.sql;

public class NotLikeCondition extends WhereCondition {

    public NotLikeCondition() {
        super("notLike");
    }

    public NotLikeCondition(String key, String value) {
        this();
        setFiled(key);
        setValue(value);
    }
}
