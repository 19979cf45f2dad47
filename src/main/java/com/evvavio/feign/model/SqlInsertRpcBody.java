/*
 * Body for SQL calls preset to the excuteInsert method.
 */
package com.evvavio.feign.model;

import com.evvavio.feign.enums.RpcMethodName;

public class SqlInsertRpcBody extends SqlRpcBody {

    public SqlInsertRpcBody() {
        super(RpcMethodName.excuteInsert);
    }

}
