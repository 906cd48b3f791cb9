/*
 * Drives the SDK end to end in Robolectric tests: startBackend runs StubBackendServer on a free
 * port and points AndroidNetworking at it, initSdk runs the real init, and launchNext builds
 * whichever activity a screen started. Network answers come from other threads and are posted to
 * Robolectric's paused main looper, so tests wait with waitFor or Result.await, which idle that
 * looper between checks. A test calls startBackend or pointAtClosedPort before initSdk and the
 * login helpers.
 */
package com.dradatro.topsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.config.TOPStaticChannelConfig;
import com.dradatro.topsdk.core.listener.TOPCallback;
import com.dradatro.topsdk.sdk.TOPSdkManager;
import com.example.backend.LocalHosts;
import com.example.backend.StubBackendServer;
import com.zorro.networking.AndroidNetworking;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Test helpers: the backend stand-in, the SDK's hosts pointed at it, init, and the system's part of
 * starting activities and delivering posted results under Robolectric.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /**
     * Starts the backend stand-in and points the SDK's networking at it. Its user ids start again,
     * so the agreements kept on the device (a singleton database) are emptied too.
     */
    public static StubBackendServer startBackend() throws Exception {
        // The table name is written out because TOPAgreementDatabase.TABLE is package-private; the
        // two must match.
        com.dradatro.topsdk.sdk.room.TOPAgreementDatabase.getInstance(app()).getWritableDatabase()
                .delete("top_agreement", null, null);
        // Port 0 lets the system pick a free port, read back with getPort.
        StubBackendServer server = StubBackendServer.start(0);
        AndroidNetworking.initialize(app(), LocalHosts.client(server.getPort()));
        return server;
    }

    /** Points the SDK's networking at a local port where nothing listens, as when the backend is unreachable. */
    public static void pointAtClosedPort() throws Exception {
        // Binding port 0 gives a free port; once it is closed nothing listens there, so requests
        // fail to connect.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        free.close();
        AndroidNetworking.initialize(app(), LocalHosts.client(free.getLocalPort()));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Initialises the SDK through TOPSdkManager and waits for the answer. */
    public static void initSdk() throws Exception {
        Result<Boolean> result = new Result<>();
        TOPSdkManager.getInstance().init(app(), result);
        result.await();
        // The null check keeps a failed init, which leaves value null, from throwing on unboxing,
        // so the message with the error is shown.
        assertTrue("init failed: " + result.error, result.value != null && result.value);
    }

    /** Idles the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds; between checks it sleeps 10 ms so threads off the main looper
        // can answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity the given one started last, as the system would, or null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity is built
        // once; activities started through the application context are recorded on the
        // application's shadow instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and idle then runs what those
        // posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Sets channel settings (key, value, ...) over the asset's values through
     * TOPStaticChannelConfig.init; with no arguments it restores the asset's settings.
     */
    public static void channelConfig(Object... keyValues) throws Exception {
        java.io.InputStream in = app().getAssets().open("top_sdk_config.json");
        // The \A delimiter makes the whole stream one token, so next() returns the full file.
        JSONObject json = new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        // Arguments are pairs: an even index is a String key and the next one its value, so
        // channelConfig("k", 1) sets k to 1; an odd count throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        TOPStaticChannelConfig.init(json);
    }

    /** Logs in as the device's guest through TOPApiManager.authorizationLogin; returns the user. */
    public static com.dradatro.topsdk.api.bean.TOPUserInfo guestLogin(Activity host) throws Exception {
        Result<com.dradatro.topsdk.api.bean.TOPUserInfo> login = new Result<>();
        com.dradatro.topsdk.api.TOPApiManager.getInstance().registerLoginCallback(login);
        com.dradatro.topsdk.api.TOPApiManager.getInstance().authorizationLogin(host, com.dradatro.topsdk.core.enums.PlatformTypeEnum.GUEST);
        launchNext(host);
        assertTrue("guest login failed: " + login.await().error, login.value != null);
        return login.value;
    }

    /**
     * A player's guest login after the game called login: login screen, guest button, agreement (agreed
     * if shown), welcome banner until it closes.
     */
    public static void guestLoginOnScreens(Activity game) throws Exception {
        final Activity login = launchNext(game);
        login.findViewById(com.dradatro.topsdk.core.R.id.btn_login).performClick();
        launchNext(login);
        // Guest login waits on the network, so the login screen starts its next activity only
        // after the answer arrives.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity next = launchNext(login);
        if (next instanceof com.dradatro.topsdk.sdk.ui.TOPAgreementActivity) {
            next.findViewById(com.dradatro.topsdk.core.R.id.btn_agree).performClick();
            next = launchNext(next);
        }
        // idleFor moves the simulated clock, so delayed posts such as the banner closing run; the
        // loop stops once the banner is finishing or after 10 simulated seconds.
        for (int i = 0; i < 10 && !next.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
    }

    /** A callback that keeps what it was answered. */
    public static class Result<T> implements TOPCallback<T> {
        /**
         * value and error keep the latest answer and calls counts both kinds, so done is true
         * after the first answer, even onSuccess(null).
         */
        public T value;
        public TOPError error;
        public int calls;

        @Override
        public void onSuccess(T t) {
            value = t;
            calls++;
        }

        @Override
        public void onFailed(TOPError e) {
            error = e;
            calls++;
        }

        public boolean done() {
            return calls > 0;
        }

        /**
         * Returns this, so a test can write result.await().value.
         */
        public Result<T> await() throws Exception {
            waitFor(this::done);
            return this;
        }
    }
}
