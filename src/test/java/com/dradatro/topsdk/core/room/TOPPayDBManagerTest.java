package com.dradatro.topsdk.core.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dradatro.topsdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TOPPayDBManagerTest {

    @Test
    public void rowsByOrderIdAndByChannelOrderId() throws Exception {
        SdkTestSupport.initSdk();
        TOPPayDBManager.insert("ORD1", "s1", "coins_100", "inapp", "USD", 0.99);
        TOPPayDBManager.insert("ORD2", "s2", "gems&coins", "inapp", "EUR", 4.99);
        TOPPayDBManager.insert("ORD1", "s1b", "coins_100", "inapp", "USD", 1.99);

        TOPPayEntity first = get("ORD1", false);
        assertEquals("s1b", first.secret);
        assertEquals(1.99, first.price, 0);
        assertNull(first.channelOrderId);
        assertNull(get("GPA.1", true));

        first.setChannelOrderId("GPA.1");
        TOPPayDBManager.update(first);
        TOPPayEntity byChannel = get("GPA.1", true);
        assertEquals("ORD1", byChannel.orderId);
        assertEquals("USD", byChannel.currency);
        assertEquals("gems&coins", get("ORD2", false).productId);

        TOPPayDBManager.delete(byChannel);
        assertNull(get("ORD1", false));
        assertNull(get("GPA.1", true));
        TOPPayDBManager.deleteFormOrderId("ORD2");
        assertNull(get("ORD2", false));
        assertNull(get(null, true));
    }

    private static TOPPayEntity get(String id, boolean byChannel) {
        SdkTestSupport.Result<TOPPayEntity> result = new SdkTestSupport.Result<>();
        if (byChannel) {
            TOPPayDBManager.getPayEntityByChannelOrderId(id, result);
        } else {
            TOPPayDBManager.getPayEntity(id, result);
        }
        assertEquals(1, result.calls);
        assertNull(result.error);
        return result.value;
    }
}
