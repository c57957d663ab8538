/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (the Unity engine is not here):
 * an Activity that creates the UnityPlayer stand-in and shows it as its content. No engine,
 * no network.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
