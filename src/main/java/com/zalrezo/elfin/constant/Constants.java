/*
 * Shared constants: message-clearing type codes, a database table name and string keys, including
 * the SharedPreferences file and keys that AdFragment uses to track splash ad clicks.
 */
package com.zalrezo.elfin.constant;

public class Constants {
    public static final String ANDROID = "android";

    public static final int ROOT_TYPE_ELFIN = 2;
    /**
     * Unlike the other fields this one is not final; it starts as ROOT_TYPE_ELFIN (2) and any code
     * can reassign it.
     */
    public static int ROOT_TYPE = ROOT_TYPE_ELFIN;
    /**
     * 清楚未读消息通知状态，清除小红点
     */
    public static final int CLEAR_RED_DOT_TYPE = 1001;
    /**
     * 清楚未读消息通知状态，清楚某一消息的通知栏信息
     */
    public static final int CLEAR_MSG_NOTIFY_INTERFACE_TYPE = 1002;
    /**
     * 清楚未读消息通知状态，清楚通知栏全部信息
     */
    public static final int CLEAR_MSG_NOTIFY_ALL_TYPE = 1003;

    public static final String DATABASE_TABLE_MSG = "Message";

    public static final String MSG_DATA = "msg_data";

    public static final int MESSAGE_WHAT_GET_ROOT_LEAD_URL_SUCCEED = 1;

    /**
     * 小红点的保存
     */
    public static final String SMALL_RED_DOT = "small_red_dot";
    public static final String RED_DOT_FLAG = "red_dot_flag";
    /**
     * 广告页的相关信息
     */
    public static final String AD_SPLASH_REQUEST_ID = "id_splash";
    /**
     * Stored with AD_SPLASH_REQUEST_ID in the SMALL_RED_DOT preferences file, so a click is
     * reported again only when the ad id changes.
     */
    public static final String AD_SPLASH_IS_CLICKER = "is_clicker_splash";

    /**
     * 闪图的相关信息
     */
    public static final String AD_DESCRIPTION_REQUEST_ID = "id_description";
    public static final String AD_DESCRIPTION_IS_CLICKER = "is_clicker_description";
}
