package com.ralvenor.huanling.application;

import android.app.Activity;

/**
 * 渠道Activity基类
 */
public class ChannelActivity extends Activity {
}
