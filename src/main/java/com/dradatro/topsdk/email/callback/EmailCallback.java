/*
 * Callback reporting an email operation's plain success or its error.
 */
package com.dradatro.topsdk.email.callback;

import com.dradatro.topsdk.core.bean.TOPError;

public interface EmailCallback {

  void onSuccess();

  void onFailed(TOPError error);
}
