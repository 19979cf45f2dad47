/*
 * Count body whose method name is chosen by the caller instead of being fixed by the constructor.
 */
package com.evvavio.feign.model;

import com.evvavio.feign.enums.RpcMethodName;

/**
 * 通用查询数目
 */
public class TotalRpcBody extends QueryRpcBody {

    public TotalRpcBody(RpcMethodName methodName) {
        super(methodName);
    }
}
