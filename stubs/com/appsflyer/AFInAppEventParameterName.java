// Stand-in for the AppsFlyer SDK's AFInAppEventParameterName (com.appsflyer): the parameter names the
// SDK uses, with readable values of the stand-in's own.
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REGSITRATION_METHOD = "af_registration_method";
    String REVENUE = "af_revenue";
    String CURRENCY = "af_currency";
    String QUANTITY = "af_quantity";
    String CONTENT_ID = "af_content_id";
    String ORDER_ID = "af_order_id";
    String RECEIPT_ID = "af_receipt_id";
    String CONTENT = "af_content";
    String SUCCESS = "af_success";
    String LEVEL = "af_level";
    String ACHIEVEMENT_ID = "af_achievement_id";
    String DESCRIPTION = "af_description";
    String VIRTUAL_CURRENCY_NAME = "af_virtual_currency_name";
}
