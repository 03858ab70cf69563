/*
 * Game activity whose creation and lifecycle handling come entirely from k3wanMirrorActivity,
 * adding no behaviour.
 */
package com.telletra.onrepx;

import android.os.Bundle;

import platform.k3wan.android.k3wanMirrorActivity;

public class CCMirrorGame extends k3wanMirrorActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //执行父类逻辑
        super.onCreate(savedInstanceState);
    }
}
