/*
 * Carries the same query fields as the list body but is constructed with the single-result method
 * name.
 */
package com.evvavio.feign.model;

import com.evvavio.feign.enums.RpcMethodName;

/**
 * 通用查询(单个), 方法名为 getOne
 */
public class OneRpcBody extends QueryRpcBody {

    public OneRpcBody() {
        super(RpcMethodName.getOne);
    }
}
