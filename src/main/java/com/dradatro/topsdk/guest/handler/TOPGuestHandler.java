/*
 * Provides a guest login that needs no external service. authorize answers synchronously, using a
 * token from GuestUtils.createGuestId built from the current activity, and deleteAuth just reports
 * success. No activity result is involved, so onActivityResult does nothing, and getPlatformInfo
 * never calls its listener.
 */
package com.dradatro.topsdk.guest.handler;

import android.content.Context;
import android.content.Intent;

import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.enums.TOPAuthTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.handler.TOPSSOHandler;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.data.util.GuestUtils;

public class TOPGuestHandler extends TOPSSOHandler {

    private TOPAuthListener listener;

    private PlatformTypeEnum platformType;



    @Override
    public void onCreate(Context context, TOPPlatformConfig.Platform platform) {
        super.onCreate(context, platform);

        this.platformType = platform.getName();

    }

    /**
     * 请求是否可以取消
     */
    @Override
    public boolean isAuthorizeCancel() {
        return false;
    }

    /**
     * 请求授权
     */
    @Override
    public void authorize(TOPAuthListener listener) {
        // The listener is stored before the activity check, so it is kept even when the error path
        // runs.
        this.listener = listener;
        if (isSurviveActivity()) {
            TOPAuthorizeData data = new TOPAuthorizeData(TOPAuthTypeEnum.ACCESS_TOKEN);
            // Success is reported with mode 0 and ACCESS_TOKEN-type data whose only field set is
            // the guest ID as token.
            data.setToken(GuestUtils.createGuestId(getActivity()));
            if (listener != null) {
                listener.onSuccess(platformType, 0, data);
            }

        } else {
            if (listener != null) {
                // Reports mode 0 with error 7209 when there is no live activity.
                listener.onError(platformType, 0, TOPErrorUtils.getTopError(7209));
            }
        }
    }

    /**
     * 删除授权
     */
    @Override
    public void deleteAuth(TOPAuthListener listener) {
        this.listener = listener;
        // Reports mode 1 success at once; the shown code touches no stored guest state.
        if (listener != null) {
            listener.onSuccess(platformType, 1, null);
        }
    }

    /**
     * 获取平台信息
     */
    @Override
    public void getPlatformInfo(TOPAuthListener listener) {

    }

    /**
     * 转发Activity的onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 释放对象
     */
    @Override
    public void release() {
        listener = null;
    }
}
