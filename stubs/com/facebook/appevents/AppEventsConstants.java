// Stand-in for the Facebook SDK's AppEventsConstants (com.facebook.appevents): the event and
// parameter names the SDK uses, with readable values of the stand-in's own.
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_ACTIVATED_APP = "fb_activated_app";
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_completed_registration";
    public static final String EVENT_NAME_INITIATED_CHECKOUT = "fb_initiated_checkout";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_completed_tutorial";
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_achieved_level";
    public static final String EVENT_NAME_UNLOCKED_ACHIEVEMENT = "fb_unlocked_achievement";
    public static final String EVENT_NAME_SPENT_CREDITS = "fb_spent_credits";
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";

    public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";
    public static final String EVENT_PARAM_NUM_ITEMS = "fb_num_items";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
    public static final String EVENT_PARAM_PAYMENT_INFO_AVAILABLE = "fb_payment_info_available";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
    public static final String EVENT_PARAM_CONTENT = "fb_content";
    public static final String EVENT_PARAM_SUCCESS = "fb_success";
    public static final String EVENT_PARAM_LEVEL = "fb_level";
    public static final String EVENT_PARAM_DESCRIPTION = "fb_description";

    private AppEventsConstants() {
    }
}
