/*
 * Outside-range condition with symbol notBetween; value and value2 are the two bounds, as in
 * BetweenCondition.
 */
package com.evvavio.model.sql;

public class NotBetweenCondition extends WhereCondition {

    public NotBetweenCondition() {
        super("notBetween");
    }

    public NotBetweenCondition(String key, Object value1, Object value2) {
        this();
        setFiled(key);
        setValue(value1);
        setValue2(value2);
    }
}
