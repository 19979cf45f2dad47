/*
 * Body for SQL calls preset to the excuteUpdate method.
 */
package com.evvavio.feign.model;

import com.evvavio.feign.enums.RpcMethodName;

public class SqlUpdateRpcBody extends SqlRpcBody {

    public SqlUpdateRpcBody() {
        super(RpcMethodName.excuteUpdate);
    }

}
