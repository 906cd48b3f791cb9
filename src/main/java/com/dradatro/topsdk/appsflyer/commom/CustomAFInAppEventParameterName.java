/*
 * AppsFlyer's predefined event parameter keys, plus the extra plain-string keys that
 * AppsFlyerHandler puts into game events.
 */
package com.dradatro.topsdk.appsflyer.commom;

import com.appsflyer.AFInAppEventParameterName;

public interface CustomAFInAppEventParameterName extends AFInAppEventParameterName {
    String ROLE_NAME = "role_name";
    String GOODS_NAME = "goods_name";

    String CONTENT_TYPE = "content_type";

    String CONTENT_ID = "content_id";
    String COUNT = "count";
    String METHOD = "method";

    String LEVEL_NAME = "level_name";

    /**
     * Redeclaring SUCCESS hides the inherited AFInAppEventParameterName.SUCCESS, so this
     * interface's SUCCESS resolves to this plain key.
     */
    String SUCCESS = "success";
}
