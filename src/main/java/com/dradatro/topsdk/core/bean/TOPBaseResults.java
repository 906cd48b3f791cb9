/*
 * Public fields with no constructor logic, so code is 0 and msg null until something writes them;
 * 0 is not the success code 200.
 */
package com.dradatro.topsdk.core.bean;

import java.io.Serializable;

/**
 * Envelope of every server reply: {"code":200,"msg":"success","data":...}. Code 200 means success;
 * any other code is an error described by msg. Replies with a payload extend this class and add
 * their own data field.
 */
public class TOPBaseResults implements Serializable {

    public int code;

    public String msg;
}
