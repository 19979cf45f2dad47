/*
 * Unchecked error that keeps a numeric code and a result payload beside the message; the
 * one-argument form leaves both null.
 */
package com.evvavio.exception;

import lombok.Getter;

/**
 * 业务异常, code 与 result 来自网关返回体
 */
@Getter
public class AppErrorException extends RuntimeException {

    private final Integer code;

    /**
     * Marked transient so that serializing the exception never needs the payload to be
     * Serializable.
     */
    private final transient Object result;

    public AppErrorException(String message) {
        this(null, message, null);
    }

    public AppErrorException(Integer code, String message, Object result) {
        super(message);
        this.code = code;
        this.result = result;
    }
}
