/*
 * A checked exception that carries only a message, to be reported as a handled error.
 */
package com.yf.smart.weloopx.core.model.exception;

/**
 * A fault the app reports to the crash reporter without crashing (e.g. a login answer without
 * data); only its message matters.
 */
public class BuglyException extends Exception {
    public BuglyException(String message) {
        super(message);
    }
}
