/*
 * Set once through the constructor and exposed by no accessor, so its two values leave the object
 * only through field-level serialization.
 */
package com.dradatro.topsdk.api.bean;

import java.io.Serializable;

/**
 * Result of a bind or unbind: the platform type and its new state (1 bound, 0 unbound). Gson
 * writes it as is to Unity and Cocos.
 */
public class TOPBindData implements Serializable {

    private String bindType;
    private int status;

    public TOPBindData(String bindType, int status) {
        this.bindType = bindType;
        this.status = status;
    }
}
