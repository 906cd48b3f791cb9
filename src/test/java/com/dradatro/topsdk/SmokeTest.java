package com.dradatro.topsdk;

import static org.junit.Assert.*;

import android.app.Activity;

import com.dradatro.topsdk.api.TOPApiManager;
import com.dradatro.topsdk.api.bean.TOPUserInfo;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void guestLogin() throws Exception {
        SdkTestSupport.startBackend();
        SdkTestSupport.initSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.Result<TOPUserInfo> login = new SdkTestSupport.Result<>();
        TOPApiManager.getInstance().registerLoginCallback(login);
        TOPApiManager.getInstance().authorizationLogin(host, PlatformTypeEnum.GUEST);
        SdkTestSupport.launchNext(host);
        login.await();
        assertNull(String.valueOf(login.error), login.error);
        System.out.println("USER " + login.value.getId() + " " + login.value.getName() + " " + login.value.getToken());
    }
}
