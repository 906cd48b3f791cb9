/*
 * Parsed from the agreement reply; getChannelAgreement checks the inherited code and passes this
 * whole object, list included, to its caller.
 */
package com.dradatro.topsdk.api.bean;

import com.dradatro.topsdk.core.bean.TOPBaseResults;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the channel agreement call: the agreements of this app and channel.
 */
public class TOPChannelAgreementData extends TOPBaseResults implements Serializable {

    private List<TOPAgreementData> data;

    public List<TOPAgreementData> getData() {
        return data;
    }
}
