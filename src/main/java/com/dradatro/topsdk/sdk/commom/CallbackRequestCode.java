package com.dradatro.topsdk.sdk.commom;

/**
 * 回调函数的标识码
 */
public class CallbackRequestCode {

    /**
     * 登录标识
     */
    public static final Integer LOGIN_REQUEST_CODE = 1120;
    /**
     * 退出登录标识
     */
    public static final Integer LOGOUT_REQUEST_CODE = 1121;
    /**
     * 绑定平台标识
     */
    public static final Integer BIND_REQUEST_CODE = 1122;
    /**
     * 关闭账号中心标识
     */
    public static final Integer USER_CENTER_CLOSE_REQUEST_CODE = 1123;
}
