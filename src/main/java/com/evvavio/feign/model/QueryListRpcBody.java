/*
 * A QueryRpcBody whose constructor sets the method name to queryList.
 */
package com.evvavio.feign.model;

import com.evvavio.feign.enums.RpcMethodName;

/**
 * @Description 和querybody公用，主要为了标注方法名为queryList
 */

public class QueryListRpcBody extends QueryRpcBody {

    public QueryListRpcBody() {
        super(RpcMethodName.queryList);
    }
}
