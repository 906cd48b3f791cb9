/*
 * Parsed from the bind-related replies; callers check the inherited code, and data stays null when
 * a reply carries no list.
 */
package com.dradatro.topsdk.api.bean;

import com.dradatro.topsdk.core.bean.TOPBaseResults;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the bind, unbind and bound-list calls: the platform types now bound to the user.
 */
public class TOPBindStatusData extends TOPBaseResults implements Serializable {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
