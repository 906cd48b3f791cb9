/*
 * Keeps a daemon Timer that posts a JSON heartbeat carrying the trace, channel, app and user ids,
 * with the token as Authorization. start and destroyTimer both lock the class while changing the
 * one static timer, so a restart cancels the old timer before it creates a new one, and at most
 * one runs. Each tick reads Constants again and sends nothing while Constants.logged is false.
 * Responses and errors are only logged.
 */
package com.dradatro.topsdk.core.util;

import com.dradatro.topsdk.core.bean.TOPBaseResults;
import com.dradatro.topsdk.core.common.Constants;
import com.dradatro.topsdk.core.debug.TOPLog;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.ParsedRequestListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the backend every PERIOD ms that the logged-in user is still playing. start is called at
 * login (a new login restarts it); logout and onDestroy call destroyTimer.
 */
public class TOPHeartbeatEventUtils {

    private static final String HEARTBEAT_URL = "https://api.example/auth/v2/heartbeat";
    private static final long FIRST_DELAY = 1000;
    private static final long PERIOD = 30000;

    private static Timer timer;

    public static synchronized void start() {
        // Cancelling first keeps repeated logins from stacking up several timers.
        destroyTimer();
        // The timer runs on a daemon thread, so it never keeps the process alive.
        timer = new Timer("TOPHeartbeat", true);
        // The first beat comes about 1 s after start and then one follows every 30 s, for example
        // at 1 s, 31 s and 61 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                beat();
            }
        }, FIRST_DELAY, PERIOD);
    }

    public static synchronized void destroyTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Skipped while nobody is logged in.
     */
    private static void beat() {
        // The timer goes on ticking after logout unless destroyTimer is called; this check stops
        // those ticks from posting.
        if (!Constants.logged) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("traceId", Constants.traceId);
            json.put("channelType", Constants.channelId);
            json.put("appId", Constants.appId);
            json.put("uid", Constants.uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(HEARTBEAT_URL)
                .addHeaders("Authorization", Constants.token)
                .addJSONObjectBody(json)
                .build().getAsObject(TOPBaseResults.class, new ParsedRequestListener<TOPBaseResults>() {
            @Override
            public void onResponse(TOPBaseResults response) {
                TOPLog.d("heartbeat " + response.code);
            }

            @Override
            public void onError(ANError error) {
                TOPLog.d("heartbeat failed " + error.getMessage());
            }
        });
    }
}
