/*
 * Captures a throwable's printed stack trace, causes included, by writing it into an in-memory
 * StringWriter and returning the text.
 */
package com.evvavio.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionMessage {

    /**
     * 异常堆栈转文本
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
