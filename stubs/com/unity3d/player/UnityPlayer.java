// Stand-in for Unity's player (a whole engine, not rebuilt here): it holds only the activity
// that the plug-in's calls run through.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's UnityPlayer, a FrameLayout that runs the engine, this class has no view and no
 * methods.
 */
public class UnityPlayer {
	public static Activity currentActivity;
}
