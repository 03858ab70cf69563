/*
 * Hosts the engine's view: onCreate creates the UnityPlayer and sets it as the whole content view,
 * so that subclasses can add views on it and read its layout params through mUnityPlayer.
 */
package com.solrodor.android;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
