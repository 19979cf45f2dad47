/*
 * getDeclaredField sees private fields but only those of one class, so the loop climbs the
 * superclasses and returns the nearest match; a null class or no match gives null.
 */
package com.evvavio.util.sql;

import java.lang.reflect.Field;

public class EvvavioBeanMetaUtil {

    /**
     * 实体(含父类)中该名称的字段, 没有时为 null
     */
    public static Field getBeanColumn(Class<?> beanClass, String field) {
        for (Class<?> c = beanClass; null != c; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(field);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
