/*
 * Batches JSON entries for one endpoint. add appends to an array and starts a daemon timer if none
 * is running. Each tick takes the whole array, puts an empty one in its place and posts the batch
 * together with the trace, channel, app and user ids. add, destroyTimer and the swap all lock on
 * the instance, so entries added during a send go into the next batch. While TOPInitManager
 * reports that init has not succeeded, entries simply pile up.
 */
package com.dradatro.topsdk.core.util;

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPBaseResults;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.ParsedRequestListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entries queued for the backend. A timer uploads the queue every UPLOAD_PERIOD ms, in one request
 * under the given key, once init has succeeded. destroyTimer stops it.
 */
class TOPUploadQueue {

    private static final long UPLOAD_PERIOD = 10000;

    private final String url;
    private final String key;
    /**
     * The field is not final because upload replaces it; it is only read or written under the
     * instance lock.
     */
    private JSONArray queue = new JSONArray();
    private Timer timer;

    TOPUploadQueue(String url, String key) {
        this.url = url;
        this.key = key;
    }

    /**
     * Queues the entry and starts the upload timer if it is not running.
     */
    synchronized void add(JSONObject entry) {
        queue.put(entry);
        // After destroyTimer, the next add starts a fresh timer, so uploads pick up again.
        if (timer == null) {
            timer = new Timer("TOPUpload " + key, true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    upload();
                }
            }, UPLOAD_PERIOD, UPLOAD_PERIOD);
        }
    }

    synchronized void destroyTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sends the queued entries in one request. Entries wait while init has not succeeded.
     */
    private void upload() {
        // Init is checked before the swap, so nothing is taken off the queue while init is still
        // pending.
        if (!TOPInitManager.getInstance().isInitSuccess()) {
            return;
        }
        JSONArray entries;
        synchronized (this) {
            if (queue.length() == 0) {
                return;
            }
            // Handing the old array to the request and starting a new one keeps the lock short;
            // building the body and the network call run outside it.
            entries = queue;
            queue = new JSONArray();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("traceId", Constants.traceId);
            json.put("channelType", Constants.channelId);
            json.put("appId", Constants.appId);
            // This uid is read at upload time, so it can differ from the uid that analytic events
            // were stamped with when they were queued.
            json.put("uid", Constants.uid);
            json.put(key, entries);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The size is saved now so the later response callback can log how many entries the batch
        // held.
        final int count = entries.length();
        AndroidNetworking.post(url)
                .addJSONObjectBody(json)
                .build().getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
            @Override
            public void onResponse(TOPBaseResults response) {
                TOPLog.d("upload " + count + " " + key + ": " + response.code);
            }

            @Override
            public void onError(ANError error) {
                TOPLog.d("upload " + key + " failed " + error.getMessage());
            }
        });
    }
}
