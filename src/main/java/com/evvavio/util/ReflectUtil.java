/*
 * Reflection helpers that read a class annotation and collect the non-null instance field values
 * of a bean, across its class hierarchy, into an ordered map.
 */
package com.evvavio.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReflectUtil {

    public static Annotation getClassAnnotation(Class<?> clazz, Class<? extends Annotation> annotationClass) {
        return clazz.getAnnotation(annotationClass);
    }

    /**
     * 对象(含父类)中非空字段的值
     */
    public static Map<String, Object> getBeanKeyValue(Object bean) {
        Map<String, Object> kv = new LinkedHashMap<>();
        // Walks from the runtime class up to, but not including, Object, so subclass fields enter
        // the map first.
        for (Class<?> c = bean.getClass(); null != c && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields are skipped, and so is any name a subclass has already recorded
                // with a non-null value.
                if (Modifier.isStatic(field.getModifiers()) || kv.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    // Null values are left out: a Note with title "a" and stars 3 gives {title=a,
                    // stars=3}.
                    if (null != value) {
                        kv.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return kv;
    }
}
