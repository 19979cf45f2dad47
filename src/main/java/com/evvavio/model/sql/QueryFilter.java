/*
 * Bundle handed whole to IQueryWrapper.addQueryFilter; several of its arrays share names with
 * builder methods such as filters, lazys, ignores and fixeds.
 */
package com.evvavio.model.sql;

import lombok.Data;

import java.util.Map;

/**
 * 高级(对象)查询设置
 */
@Data
public class QueryFilter {

    private String[] filters;

    private String[] lazys;

    private String[] sortby;

    private String[] ignores;

    private String[] fixeds;

    private Map<String, String> aliasMap;
}
