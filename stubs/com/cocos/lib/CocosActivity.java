// Stand-in for the Cocos engine's CocosActivity (com.cocos.lib): the game's activity, which makes
// itself CocosHelper.sActivity.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

public class CocosActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts no engine, unlike Cocos's CocosActivity.
        CocosHelper.sActivity = this;
    }
}
