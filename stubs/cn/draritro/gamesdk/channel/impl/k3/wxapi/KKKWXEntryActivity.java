/*
 * Stand-in for the game SDK's sign-in, pay, account and share service, which is not rebuilt here:
 * the activity that WeChat starts when it returns; it hands the intent to the SDK and finishes.
 */
package cn.draritro.gamesdk.channel.impl.k3.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.draritro.gamesdk.KKKGameSdk;

public class KKKWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KKKGameSdk.getInstance().handleWXIntent(getIntent());
        finish();
    }
}
