/*
 * Shared compile-time constants: one string key and five integer request codes. The codes are all
 * distinct, so a code received back matches exactly one name.
 */
package com.galtanex.app.entity;

public class Constants {
    /**
     * 网页传原生 用到的key
     */
    public static final String WEBTONATIVE_REQDATA = "reqData";

    /**
     * 登录
     *
     */
    public static final int REQUEST_LOGIN = 99;

    /**
     * 跳转原生登录页面
     */
    public static final int REQUEST_NATIVE_LOGIN = 1;

    /**
     * 支付
     */
    public static final int REQUEST_PAY = 14;

    public static final int REQUEST_finish = 15;

    public static final int USE_EQULITY = 55;
}
