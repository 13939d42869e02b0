/*
 * Application entry point that, when the process starts, builds per-network maps from
 * XuanleAdManager key constants to ad id strings, then initialises the XuanleAdManager singleton
 * with this application, the value 0X44 and the meta_mintegral map. Multidex support is installed
 * in attachBaseContext, which Android calls before onCreate.
 */
package com.application;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.game.zw.ads.XuanleAdManager;

import java.util.HashMap;
import java.util.Map;

public class GameApplication extends  MultiDexApplication{

    @Override
    public void onCreate() {
        super.onCreate();
        Map<String, String> meta_tencent = new HashMap<>();
        meta_tencent.put(XuanleAdManager.key_appId, "TENCENT_APP_ID");
        meta_tencent.put(XuanleAdManager.key_openId, "TENCENT_OPEN_ID");
        meta_tencent.put(XuanleAdManager.key_fullId, "TENCENT_FULL_ID");
        meta_tencent.put(XuanleAdManager.key_bannerId, "TENCENT_BANNER_ID");
        meta_tencent.put(XuanleAdManager.key_videoId, "TENCENT_VIDEO_ID");


        Map<String, String> meta_adroi = new HashMap<>();
        meta_adroi.put(XuanleAdManager.key_appId, "ADROI_APP_ID");
        meta_adroi.put(XuanleAdManager.key_openId, "ADROI_OPEN_ID");
        meta_adroi.put(XuanleAdManager.key_fullId, "ADROI_FULL_ID");
        meta_adroi.put(XuanleAdManager.key_bannerId, "ADROI_BANNER_ID");
        meta_adroi.put(XuanleAdManager.key_videoId, "ADROI_VIDEO_ID");
        meta_adroi.put(XuanleAdManager.key_appName, "新鲤跃龙门");


        // meta_mintegral is left empty, and it is the only map handed to initWithApplication
        // below.
        HashMap<String, Map> meta_mintegral = new HashMap<>();

        XuanleAdManager.getInstance().initWithApplication(this, 0X44, meta_mintegral);

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate runs, lets classes from secondary dex files load during
        // onCreate.
        MultiDex.install(this);
    }
}
