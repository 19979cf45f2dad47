/*
 * Query body whose method name is fixed at construction; the query fields come from QueryRpcBody.
 */
package com.evvavio.feign.model;

import com.evvavio.feign.enums.RpcMethodName;

/**
 * 通用查询(列表), 方法名为 getList
 */
public class ListRpcBody extends QueryRpcBody {

    public ListRpcBody() {
        super(RpcMethodName.getList);
    }
}
