/*
 * Static entry points over TOPAgreementDao: each call fetches the DAO from the TOPSdkManager
 * singleton and runs the query on the calling thread, with nothing cached.
 */
package com.dradatro.topsdk.sdk.room;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.sdk.TOPSdkManager;

/**
 * Agreement state per user, kept in the local database. The DAO exists once TOPSdkManager's init
 * has run; before that, lookups fail with 7211 and inserts are skipped.
 */
public class TOPAgreementManager {

    /**
     * Answers on the calling thread with the user's entity, or with null when the user has none.
     */
    public static void getAgreementEntity(String userId, TOPCallback<TOPAgreementEntity> callback) {
        // Fetched on every call, so calls made after init find the DAO without any reset here.
        TOPAgreementDao dao = TOPSdkManager.getInstance().getAgreementDao();
        if (dao == null) {
            callback.onFailed(TOPErrorUtils.getTopError(7211));
            return;
        }
        // A missing row reaches onSuccess as null, so callers tell no row from failure by checking
        // for null; the read finishes before the callback runs.
        callback.onSuccess(dao.getAgreement(userId));
    }

    /**
     * Stores the user's agreement state, replacing any earlier one.
     *
     * @param agreementIds ids of the agreed agreements, joined by commas
     */
    public static void insertAgreement(String userId, boolean agreementChecked, String agreementIds) {
        TOPAgreementDao dao = TOPSdkManager.getInstance().getAgreementDao();
        if (dao == null) {
            // Before init the state is dropped, and the caller gets no sign of it.
            return;
        }
        dao.insertAgreement(new TOPAgreementEntity(userId, agreementChecked, agreementIds));
    }
}
