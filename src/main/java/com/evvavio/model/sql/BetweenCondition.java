/*
 * Range condition with symbol between: value holds the first bound and value2 the second, both set
 * by the three-argument constructor.
 */
package com.evvavio.model.sql;

public class BetweenCondition extends WhereCondition {

    public BetweenCondition() {
        super("between");
    }

    public BetweenCondition(String key, Object value1, Object value2) {
        this();
        setFiled(key);
        setValue(value1);
        setValue2(value2);
    }
}
