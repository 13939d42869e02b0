/*
 * A pass-through screen: it stores the login's user id and hands itself to the ad manager. It then
 * forwards the same intent to GameActivity and finishes.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.zw.ads.XuanleAdManager;
import com.jxyx.net.ScoreInterface;

public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login's intent goes on to the game with all its extras.
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, so user_id can become null here.
        ScoreInterface.user_id = intent.getStringExtra("user_id");
        XuanleAdManager.getInstance().initWithAppActivity(this, ScoreInterface.user_id, GameActivity.class);
        intent.setClass(this, GameActivity.class);
        startActivity(intent);
        finish();
    }
}
