/*
 * Holds shared constants: the IM app key, the WeChat app id, and string keys for the user id, the
 * certification flag, two viewing histories, the three address levels and the coordinates.
 */
package com.evbebex.util;

/**
 * 一些固定的常量存在处
 */
public class Constance {

    //阿里百川信息
    public final static String TALK_APPID = "YOUR_BAICHUAN_APPKEY";

    //微信分享信息
    public static String WECHAT_APPID = "YOUR_WECHAT_APPID";

    //保存用户id的参数
    public static String USER_ID = "userid";
    //是否需要传身份证图片的参数
    public static String IS_CERT = "is_cert";
    //看了的发布的历史的参数
    public static String SERAH_HISTORY = "serah_history";
    //看了的人才的历史的参数
    public static String SERAH_HISTORY_PEO = "serah_history_peo";
    //地址
    public static String PROVINCE = "PROVINCE";
    public static String CITY = "CITY";
    public static String AREA = "AREA";
    //经纬度
    public static String LAT = "LAT";
    public static String LNG = "LNG";
}
