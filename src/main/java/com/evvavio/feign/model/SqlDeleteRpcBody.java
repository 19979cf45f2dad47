/*
 * Body for SQL calls preset to the excuteDelete method.
 */
package com.evvavio.feign.model;

import com.evvavio.feign.enums.RpcMethodName;

public class SqlDeleteRpcBody extends SqlRpcBody {

    public SqlDeleteRpcBody() {
        super(RpcMethodName.excuteDelete);
    }

}
