/*
 * Callback for email login: success carries user info, failure an error.
 */
package com.dradatro.topsdk.email.callback;

import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.email.bean.TOPEmailUserInfo;

public interface EmailLoginCallback {

  void onSuccess(TOPEmailUserInfo data);

  void onFailed(TOPError error);
}
