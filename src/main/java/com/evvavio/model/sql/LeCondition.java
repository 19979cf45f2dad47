/*
 * Less-or-equal condition with symbol le; the keyed constructor fills the field and the value
 * after setting the symbol.
 */
package com.evvavio.model.sql;

public class LeCondition extends WhereCondition {

    public LeCondition() {
        super("le");
    }

    public LeCondition(String key, Object value) {
        this();
        setFiled(key);
        setValue(value);
    }
}
