/*
 * Query body preset to target the queryTotal method, inheriting every query field.
 */
package com.evvavio.feign.model;

import com.evvavio.feign.enums.RpcMethodName;

public class QueryTotalRpcBody extends QueryRpcBody {

    public QueryTotalRpcBody() {
        super(RpcMethodName.queryTotal);
    }

}
