/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): a mail error
 * with its type code, the codes EmailErrorCode maps.
 */
package com.android.emailcommon.mail;

public class MessagingException extends Exception {
    public MessagingException(int exceptionType) {
        super("type " + exceptionType);
    }

    public MessagingException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
