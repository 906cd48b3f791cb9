package com.dradatro.topsdk.core.listener;

import com.dradatro.topsdk.core.bean.TOPError;

/**
 * Result of an SDK call: exactly one of the two methods is called.
 */
public interface TOPCallback<T> {

    void onSuccess(T t);

    void onFailed(TOPError error);
}
