package com.dradatro.topsdk.core.listener;

import com.dradatro.topsdk.core.bean.TOPAuthorizeData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;

/**
 * Outcome of a platform handler's action. The int argument is the action code: 0 authorize,
 * 1 deleteAuth, 2 getPlatformInfo (email cancels pass the email screen's result instead).
 */
public interface TOPAuthListener {

    void onStart(PlatformTypeEnum target);

    void onSuccess(PlatformTypeEnum target, int requestCode, TOPAuthorizeData data);

    void onError(PlatformTypeEnum target, int requestCode, TOPError error);

    void onCancel(PlatformTypeEnum target, int requestCode);
}
