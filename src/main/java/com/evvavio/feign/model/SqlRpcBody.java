/*
 * Adds a JSON sqlBean payload to the inherited conditions for the SQL execution calls. Each
 * subclass fixes its insert, update, delete or select method name.
 */
package com.evvavio.feign.model;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.evvavio.feign.enums.RpcMethodName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SqlRpcBody extends RpcBody {

    private JSONObject sqlBean;

    /**
     * feign方法名
     */
    public SqlRpcBody(RpcMethodName methodName) {
        super(methodName);
    }
}
