/*
 * Keeps one shared rotation state for four ad kinds (open, full, banner, video): a list of network
 * tags split from a comma-separated string, an index into it, and a count of failures since the
 * last success. currentAd returns the tag at the index. nextAds moves on after a failure and asks
 * XuanleAdManager to try the next tag, or reports failure once the count passes the list length.
 * showAdSuccess clears the count, advances the index and saves it in SharedPreferences.
 * initAds(String) replaces the lists from JSON config and restores the saved indices, which needs
 * initWithAppActivity first; saving needs initWithApplication first.
 */
package com.game.zw.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager {
    /**
     * Selects which list, index and failure counter a call works on.
     */
    public enum AD_TYPE{
        OPEN,
        FULL,
        BANNER,
        VIDEO
    }

    private static AdsManager mInstance;

    /**
     * Creates the instance on the first call and returns that same one afterwards, so every caller
     * of getInstance shares the indices, counters and flags below.
     */
    public static AdsManager getInstance(){
        if (mInstance == null){
            mInstance = new AdsManager();
        }
        return mInstance;
    }

    private static String TAG = "AdsMannger";
    private Activity mAppActivity;
    private Application mApplication;
    private long showBannerSuccTime = 0;
    /**
     * Repeat period in milliseconds for the timer task scheduled in initWithGameActivity.
     */
    private static int periodTime = 2000;
    /**
     * Banner refresh interval in milliseconds, 5 minutes by default. initAds(String) replaces it
     * with refreshtime minutes times 60000, so refreshtime 3 gives 180000.
     */
    private static long RELOADBANNER = 5 * 60 * 1000;
    private boolean isBannerShow = false;
    /**
     * While true, nextAds ignores FULL failures; showAdSuccess(FULL) sets it.
     */
    private boolean isTimeOut = false;
    /**
     * Checked by the VIDEO branch of nextAds to choose between retrying and failing at once.
     */
    private boolean isVideoTimeOut = false;
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Set to the package name in initWithApplication and used as the prefix of the preferences
     * file that holds the saved indices.
     */
    private String fileName = "";
    /**
     * Failures since the last success of each kind; nextAds compares them with the list length to
     * choose between retrying and giving up.
     */
    private int openTimes = 0;
    private int bannerTimes = 0;
    private int fullTimes = 0;
    private int videoTimes = 0;


    //ADS TAGS
    private String mAd_OpenAds = "SPLASH_ADROI,SPLASH_TENCENT,SPLASH_HEADLINE" ;
    /**
     * Default tag lists, used until a setter or the JSON config replaces them; each tag is one of
     * the strings SelectAdUtil maps to an id.
     */
    private String mAd_FullAds = "FULL_ADROI,FULL_MINTEGRAL,FULL_TENCENT,FULL_HEADLINE";
    private String mAd_BannerAds = "BANNER_TENCENT,BANNER_ADROI,BANNER_HEADLINE";
    private String mAd_VideoAds = "VIDEO_MINTEGRAL";

    /**
     * Null until currentAd, initAds or a setter splits the strings above; nextAds indexes them
     * directly, so one of those must run first.
     */
    private String[] openAds;
    private String[] fullAds;
    private String[] bannerAds;
    private String[] videoAds;

    /**
     * Positions in the arrays above, wrapped back to 0 whenever an increment reaches the length.
     */
    protected int openIdx = 0;
    protected int fullIdx = 0;
    protected int bannerIdx = 0;
    protected int videoIdx = 0;

    /**
     * 初始化Applcication
     * @param mApplication
     */
    protected void initWithApplication(Application mApplication){
        // saveLocalAdIdx opens preferences through mApplication, so this must run before the first
        // showAdSuccess.
        this.mApplication = mApplication;
        fileName = this.mApplication.getPackageName();
        Log.e("FileName",fileName);
    }

    protected void initWithAppActivity(Activity appActivity){
        // initLocalAdIdx reads the saved indices through this activity, so it must be set before
        // initAds(String).
        this.mAppActivity = appActivity;
    }

    /**
     * Cancels any earlier timer and task first, so repeated calls keep a single schedule. The new
     * task first runs after 5000 ms, then every periodTime ms, and only reads the current time.
     */
    protected void initWithGameActivity(Activity gameActivity){

        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                long curTime = System.currentTimeMillis();
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 5000, AdsManager.periodTime);
    }

    protected void onPause(){

    }

    protected void onResume(){

    }


    /**
     * Fail and get next ads type
     * @param ad_type
     * @return
     */

    protected String nextAds(AD_TYPE ad_type){
        // Always returns this empty string; the method's work lies in the changes to indices and
        // counters and in the calls back into XuanleAdManager.
        String nextAd = "";

        switch (ad_type){
            case OPEN:
                openTimes ++;
                Log.e(TAG,"Open 1 Fail = " + openAds[openIdx]);

                openIdx ++;
                if (openIdx>=openAds.length){
                    openIdx = 0;
                    Log.e(TAG,"All Open Fail= ");
                }
                // openTimes is reset on success, so reloads stop after openAds.length failures in
                // a row. With three tags, failures 1 to 3 reload and the fourth does not.
                if (openTimes <= openAds.length){
                    Log.e(TAG,"Open Times = " + openTimes);
                    XuanleAdManager.mOpenAdListener.resetSplashAdLoad();
                }

                break;
            case FULL:
                Log.e(TAG,"Full 1 Fail = " + fullAds[fullIdx]);
                // While isTimeOut is true, a FULL failure changes no counter or index and starts
                // no retry.
                if (!isTimeOut){
                    Log.e(TAG,"next isTimeOut = false ======");

                    fullTimes++;
                    fullIdx ++;
                    XuanleAdManager.mFullAdListener.isGameRequest(false);
                    if (fullIdx >= fullAds.length){
                        fullIdx = 0;
                        Log.e(TAG,"All Full Fail= ");
                    }

                    Log.e(TAG,"fullTimes =======fullTimes = " +fullTimes );
                    Log.e(TAG,"fullAds =======fullAds.length = " +fullAds.length);
                    // fullTimes is counted before this check, so with four full tags failures 1 to
                    // 4 call showFull again and the fifth resets the count and reports showFail.
                    if (fullTimes > fullAds.length){
                        fullTimes = 0;
                        XuanleAdManager.mFullAdListener.isAdTimeOut(false);
                        XuanleAdManager.mFullAdListener.isGameRequest(false);
                        XuanleAdManager.mFullAdListener.showFail();
                    }else {
                        Log.e(TAG,"showNext ======= " );
                        XuanleAdManager.getInstance().showFull(XuanleAdManager.isUnifiedInterstitial);
                    }
                }

                break;
            case BANNER:
                bannerTimes++;
                Log.e(TAG,"Last Banner = " + bannerAds[bannerIdx]);
                bannerIdx++;
                if (bannerIdx >= bannerAds.length){
                    bannerIdx = 0;
                    Log.e(TAG,"All Banner Fail= ");
                };
                // With three banner tags, failures 1 to 3 reload at once with the next tag; the
                // fourth waits 15000 ms, then clears bannerTimes and reloads. new Handler() binds
                // to the calling thread's looper, so this needs a thread that has one.
                if (bannerTimes > bannerAds.length){
                    //15秒后再刷新
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bannerTimes = 0;
                            Log.e(TAG,"all Banner fail bannerTimes = " + bannerTimes);
                            XuanleAdManager.getInstance().destroyAds();
                            XuanleAdManager.getInstance().showBanner(XuanleAdManager.isUnifiedBanner, 0);
                        }
                    }, 15000);
                }else {
                    Log.e(TAG,"next Banner = " + bannerAds[bannerIdx]);
                    XuanleAdManager.getInstance().destroyAds();
                    XuanleAdManager.getInstance().showBanner(XuanleAdManager.isUnifiedBanner, 0);
                }
                break;
            case VIDEO:
                Log.e(TAG,"Last Video = " + videoAds[videoIdx]);
                if (!isVideoTimeOut){
                    videoTimes++;
                    videoIdx ++;
                    if (videoIdx >= videoAds.length){
                        videoIdx = 0;
                    }

                    // With the single default video tag, the first failure wraps videoIdx back to
                    // 0 and retries that same tag; the second reports showFail.
                    if (videoTimes > videoAds.length){
                        videoTimes = 0;
                        XuanleAdManager.mVideoAdListener.isAdTimeOut(false);
                        XuanleAdManager.mVideoAdListener.showFail();
                    }else {
                        Log.e(TAG,"next Video = " + videoAds[videoIdx]);
                        XuanleAdManager.getInstance().showRewardVideo("");
                    }
                }else {
                    // After a video timeout there is no retry: the rotation restarts at the first
                    // tag and failure is reported at once.
                    videoIdx = 0;
                    XuanleAdManager.mVideoAdListener.isAdTimeOut(false);
                    XuanleAdManager.mVideoAdListener.showFail();
                }
                break;
        }
        return nextAd;
    }

    protected void showAdSuccess(AD_TYPE ad_type){
        // Saving comes first, so the stored index is that of the ad that just showed;
        // initLocalAdIdx later starts one past it.
        saveLocalAdIdx(ad_type);
        switch (ad_type){
            case OPEN:
                openTimes = 0;
                openIdx ++;
                if (openIdx>=openAds.length){
                    openIdx = 0;
                }
                break;
            case FULL:
                fullTimes = 0;
                fullIdx ++;
                if (fullIdx>=fullAds.length){
                    fullIdx = 0;
                }
                // Puts the FULL branch of nextAds into its ignoring state until
                // setIsTimeOut(false) is called.
                setIsTimeOut(true);
                break;
            case BANNER:
                // bannerIdx is not advanced here, so the banner tag that succeeded stays current
                // for the next load.
                bannerTimes = 0;
                if (bannerIdx>=bannerAds.length){
                    bannerIdx = 0;
                }
                AdsManager.getInstance().setIsBannerShow(true);
                break;
            case VIDEO:
                videoTimes = 0;
                videoIdx++;
                if (videoIdx >= videoAds.length){
                    videoIdx = 0;
                }
                break;
        }
    }
    protected void startShowBanner(){
        // Empties the banner container if XuanleAdManager has one, then stamps the start time.
        if (XuanleAdManager.getInstance().getBannerView() != null){
            XuanleAdManager.getInstance().getBannerView().removeAllViews();
        }
        showBannerSuccTime = System.currentTimeMillis();
    }

    protected String currentAd(AD_TYPE ad_type){
        String adID = "";
        // Builds any still-missing arrays first, so this works before any config; with the
        // defaults and fullIdx 1 it returns FULL_MINTEGRAL.
        initAds();
        switch (ad_type){
            case OPEN:
                adID = openAds[openIdx];
                break;
            case FULL:
                adID = fullAds[fullIdx];
                break;
            case BANNER:
                adID = bannerAds[bannerIdx];
                break;
            case VIDEO:
                adID = videoAds[videoIdx];
                break;
        }
        return adID;
    }

    private void initAds(){
        // Only fills arrays that are still null or empty, so arrays set by a setter or the config
        // are kept.
        if(openAds == null || openAds.length == 0){
            openAds = mAd_OpenAds.split(",");
        }
        if(fullAds == null || fullAds.length == 0){
            fullAds = mAd_FullAds.split(",");
        }
        if(bannerAds == null || bannerAds.length == 0){
            bannerAds = mAd_BannerAds.split(",");
        }
        if(videoAds == null || videoAds.length == 0){
            videoAds = mAd_VideoAds.split(",");
        }
    }

    protected void setOpenAds(String mAd_OpenAds){
        // The string and its array are replaced together; the index is not reset here, and
        // initAds(String) restores it afterwards.
        this.mAd_OpenAds = mAd_OpenAds;
        openAds =  this.mAd_OpenAds.split(",");
    }

    protected void setFullAds(String mAd_FullAds){
        this.mAd_FullAds = mAd_FullAds;
        fullAds = this.mAd_FullAds.split(",");
    }

    protected void setBannerAds(String mAd_BannerAds){
        this.mAd_BannerAds = mAd_BannerAds;
        bannerAds = this.mAd_BannerAds.split(",");
    }

    protected void setVideoAds(String mAd_VideoAds){
        this.mAd_VideoAds = mAd_VideoAds;
        videoAds = this.mAd_VideoAds.split(",");
    }

    protected void onDestroy(){
        // Stops the periodic task started by initWithGameActivity.
        if(mTimer != null){
            Log.e(TAG,"mTimer Cancel");

            mTimer.cancel();
        }
    }

    protected void setIsTimeOut(boolean isTimeOut){
        this.isTimeOut = isTimeOut;
    }

    public boolean getIsTimeOut(){
         return isTimeOut;
    }

    protected void setIsVideoTimeOut(boolean isVideoTimeOut){
        this.isVideoTimeOut = isVideoTimeOut;
    }

    public boolean getIsVideoTimeOut(){
        return isVideoTimeOut;
    }

    private void initLocalAdIdx(){
        // Reads the same preferences file that saveLocalAdIdx writes. Each kind starts one past
        // its saved index and wraps: saved openId 2 with three open tags gives 3, then 0. A
        // missing key reads -1 and gives 0. Needs mAppActivity and built arrays.
        SharedPreferences pref = mAppActivity.getSharedPreferences(fileName + "all_Ad_id", Context.MODE_PRIVATE);
        openIdx = pref.getInt("openId",-1);
        if (openIdx == -1){
            openIdx = 0;
        }else {
            openIdx++;
        }
        if (openIdx >= openAds.length){
            openIdx = 0;
        }
        fullIdx = pref.getInt("fullId",-1);
        if (fullIdx == -1){
            fullIdx = 0;
        }else {
            fullIdx++;
        }
        if (fullIdx >= fullAds.length){
            fullIdx = 0;
        }
        bannerIdx = pref.getInt("bannerId",-1);
        if (bannerIdx == -1){
            bannerIdx = 0;
        }else {
            bannerIdx++;
        }
        if (bannerIdx >= bannerAds.length){
            bannerIdx = 0;
        }
        videoIdx = pref.getInt("videoId",-1);
        // No -1 check is needed here, since a missing key reads -1 and the increment gives 0.
        videoIdx++;
        if (videoIdx >= videoAds.length){
            videoIdx = 0;
        }
        Log.e("IDX ","open=" + openIdx +  " -- banner=" + bannerIdx +  " -- full=" + fullIdx);
    }

    private void saveLocalAdIdx(AD_TYPE ad_type){
        // Each kind is stored under its own key; apply() updates memory at once and writes to disk
        // in the background.
        SharedPreferences pref = mApplication.getSharedPreferences(fileName + "all_Ad_id", Context.MODE_PRIVATE);
        switch (ad_type){
            case OPEN:
                pref.edit().putInt("openId",openIdx).apply();
                break;
            case FULL:
                pref.edit().putInt("fullId",fullIdx).apply();
                break;
            case BANNER:
                pref.edit().putInt("bannerId",bannerIdx).apply();
                break;
            case VIDEO:
                pref.edit().putInt("videoId",videoIdx).apply();
                break;
        }
    }



    protected  void initAds(String data){
        // Keys map as OpenScreenAd to open, BannerAd to banner, InterstitialAd to full and Video
        // to video. On a JSONException the stack trace is printed, setters that already ran keep
        // their lists, and the indices are not restored.
        try {
            JSONObject jsonObject = new JSONObject(data);
            Log.e("ParseAdjson2",data);
            if (jsonObject.has("OpenScreenAd")){
                setOpenAds(jsonObject.getString("OpenScreenAd"));
            }
            if (jsonObject.has("BannerAd")){
                setBannerAds(jsonObject.getString("BannerAd"));
            }
            if (jsonObject.has("InterstitialAd")){
                setFullAds(jsonObject.getString("InterstitialAd"));
            }
            if (jsonObject.has("Video")){
                setVideoAds(jsonObject.getString("Video"));
            }
            if (jsonObject.has("refreshtime")){
                AdsManager.RELOADBANNER = jsonObject.getInt("refreshtime") * 60 * 1000;
                Log.e("RELOADBANNER","== " + AdsManager.RELOADBANNER);
            }
            // This runs after the setters, so wrapping uses the new list lengths. A list that the
            // config leaves out keeps its default tags.
            initAds();
            initLocalAdIdx();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    };


    /**
     * Becomes true through showAdSuccess(BANNER).
     */
    protected boolean isBannerShow(){
        return isBannerShow;
    }

    protected void setIsBannerShow(boolean bannerShow){
         isBannerShow = bannerShow;
    }
}
