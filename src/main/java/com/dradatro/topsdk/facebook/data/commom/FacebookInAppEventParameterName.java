/*
 * Custom parameter keys that FacebookDataHandler puts into event bundles next to the Facebook
 * SDK's standard parameter names.
 */
package com.dradatro.topsdk.facebook.data.commom;

public interface FacebookInAppEventParameterName {
    String CONTENT_ID = "content_id";

    String CONTENT_TYPE = "content_type";

    String SUCCESS = "success";

    String METHOD = "method";

    String PRODUCT_ID = "product_id";

    String RECEIPT_ID = "receipt_id";

    String NAME = "name";

    String COUNT = "count";

    String LEVEL_NAME = "level_name";

    String GOODS_NAME = "goods_name";

    String ROLE_NAME = "role_name";
}
