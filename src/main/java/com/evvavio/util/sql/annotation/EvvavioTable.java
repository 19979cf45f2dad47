/*
 * Runtime retention keeps the table name readable through reflection, for example with
 * ReflectUtil.getClassAnnotation; Note names example_note.
 */
package com.evvavio.util.sql.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体对应的表, 名称为 module_rest: 第一个下划线前为模块
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EvvavioTable {

    String name();
}
