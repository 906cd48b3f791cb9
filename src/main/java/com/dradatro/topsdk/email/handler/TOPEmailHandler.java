/*
 * Email sign-in handler for the SSO framework. onCreate must run first, since it sets the platform
 * type passed to every listener call. authorize stores the listener and launches the email login
 * screen for result under request code 8001, with no transition animation. onActivityResult then
 * reports to that stored listener. deleteAuth reports success immediately without clearing
 * anything, and release drops the listener so later results are ignored.
 */
package com.dradatro.topsdk.email.handler;

import android.content.Context;
import android.content.Intent;

import com.dradatro.topsdk.core.config.TOPPlatformConfig;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;
import com.dradatro.topsdk.core.error.TOPErrorUtils;
import com.dradatro.topsdk.core.handler.TOPSSOHandler;
import com.dradatro.topsdk.core.listener.TOPAuthListener;
import com.dradatro.topsdk.email.ui.TOPEmailLoginActivity;

public class TOPEmailHandler extends TOPSSOHandler {

  private TOPAuthListener listener;

  private PlatformTypeEnum platformType;

  @Override
  public boolean isAuthorizeCancel() {
    return false;
  }

  @Override
  public void onCreate(Context context, TOPPlatformConfig.Platform platform) {
    super.onCreate(context, platform);
    platformType = platform.getName();
  }

  @Override
  public void authorize(TOPAuthListener listener) {
    this.listener = listener;
    if (isSurviveActivity()) {
      Intent i = new Intent(getActivity(), TOPEmailLoginActivity.class);
      getActivity().startActivityForResult(i, getRequestCode());
      getActivity().overridePendingTransition(0, 0);
    } else if (listener != null) {
      // With no live activity, nothing is launched and the listener gets error 7209 from
      // TOPErrorUtils.
      listener.onError(platformType, 0, TOPErrorUtils.getTopError(7209));
    }
  }

  @Override
  public void deleteAuth(TOPAuthListener listener) {
    this.listener = listener;
    if (listener != null) {
      listener.onSuccess(platformType, 1, null);
    }
  }

  @Override
  public void getPlatformInfo(TOPAuthListener listener) {
    return;
  }

  @Override
  public int getRequestCode() {
    return 8001;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (listener != null) {
      // 200 reports success and 300 a cancel carrying the email_p extra (-1 if absent); 400 and
      // any other code are ignored.
      if (resultCode == 200) {
        listener.onSuccess(platformType, 0, null);
      } else if (resultCode == 400) {
        // 不处理
      } else if (resultCode == 300) {
        listener.onCancel(platformType, data.getIntExtra("email_p", -1));
      }
    }
  }

  @Override
  public void release() {
    listener = null;
  }
}
