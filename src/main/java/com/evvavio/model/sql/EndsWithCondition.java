/*
 * Suffix match: the constructor sets the endsWith symbol first, then the field and the String
 * value.
 */
package com.evvavio.model.sql;

public class EndsWithCondition extends WhereCondition {

    public EndsWithCondition() {
        super("endsWith");
    }

    public EndsWithCondition(String key, String value) {
        this();
        setFiled(key);
        setValue(value);
    }
}
