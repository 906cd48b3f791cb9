/*
 * Builds a JavaScript call to a Cocos event emitter and sends it through CocosReflection. The
 * constructor fixes the call prefix and put collects key/value parameters. send, send(String),
 * sendError and sendNullMessage each close the call differently. An UnsatisfiedLinkError during
 * sending is logged rather than thrown.
 */
package com.dradatro.topsdk.cocos;

import com.dradatro.topsdk.core.debug.TOPLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CocosMessage {

    private String methodName;
    private Map<String, Serializable> params = new HashMap<>();

    public CocosMessage(String methodName) {
        // Example: new CocosMessage("Pay") stores EmitPayEvent(' so the senders only append the
        // encoded argument and a closing ').
        this.methodName = "Emit" + methodName + "Event('";
    }

    /**
     * Returns this so puts can be chained; a repeated key replaces the earlier value.
     */
    public CocosMessage put(String key, Serializable value){
        params.put(key, value);
        return this;
    }
    /**
     * Send message to cocos
     */
    public void sendError(int code, String message) {
        put("code", code);
        put("message", message);
        send();
    }

    /**
     * Send message to cocos
     * @param message error message json string
     */
    public void sendError(String message) {
        send(message);
    }

    public void sendNullMessage() {
        // Removing the quote turns EmitPayEvent(' into EmitPayEvent( and then into
        // EmitPayEvent();, a call with no argument.
        TOPLog.v("sending to Cocos " + methodName.replaceAll("'", "") + ");");
        try {
            CocosReflection.sendMessage(methodName.replaceAll("'", "") + ");");
        } catch (UnsatisfiedLinkError e) {
            TOPLog.v("message not send, Cocos not initialized");
        }
    }

    public void send() {
        try {
            String message = new CocosParams(params).toString();
            TOPLog.v("sending to Cocos " + methodName + URIEncoder.encodeURIComponent(message) + "');");
            CocosReflection.sendMessage(methodName + URIEncoder.encodeURIComponent(message) + "');");
        } catch (UnsatisfiedLinkError e) {
            TOPLog.v("message not send, Cocos not initialized");
        }
    }

    public void send(String message) {
        try {
            TOPLog.v("sending to Cocos " + methodName + URIEncoder.encodeURIComponent(message) + "');");
            CocosReflection.sendMessage(methodName + URIEncoder.encodeURIComponent(message) + "');");
        } catch (UnsatisfiedLinkError e) {
            TOPLog.v("message not send, Cocos not initialized");
        }
    }
}
