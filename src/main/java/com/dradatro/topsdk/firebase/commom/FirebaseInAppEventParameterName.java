/*
 * Custom Firebase parameter keys for tutorial names and order ids.
 */
package com.dradatro.topsdk.firebase.commom;

public interface FirebaseInAppEventParameterName {

    String TUTORIAL_NAME = "tutorial_name";

    String ORDER_ID = "order_id";

}
