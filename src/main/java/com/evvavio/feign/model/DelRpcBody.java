/*
 * Request body for delete calls. It can pick the rows to delete by id, by matching json fields, or
 * by one or several WhereCondition objects, and it can carry a flag for child or orphan rows and
 * cascades. Lombok generates accessors, and equality includes the RpcBody fields.
 */
package com.evvavio.feign.model;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.evvavio.feign.enums.RpcMethodName;
import com.evvavio.model.sql.WhereCondition;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Null fields are not written to JSON, so only the criteria that are set reach the remote service.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_NULL)//序列化这排除不在字段
public class DelRpcBody extends RpcBody{
    /**
     * 删除数据的id
     */
    private String id;

    /**
     * 要删除的数据条件
     */
    private JSONObject json;

    /**
     * where条件
     */
    private WhereCondition whereCondition;

    /**
     * where条件(多个条件组合)
     */
    private List<WhereCondition> whereConditionList;


    /**
     * 是否删除子数据/孤儿数据
     */
    private Boolean delChildren;

    /**
     * 级联条件
     */
    private String[] cascades;

    /**
     * Lets callers choose the method name, such as delete, deleteBy or excuteDelete.
     */
    public DelRpcBody(RpcMethodName methodName){
        super(methodName);
    }

}
