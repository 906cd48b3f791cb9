/*
 * Runs one scripted session from start to end: init, guest login, user info, a purchase that ends
 * unpaid, and logout, with each step waiting for its message to Unity before the next call. Within
 * a step, the plugin call starts the work, next or awaitStarted builds the screen the SDK asked
 * for, a click plays the player, and awaitMessage polls UnityPlayer's recorded messages while it
 * idles the main looper. The server, the networking client pointed at it and the store catalogue
 * are set up before the activity and init.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.unity.TOPUnityPlugin;
import com.example.backend.LocalHosts;
import com.example.backend.StubBackendServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zorro.networking.AndroidNetworking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The example host (README: mvn -B test -Dtest=UnityExampleHost): does the engine's part under
 * Robolectric. It starts the backend stand-in and the Unity activity stand-in, calls TOPUnityPlugin
 * as a Unity game would, plays the system's and the player's part on the SDK's screens, and prints
 * each message the SDK sends back to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleHost {

    @Test
    public void run() throws Exception {
        // Port 0 lets the server take any free port; the networking client is then pointed at the
        // port it got.
        StubBackendServer server = StubBackendServer.start(0);
        AndroidNetworking.initialize(RuntimeEnvironment.getApplication(), LocalHosts.client(server.getPort()));
        // 12990000 micros is 12.99 USD for the product id the pay call uses below; without this
        // entry a product query would find nothing.
        PlayStoreStandIn.addProduct("shark_island_12.99", "Shark island", 12990000L, "USD");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        TOPUnityPlugin.init("top-demo-10001");
        awaitMessage("InitSuccess");

        TOPUnityPlugin.login();
        next().findViewById(R.id.btn_login).performClick();   // the player picks "guest"
        next();                                               // the invisible sign-in screen
        // Unlike next, awaitStarted first waits, up to 500 rounds of 10 ms, for this screen to be
        // started.
        awaitStarted().findViewById(R.id.btn_agree).performClick();
        next();                                               // the welcome banner
        awaitMessage("LoginSuccess");

        TOPUnityPlugin.getUserInfo();
        awaitMessage("UserInfoSuccess");

        TOPUnityPlugin.pay("{\"productId\":\"shark_island_12.99\",\"productName\":\"Shark island\"}", "");
        awaitMessage("PayFailed");                            // the store stand-in ends it unpaid

        TOPUnityPlugin.logout();
        idle();
        // getLatestDialog returns the dialog shown most recently, so it has to be read right after
        // the idle that lets logout show the hint.
        Dialog hint = ShadowDialog.getLatestDialog();         // the guest logout hint: "log out"
        hint.findViewById(com.dradatro.topsdk.core.R.id.top_hint_negative).performClick();
        awaitMessage("LogoutSuccess");
        server.stop();
    }

    /** Runs what is due on the main thread, letting the clock move on (the welcome banner's timers). */
    private static void idle() {
        // Each call moves the paused main looper's clock on by only 20 ms, so timers run only as
        // far as repeated calls carry them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The system's part: builds the activity that was started last. */
    private static Activity next() throws Exception {
        idle();
        // getNextStartedActivity also takes the Intent off the queue, so each started screen is
        // built once; if nothing was started the Intent is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the class the Intent names, with that Intent, and setup takes it through create,
        // start, resume and visible.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    private static Activity awaitStarted() throws Exception {
        // peekNextStartedActivity leaves the Intent in place for next to take. After 500 rounds
        // the loop gives up and next runs anyway, failing on the missing Intent.
        for (int i = 0; i < 500 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            idle();
            // The sleep gives threads other than the main one time to work between idles.
            Thread.sleep(10);
        }
        return next();
    }

    private static void awaitMessage(String method) throws Exception {
        // Up to 1000 rounds of 10 ms plus idling. Every message sent so far is searched, so an
        // earlier message with the same method also ends the wait.
        for (int i = 0; i < 1000; i++) {
            idle();
            for (UnityPlayer.Message message : UnityPlayer.getSentMessages()) {
                if (message.method.equals(method)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Unity got no " + method);
    }
}
