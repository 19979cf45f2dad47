/*
 * Update request carrying the target id and the new values; the constructor fixes the method name,
 * and equality also compares the inherited RpcBody fields.
 */
package com.evvavio.feign.model;

import com.alibaba.fastjson.JSONObject;
import com.evvavio.feign.enums.RpcMethodName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 按 id 或 where 条件更新, json 为新值
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UpdateRpcBody extends RpcBody {

    /**
     * 更新数据的id
     */
    private String id;

    /**
     * 新值
     */
    private JSONObject json;

    public UpdateRpcBody() {
        super(RpcMethodName.update);
    }
}
