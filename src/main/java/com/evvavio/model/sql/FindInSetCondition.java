/*
 * Set-membership condition with symbol findInSet; separator is set only by the three-argument
 * form.
 */
package com.evvavio.model.sql;

/**
 * value 是 filed 中以 separator (默认 ",") 分隔的一项
 */
public class FindInSetCondition extends WhereCondition {

    public FindInSetCondition() {
        super("findInSet");
    }

    public FindInSetCondition(String field, String value) {
        this();
        setFiled(field);
        setValue(value);
    }

    public FindInSetCondition(String field, String value, String separator) {
        // Reuses the two-argument constructor and then adds the separator; passing null leaves it
        // unset.
        this(field, value);
        setSeparator(separator);
    }
}
