package com.telletra.onrepx.wxapi;

import cn.draritro.gamesdk.channel.impl.k3.wxapi.KKKWXEntryActivity;

/**
 * 微信入口
 */
public class WXEntryActivity extends KKKWXEntryActivity {

}
