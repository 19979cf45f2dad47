/*
 * Body for SQL calls preset to the excuteSelect method.
 */
package com.evvavio.feign.model;

import com.evvavio.feign.enums.RpcMethodName;

public class SqlSelectRpcBody extends SqlRpcBody {

    public SqlSelectRpcBody() {
        super(RpcMethodName.excuteSelect);
    }

}
