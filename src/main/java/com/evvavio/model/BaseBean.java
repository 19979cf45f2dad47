/*
 * Root of every entity. It holds id plus two request flags that @JSONField(serialize = false)
 * keeps out of JSON output, and it reads any field by name through EvvavioBeanMetaUtil.
 */
package com.evvavio.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.evvavio.util.sql.EvvavioBeanMetaUtil;
import lombok.Data;

import java.lang.reflect.Field;

/**
 * 所有实体的基类
 */
@Data
public class BaseBean {

    /**
     * 主键ID
     */
    private String id;

    /**
     * 级联条件，不属于数据字段
     */
    @JSONField(serialize = false)
    private String[] cascades;

    /**
     * 是否删除子数据/孤儿数据，不属于数据字段
     */
    @JSONField(serialize = false)
    private Boolean delChildren;

    /**
     * The value of the named field, looked up through the class and its superclasses, so the
     * fields of a generated subclass count too. An unknown name gives null.
     */
    public Object getFieldValue(String name) {
        Field field = EvvavioBeanMetaUtil.getBeanColumn(getClass(), name);
        if (null == field) {
            return null;
        }
        try {
            // Most entity fields are private, so access is opened before the field is read.
            field.setAccessible(true);
            return field.get(this);
        } catch (IllegalAccessException e) {
            // The checked exception is rethrown unchecked so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
