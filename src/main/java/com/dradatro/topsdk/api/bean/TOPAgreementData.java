/*
 * Holds one agreement entry as parsed from the channel agreement reply; id, name and url have
 * getters only, so after parsing the single value that changes is selected, which starts false.
 */
package com.dradatro.topsdk.api.bean;

import java.io.Serializable;

/**
 * One channel agreement: its id, the name shown in the lists and the page the web view opens.
 * selected is the local check state of the agreement screen; the server does not send it.
 */
public class TOPAgreementData implements Serializable {

    private String id;
    private String name;
    private String url;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
