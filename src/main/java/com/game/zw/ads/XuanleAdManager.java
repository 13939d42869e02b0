/*
 * Serves as a single shared entry point the game calls for ad setup, lifecycle and ad requests.
 * Each init method stores the application, game id or activities and passes them on to the
 * AdsManager singleton, and onGameDestroy clears the banner containers before destroying that
 * manager. The show methods display nothing themselves: each one answers its registered static
 * listener straight away. Counters indexed by the status constants feed a debug toast, and the
 * longer application overload also starts crash reporting limited to the main process.
 */
package com.game.zw.ads;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.game.zw.listener.FullAdListener;
import com.game.zw.listener.OpenAdListener;
import com.game.zw.listener.VideoAdListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class XuanleAdManager {

    private Activity mAppActivity;
    private Activity mGameActivity;
    private ViewGroup mBannerView;
    private ViewGroup mFoxBannerView;
    private Application mAppContext;
    /**
     * Public and mutable; BaseLoginActivity reads it at startup to decide whether to log in
     * automatically with test accounts.
     */
    public static boolean ISDEBUG = true;

    /**
     * Allocated only inside getInstance and emptied by both initWithApplication overloads, so
     * those overloads need an instance obtained through getInstance.
     */
    private Map<Integer, Boolean> adSwitchMap;
    private static XuanleAdManager mInstance;

    protected static String jxmId = "";

    public static int gameId = 0;

    public static int posType_open = 1;//开屏
    public static int posType_banner = 2;//banner
    public static int posType_full = 3;//插屏
    public static int posType_video = 4;//视频

    /**
     * Besides naming states, these values are the indexes into each t_ counter array: 0 holds
     * requests, 1 successes, 2 failures.
     */
    public static int status_start = 0;
    public static int status_succ = 1;
    public static int status_fail = 2;

    /**
     * One three-slot counter array per ad kind, read by showTestAd through the status constants.
     */
    public int[] t_open = {0, 0, 0};
    public int[] t_banner = {0, 0, 0};
    public int[] t_full = {0, 0, 0};
    public int[] t_video = {0, 0, 0};

    public static String key_appName = "appName";
    public static String key_appId = "appId";
    public static String key_appKey = "appKey";
    public static String key_openId = "openId";
    public static String key_bannerId = "bannerId";
    public static String key_fullId = "fullId";
    public static String key_videoId = "videoId";
    public static String key_fullVideoId = "fullVideoId";
    public static String key_fileprovider = "fileprovider";

    /**
     * Static, so the listener set through any setter is the one every show method answers.
     */
    public static FullAdListener mFullAdListener;
    public static OpenAdListener mOpenAdListener;
    public static VideoAdListener mVideoAdListener;
    protected static boolean isUnifiedBanner;
    protected static boolean isUnifiedInterstitial;

    /**
     * Creates the instance on first call without locking and gives it its switch map; every later
     * call returns that same object.
     */
    public static XuanleAdManager getInstance() {
        if (mInstance == null) {
            mInstance = new XuanleAdManager();
            mInstance.adSwitchMap = new HashMap<>();
        }

        return mInstance;
    }

    public ViewGroup getBannerView() {
        return mBannerView;
    }

    /**
     * Sets context and game id, works out the current process name from /proc, and configures
     * crash reporting before initialising AdsManager.
     */
    public void initWithApplication(Application _con, int _gameId, Map<String, String> UMQQ, Map<String, String> UMWX, Map<String, String> UMWB, Map<String, String> JPush, Map<String, String> Oppo, Map<String, String> appsflyer, Map<String, String> assistant, Map<String, String> bugly) {
        mAppContext = _con;
        gameId = _gameId;

        String packageName = mAppContext.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());

        // 仅在主进程上报崩溃
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(_con);
        // Uploads only when the process name equals the package name or could not be read, e.g.
        // "com.game.x" uploads while "com.game.x:remote" does not.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(_con, "BUGLY_APP_ID_PLACEHOLDER", true, strategy);

        adSwitchMap.clear();
        AdsManager.getInstance().initWithApplication(_con);
    }

    /**
     * Same state setup as the longer overload, but without crash reporting.
     */
    public void initWithApplication(Application _app, int _gameId, Map<String, Map> cfg) {
        mAppContext = _app;
        gameId = _gameId;
        adSwitchMap.clear();
        AdsManager.getInstance().initWithApplication(_app);
    }

    public void initWithAppActivity(Activity _activity, String _jxmId, Class _main) {
        jxmId = _jxmId;
        mAppActivity = _activity;
        AdsManager.getInstance().initWithAppActivity(_activity);
    }

    /**
     * The activity stored here is the one showTestAd posts to, and the two containers are the ones
     * destroyAds later clears and hides.
     */
    public void initWithGameActivity(Activity activity, ViewGroup bannerView, ViewGroup foxBannerView) {
        mGameActivity = activity;
        mBannerView = bannerView;
        mFoxBannerView = foxBannerView;
        AdsManager.getInstance().initWithGameActivity(activity);

    }


    public void onGamePause() {
    }

    public void onGameResume() {

    }

    public void onGameStop() {
    }

    public void onGameDestroy() {
        destroyAds();
        AdsManager.getInstance().onDestroy();
    }

    /**
     * Removes every child of the main banner container but only hides the second one; INVISIBLE
     * keeps its layout space.
     */
    protected void destroyAds() {
        Log.e("Xuanle", "destroyAds");
        if (mBannerView != null) {
            mBannerView.removeAllViews();
        }
        if (mFoxBannerView != null) {
            mFoxBannerView.setVisibility(View.INVISIBLE);
        }

    }

    public void initAds(String data) {
        AdsManager.getInstance().initAds(data);
    }


    public void setOpenAdListener(OpenAdListener openAdListener) {
        mOpenAdListener = openAdListener;
    }

    public void setFullAdListener(FullAdListener fullAdListener) {
        mFullAdListener = fullAdListener;
    }

    public void setRewardAdListener(VideoAdListener videoAdListener) {
        mVideoAdListener = videoAdListener;
    }


    public void nextAds(AdsManager.AD_TYPE type) {
        AdsManager.getInstance().nextAds(type);
    }

    public void onAppPause() {

    }

    /**
     * Reports the interstitial as closed at once; setFullAdListener must have run first, since the
     * listener is dereferenced without a check.
     */
    public void showFull(boolean isUnified) {
        mFullAdListener.close();
    }

    /**
     * Reports a video failure immediately to the listener set through setRewardAdListener, which
     * must be set beforehand.
     */
    public void showVideo() {
        mVideoAdListener.showFail();
    }

    /**
     * Reports the rewarded video as closed immediately, using the same listener as showVideo.
     */
    public void showRewardVideo(String s) {
        mVideoAdListener.close();
    }

    public void showBanner(boolean show, int type) {
    }


    public void setIsTimeOut(boolean timeOut) {
        AdsManager.getInstance().setIsTimeOut(timeOut);
    }

    public void setIsVideoTimeOut(boolean timeOut) {
        AdsManager.getInstance().setIsVideoTimeOut(timeOut);
    }


    /**
     * Reads the first line of /proc/<pid>/cmdline; trim() also drops the trailing NUL characters
     * that end the name there, and any failure returns null.
     */
    private static String getProcessName(int pid) {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    public void showTestAd() {
        // Posted to the UI thread because a Toast must be shown from it; this needs
        // initWithGameActivity to have supplied mGameActivity.
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each figure is read as t_kind[status], e.g. t_open[status_succ] is t_open[1],
                // the open-screen success count.
                String sum = "开屏请求：" + t_open[status_start] + " -- 开屏成功：" + t_open[status_succ] + " -- 开屏失败：" + t_open[status_fail] + "-- Banner请求：" + t_banner[status_start] + " -- Banner成功：" + t_banner[status_succ] + " -- Banner失败：" + t_banner[status_fail] + "-- 插屏请求：" + t_full[status_start] + " -- 插屏成功：" + t_full[status_succ] + " -- 插屏失败：" + t_full[status_fail] + "-- 视频请求：" + t_video[status_start] + " -- 视频成功：" + t_video[status_succ] + " -- 视频失败：" + t_video[status_fail];
                Toast.makeText(mGameActivity, sum, Toast.LENGTH_LONG).show();
            }
        });

    }
}
