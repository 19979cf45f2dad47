/*
 * Lets a fastjson TypeReference describe a type that is known only as a Class at runtime, by
 * writing that type into the reference after construction.
 */
package com.evvavio.util;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * 以 Class 构造的 TypeReference: type, 或 container&lt;type&gt;.
 * fastjson 读取 TypeReference 的 type 字段, 因此该字段必须是真实类型.
 */
public class BeanReference<T> extends TypeReference<T> {

    public BeanReference(Class<?> type) {
        setType(type);
    }

    public BeanReference(Class<?> type, Class<?> container) {
        // Builds container<type> with no owner type; for example, (Note.class, List.class)
        // describes List<Note>.
        setType(new ParameterizedTypeImpl(new Type[]{type}, null, container));
    }

    private void setType(Type type) {
        try {
            Field field = TypeReference.class.getDeclaredField("type");
            // setAccessible lets reflection write the field whatever its declared access is; any
            // failure becomes an IllegalStateException.
            field.setAccessible(true);
            field.set(this, type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
