/*
 * Base class of every answer type; both fields are private with getters only, so subclasses and
 * callers read them through getResult and getMessage.
 */
package com.yf.smart.weloopx.core.model.net.result;

import java.io.Serializable;

/**
 * The envelope of every server answer: the result code (0 or -1 is success) and its message.
 * Subclasses add the answer's data fields, which sit beside these two in the JSON.
 */
public class ServerResult implements Serializable {
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
