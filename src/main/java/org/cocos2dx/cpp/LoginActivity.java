/*
 * Login screen that opens GameActivity right away when ScoreInterface.isLogin is already set, and
 * redirects its completion intent to AppActivity.
 */
package org.cocos2dx.cpp;

import android.content.Intent;

import com.game.zw.base.BaseLoginActivity;
import com.jxyx.net.ScoreInterface;

public class LoginActivity extends BaseLoginActivity {
    @Override
    public void onLoginCreate() {
        if (ScoreInterface.isLogin) {
            startActivity(new Intent(this, GameActivity.class));
        }
    }

    @Override
    public void startToApp(Intent intent) {
        // The caller's intent extras are kept; only its target class changes.
        intent.setClass(this, AppActivity.class);
        startActivity(intent);
        finish();
    }
}
