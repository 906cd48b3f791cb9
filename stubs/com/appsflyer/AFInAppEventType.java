// Stand-in for the AppsFlyer SDK's AFInAppEventType (com.appsflyer): the event names the SDK uses,
// with readable values of the stand-in's own.
package com.appsflyer;

public interface AFInAppEventType {
    String COMPLETE_REGISTRATION = "af_complete_registration";
    String PURCHASE = "af_purchase";
    String TUTORIAL_COMPLETION = "af_tutorial_completion";
    String LEVEL_ACHIEVED = "af_level_achieved";
    String ACHIEVEMENT_UNLOCKED = "af_achievement_unlocked";
    String SHARE = "af_share";
}
