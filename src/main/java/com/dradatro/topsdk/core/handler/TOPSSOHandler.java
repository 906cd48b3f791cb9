package com.dradatro.topsdk.core.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.listener.TOPAuthListener;

import java.lang.ref.WeakReference;

/**
 * Base of the login platform handlers (guest, email, Google, Facebook), which are created by class
 * name with their public no-arg constructor. onCreate gets the activity that runs the sign-in;
 * the handler keeps it weakly and answers through the listener of each call.
 */
public abstract class TOPSSOHandler {

    private WeakReference<Activity> mWeakAct;

    /**
     * @param context  the activity that runs the sign-in (any other context leaves no activity)
     * @param platform the platform this handler serves
     */
    public void onCreate(Context context, TOPPlatformConfig.Platform platform) {
        mWeakAct = new WeakReference<>(context instanceof Activity ? (Activity) context : null);
    }

    /**
     * @return the activity given to onCreate, or null when it is gone
     */
    public Activity getActivity() {
        return mWeakAct != null ? mWeakAct.get() : null;
    }

    /**
     * @return true while the activity given to onCreate is alive and not finishing
     */
    public boolean isSurviveActivity() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 是否安装了第三方
     */
    public boolean isInstall() {
        return true;
    }

    /**
     * 是否已经授权登录
     */
    public boolean isAuthorize() {
        return false;
    }

    /**
     * 请求是否可以取消
     */
    public abstract boolean isAuthorizeCancel();

    /**
     * 请求授权
     */
    public abstract void authorize(TOPAuthListener listener);

    /**
     * 删除授权
     */
    public abstract void deleteAuth(TOPAuthListener listener);

    /**
     * 获取平台信息
     */
    public abstract void getPlatformInfo(TOPAuthListener listener);

    /**
     * 返回授权的RequestCode; 0 when the handler starts no activity for a result
     */
    public int getRequestCode() {
        return 0;
    }

    /**
     * 转发Activity的onActivityResult
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 转发Activity的onNewIntent, for platforms whose answer comes back as a new intent
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * 释放对象
     */
    public abstract void release();
}
