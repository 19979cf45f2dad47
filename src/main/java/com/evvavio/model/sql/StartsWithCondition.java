/*
 * Prefix match with symbol startsWith; the String value is set after the symbol.
 */
package com.evvavio.model.sql;

public class StartsWithCondition extends WhereCondition {

    public StartsWithCondition() {
        super("startsWith");
    }

    public StartsWithCondition(String key, String value) {
        this();
        setFiled(key);
        setValue(value);
    }
}
