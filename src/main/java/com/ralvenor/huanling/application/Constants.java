/*
 * Holds app-wide configuration in static fields that stay empty strings and false until init
 * copies them from the application's manifest metadata through SystemUtil; init reads
 * MyApplication's stored context, so it only works after that context is set.
 */
package com.ralvenor.huanling.application;

import com.ralvenor.huanling.utils.SystemUtil;

public class Constants {

    public static boolean playAndDown;

    public static String WEB_GAME_URL = "";//游戏地址
    public static String SERVER_URL = "";//游戏服务器地址
    public static String CHANNEL_ID = "";//渠道号id
    public static String APP_ID = "";//appid
    public static String WX_APP_ID = "";//微信appid

    public static void init() {
        // A missing key reaches parseBoolean as the text "null", which parses to false.
        playAndDown = Boolean.parseBoolean(SystemUtil.getId(MyApplication.getAppContext(), "playAndDown"));
        WEB_GAME_URL = SystemUtil.getGameUrl(MyApplication.getAppContext());
        SERVER_URL = SystemUtil.getId(MyApplication.getAppContext(), "SERVER_URL");
        CHANNEL_ID = SystemUtil.getCpsId(MyApplication.getAppContext());
        APP_ID = SystemUtil.getId(MyApplication.getAppContext(), "APP_ID");
        WX_APP_ID = SystemUtil.getId(MyApplication.getAppContext(), "WX_APP_ID");
    }
}
