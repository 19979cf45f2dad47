/*
 * Builds subclasses of an entity at runtime with ByteBuddy: getClass looks up or creates one class
 * per key, and generate defines only the fields the parent lacks.
 */
package com.evvavio.util.memory;

import com.evvavio.util.sql.EvvavioBeanMetaUtil;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 运行时生成实体的子类, 为聚合、别名等结果列提供字段
 */
@SuppressWarnings("unchecked")
public class MemoryClass {

    /**
     * One generated class per parent and field set, so repeated queries reuse it.
     */
    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<>();

    /**
     * A subclass of parent with a public field for each name that parent lacks. A name written
     * "expr AS alias" gives the field alias.
     */
    public static <T> Class<T> getClass(Class<T> parent, Map<String, Class<?>> fields) {
        // The key sorts the field map through TreeMap, so the same fields given in any order share
        // one class; computeIfAbsent runs generate at most once per key.
        return (Class<T>) CLASSES.computeIfAbsent(parent.getName() + new TreeMap<>(fields), key -> generate(parent, fields));
    }

    private static <T> Class<T> generate(Class<T> parent, Map<String, Class<?>> fields) {
        DynamicType.Builder<T> builder = new ByteBuddy().subclass(parent);
        for (Map.Entry<String, Class<?>> entry : fields.entrySet()) {
            String name = entry.getKey();
            // Searches case-insensitively for the last " AS ", so "count(id) as cnt" gives the
            // field cnt.
            int as = name.toUpperCase().lastIndexOf(" AS ");
            if (as != -1) {
                name = name.substring(as + 4).trim();
            }
            // Names the parent hierarchy already declares, such as stars on Note, are not defined
            // again.
            if (null == EvvavioBeanMetaUtil.getBeanColumn(parent, name)) {
                builder = builder.defineField(name, entry.getValue(), Visibility.PUBLIC);
            }
        }
        // WRAPPER loads each generated class in a new child loader of the parent's loader.
        return (Class<T>) builder.make().load(parent.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER).getLoaded();
    }
}
