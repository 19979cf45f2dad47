package com.evvavio.feign.enums;

/**
 * @Description 微服务间调用支持的方法名
 */
public enum  RpcMethodName {
    /**
     * 通用新增（单/多）
     */
    add,
    /**
     * 通用删除（单个）
     */
    delete,
    /**
     * 通用删除（多个）
     */
    deleteBy,
    /**
     * 通用更新
     */
    update,
    /**
     * 查询数目
     */
    getTotal,
    /**
     * 查询行（多/单）
     */
    getList,
    /**
     * 查询单个
     */
    getOne,

    /**
     * 强制数据库查询数目
     */
    queryTotal,
    /**
     * 强制数据库查询列表
     */
    queryList,
    /**
     * 强制数据库更新
     */
    excuteUpdate,
    /**
     * 强制数据库删除
     */
    excuteDelete,
    /**
     * 强制数据库新增
     */
    excuteInsert,
    /**
     * 强制数据库查询
     */
    excuteSelect

}
