/*
 * Read side of a select: rows come back as JSON objects, as typed beans, or as the values of one
 * named field.
 */
package com.evvavio.interfaces;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 查询结果, 每次读取都重新查询
 */
public interface ISqlResultSet {

    List<JSONObject> listJson();

    <V> List<V> list(Class<V> type);

    JSONObject json();

    <V> V one(Class<V> type);

    <V> V oneValue(String field, Class<V> type);

    <V> List<V> listValue(String field, Class<V> type);
}
