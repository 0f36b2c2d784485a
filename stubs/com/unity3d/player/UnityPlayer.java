package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player, the host that loads this plug-in. It holds only what the
 * plug-in reads: the activity that the engine runs in, which the engine sets.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
