// Stand-in for the Unity engine's UnityPlayerActivity (com.unity3d.player): the game's activity,
// which makes itself UnityPlayer.currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No player view is created here, unlike in the real activity.
        UnityPlayer.currentActivity = this;
    }
}
