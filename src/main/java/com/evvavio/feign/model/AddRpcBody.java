/*
 * Request body for add calls, holding one record in json or several in jsonArray, together with
 * cascades and the method name kept by RpcBody. Lombok generates accessors and a no-argument
 * constructor, and equality also compares the RpcBody fields.
 */
package com.evvavio.feign.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.evvavio.feign.enums.RpcMethodName;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * With NON_NULL, Jackson leaves fields that are null out of the serialized JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)//序列化这排除不在字段
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class AddRpcBody extends RpcBody {

    /**
     * 新增数据
     */
    private JSONObject json;

    /**
     * 新增数据组
     */
    private JSONArray jsonArray;

    /**
     * 级联条件
     */
    private String[] cascades;

    /**
     * Lets callers choose the method name, such as add or excuteInsert.
     */
    public AddRpcBody(RpcMethodName methodName){
        super(methodName);
    }
}
