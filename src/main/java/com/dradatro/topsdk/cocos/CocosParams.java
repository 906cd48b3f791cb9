/*
 * Keeps the caller's map as given, without a copy, and turns it into JSON only when toString runs,
 * so changes made to the map before that call show up in the text.
 */
package com.dradatro.topsdk.cocos;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * The params of a Cocos message as one JSON object, e.g. {"code":7001,"message":"..."}.
 */
public class CocosParams {

    private final Map<String, Serializable> params;

    public CocosParams(Map<String, Serializable> params) {
        this.params = params;
    }

    /**
     * @return the params as a JSON object string, "{}" when there are none
     */
    @Override
    public String toString() {
        // A new Gson is built on each call, and nothing is cached between calls.
        return new Gson().toJson(params);
    }
}
