/*
 * Both values are set only by the constructor and read through getters, so an error passed to
 * several callbacks cannot be changed by one of them.
 */
package com.dradatro.topsdk.core.bean;

import java.io.Serializable;

/**
 * An error handed to callbacks. The bridges send it to the engines as JSON, so its field names
 * are the keys the games read: {"code":7009,"message":"..."}.
 */
public class TOPError implements Serializable {

    private int code;

    private String message;

    public TOPError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
