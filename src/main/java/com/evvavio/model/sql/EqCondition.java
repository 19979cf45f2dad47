/*
 * Equality condition; the two-argument constructor sets the eq symbol through the no-argument one,
 * then sets the field and the value.
 */
package com.evvavio.model.sql;

public class EqCondition extends WhereCondition {

    public EqCondition() {
        super("eq");
    }

    public EqCondition(String key, Object value) {
        this();
        setFiled(key);
        setValue(value);
    }
}
