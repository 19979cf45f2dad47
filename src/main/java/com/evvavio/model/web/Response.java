/*
 * Gateway reply carrying a code, a message and a result of type T.
 */
package com.evvavio.model.web;

import lombok.Data;

/**
 * 网关返回体: code -1 表示失败
 */
@Data
public class Response<T> {

    private Integer code;

    private String message;

    private T result;
}
