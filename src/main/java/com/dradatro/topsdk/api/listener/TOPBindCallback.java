package com.dradatro.topsdk.api.listener;

import com.dradatro.topsdk.api.bean.TOPBindData;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.enums.PlatformTypeEnum;

/**
 * 绑定/解绑平台的结果回调
 */
public interface TOPBindCallback {

    /**
     * @param platformType 绑定或解绑的平台
     * @param bindData     平台及其绑定状态（1 已绑定，0 已解绑）
     */
    void onSuccess(PlatformTypeEnum platformType, TOPBindData bindData);

    /**
     * @param platformType 绑定或解绑的平台
     * @param error        失败原因
     */
    void onFailed(PlatformTypeEnum platformType, TOPError error);
}
