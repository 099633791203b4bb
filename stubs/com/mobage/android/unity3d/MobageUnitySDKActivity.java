// Stand-in for the game's main activity from the game-platform SDK: a plain Activity
// that, as Unity's player does, makes itself UnityPlayer.currentActivity.
package com.mobage.android.unity3d;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class MobageUnitySDKActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
