package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import com.dradatro.topsdk.SdkTestSupport;
import com.example.backend.StubBackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopDataManagerTest {

    @Test
    public void gameEventsReachTopDataWithTheirTextParsed() throws Exception {
        StubBackendServer server = SdkTestSupport.startBackend();
        try {
            SdkTestSupport.initSdk();
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            com.dradatro.topsdk.data.TOPData.getInstance().setAccountId("acc-3");
            // Drops the lines that init and activity setup logged, so the counts below hold only
            // these eleven events.
            ShadowLog.reset();

            TopDataManager data = TopDataManager.getInstance();
            data.tutorialBeginEvent();
            data.tutorialCompleteEvent("intro");
            data.levelUpEvent("12", "Knight");
            data.unlockAchievementEvent("ach-1");
            data.shareEVent("line", "image", "pic-1");
            data.earnVirtualCurrencyEvent("gold", "5");
            data.spendVirtualCurrencyEvent("gold", "3", "sword");
            data.leveStartEvent("1-1");
            // Only the lowercase "true" is expected to count as success: the next call with "True"
            // gives success=false.
            data.levelEndEvent("1-1", "true");
            data.levelEndEvent("1-2", "True");
            // The third argument is expected to leave no trace in the logged line.
            data.report("shop", Collections.singletonMap("k", "v"), "ignored");
            SdkTestSupport.idle();

            List<String> lines = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
                // Strips the account-id suffix so that the expected strings need not carry it. The
                // expected strings list parameters in sorted key order.
                lines.add(item.msg.replace(" userId=acc-3", ""));
            }
            assertEquals(Arrays.asList("tutorial_begin {}",
                    "tutorial_complete {success=true, tutorial_name=intro}",
                    "level_up {character=Knight, level=12}",
                    "unlock_achievement {achievement_id=ach-1}",
                    "share {content_type=image, item_id=pic-1, method=line}",
                    "earn_virtual_currency {value=5, virtual_currency_name=gold}",
                    "spend_virtual_currency {item_name=sword, value=3, virtual_currency_name=gold}",
                    "level_start {level_name=1-1}",
                    "level_end {level_name=1-1, success=true}",
                    "level_end {level_name=1-2, success=false}",
                    "shop {k=v}"), lines);
            // Each of the eleven calls is expected to give exactly one line per sink.
            assertEquals(11, ShadowLog.getLogsForTag("AppsFlyer").size());
            assertEquals(11, ShadowLog.getLogsForTag("FacebookAppEvents").size());
        } finally {
            // Stops the server even when an assertion fails, so that a later test can start its
            // own.
            server.stop();
        }
    }
}
