/*
 * Hosts the game, gated on a logged-in user, with the banner layout overlaid on the game frame. If
 * ScoreInterface.user_id is empty, it sends the user to LoginActivity and ends. Otherwise it
 * starts the score session and wires XuanleAdManager to the banner containers, then forwards each
 * lifecycle event to it.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.game.zw.ads.XuanleAdManager;
import com.game.zw.common.R;
import com.jxyx.net.ScoreInterface;
import com.utils.FullScreenAdUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, which builds the activity from it.
        setEnableVirtualButton(true);
        super.onCreate(savedInstanceState);
        View adView = LayoutInflater.from(this).inflate(R.layout.activity_banner, null);
        mFrameLayout.addView(adView);
        // These lookups succeed only because the inflated banner layout was just added to
        // mFrameLayout.
        RelativeLayout contentLayout = findViewById(R.id.bannerContainer);
        FrameLayout foxBannerLayout = findViewById(R.id.foxBannerLayout);
        FullScreenAdUtils.getInstance().init(this);
        if (TextUtils.isEmpty(ScoreInterface.user_id)) {

            // Returning here skips score start-up and ad initialisation, and finish keeps this
            // activity off the back stack.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        ScoreInterface.OnGameCreate();
        Log.e("GameActivity", "onCreate");
        XuanleAdManager.getInstance().initWithGameActivity(this, contentLayout, foxBannerLayout);
        XuanleAdManager.getInstance().showBanner(true, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XuanleAdManager.getInstance().onGamePause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        XuanleAdManager.getInstance().onGameResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        XuanleAdManager.getInstance().onGameStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放广告资源
        XuanleAdManager.getInstance().onGameDestroy();
        // Clearing the flag stops LoginActivity.onLoginCreate from opening the game again at once.
        ScoreInterface.isLogin = false;
    }
}
