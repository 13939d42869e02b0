/*
 * Drives XuanleAdManager and AdsManager inside a running game. setUp opens the game for one user
 * and installs recording listeners. It also sets a config with two tags for every ad kind except
 * video, which has one. Most tests call nextAds, the failure path, then check AdsManager's current
 * tag and the listener calls. reported() drains the record, so each assertion sees only the calls
 * made since the previous one.
 */
package com.game.zw.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.game.zw.listener.FullAdListener;
import com.game.zw.listener.OpenAdListener;
import com.game.zw.listener.VideoAdListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.AppRun;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad manager as the game calls it once the app has started and a user is in the game.
 */
@RunWith(RobolectricTestRunner.class)
public class XuanleAdManagerTest {

    /**
     * Shared by all three recorders, so calls from every listener type land in one ordered list.
     */
    private final List<String> reports = new ArrayList<>();
    private final XuanleAdManager ads = XuanleAdManager.getInstance();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // get() takes the GameActivity that AppRun reached through AppActivity, whose onCreate has
        // already called initWithAppActivity on this manager.
        game = AppRun.startGame("200001").get();
        ads.setOpenAdListener(recorder(OpenAdListener.class, "open"));
        ads.setFullAdListener(recorder(FullAdListener.class, "full"));
        ads.setRewardAdListener(recorder(VideoAdListener.class, "video"));
        // These lists set the order nextAds walks through: for example, one open failure moves
        // from SPLASH_TENCENT to SPLASH_ADROI.
        ads.initAds("{\"OpenScreenAd\":\"SPLASH_TENCENT,SPLASH_ADROI\",\"BannerAd\":\"BANNER_TENCENT,BANNER_ADROI\","
                + "\"InterstitialAd\":\"FULL_TENCENT,FULL_ADROI\",\"Video\":\"VIDEO_MINTEGRAL\",\"refreshtime\":3}");
    }

    /**
     * A listener as the game hands it in, noting each call with its argument.
     */
    private <T> T recorder(Class<T> type, String name) {
        // The proxy returns null for every call, which suits these void methods; each entry is
        // name, method and first argument, for example "full isAdTimeOut false".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // args is null for methods without arguments, giving entries such as "video close".
            reports.add(name + " " + method.getName() + (args == null ? "" : " " + args[0]));
            return null;
        }));
    }

    private List<String> reported() {
        List<String> copy = new ArrayList<>(reports);
        reports.clear();
        return copy;
    }

    @Test
    public void initAdsReplacesTheTagsAndStartsAfterTheLastSuccess() {
        // Marks the current tag of three kinds as shown, at index 0 of each list, before the
        // config is replaced.
        AdsManager manager = AdsManager.getInstance();
        manager.showAdSuccess(AdsManager.AD_TYPE.OPEN);
        manager.showAdSuccess(AdsManager.AD_TYPE.BANNER);
        manager.showAdSuccess(AdsManager.AD_TYPE.VIDEO);
        ads.initAds("{\"OpenScreenAd\":\"SPLASH_QY,SPLASH_FOX,SPLASH_TESTIN\",\"BannerAd\":\"BANNER_QY,BANNER_FOX\","
                + "\"InterstitialAd\":\"FULL_QY,FULL_FOX\",\"Video\":\"VIDEO_QY,VIDEO_LK\",\"refreshtime\":1}");
        // Each list restarts one position after its last success. Open succeeded at index 0, so
        // the new list starts at index 1, SPLASH_FOX. FULL had no success and stays at index 0,
        // FULL_QY.
        assertEquals("SPLASH_FOX", manager.currentAd(AdsManager.AD_TYPE.OPEN));
        assertEquals("BANNER_FOX", manager.currentAd(AdsManager.AD_TYPE.BANNER));
        assertEquals("FULL_QY", manager.currentAd(AdsManager.AD_TYPE.FULL));
        assertEquals("VIDEO_LK", manager.currentAd(AdsManager.AD_TYPE.VIDEO));

        // A first config that leaves out a list keeps that list's default tags.
        AdsManager first = new AdsManager();
        // A fresh manager untouched by setUp's config, prepared in the app's order: application,
        // then activity, then config.
        first.initWithApplication(RuntimeEnvironment.getApplication());
        first.initWithAppActivity(game);
        first.initAds("{\"OpenScreenAd\":\"SPLASH_QY\",\"BannerAd\":\"BANNER_QY\",\"InterstitialAd\":\"FULL_QY\"}");
        assertEquals("VIDEO_MINTEGRAL", first.currentAd(AdsManager.AD_TYPE.VIDEO));
    }

    @Test
    public void openFailuresReloadTheNextTagUntilEachHasFailed() {
        // The first failure of two splash tags moves the current tag to SPLASH_ADROI.
        ads.nextAds(AdsManager.AD_TYPE.OPEN);
        assertEquals("SPLASH_ADROI", AdsManager.getInstance().currentAd(AdsManager.AD_TYPE.OPEN));
        ads.nextAds(AdsManager.AD_TYPE.OPEN);
        // Two failures give two reload requests. The third call, with both tags already failed,
        // gives none.
        assertEquals(Arrays.asList("open resetSplashAdLoad", "open resetSplashAdLoad"), reported());
        ads.nextAds(AdsManager.AD_TYPE.OPEN);
        assertEquals(Arrays.asList(), reported());
    }

    @Test
    public void fullFailuresShowTheNextTagThenReportTheFailure() {
        // The first full failure moves on to FULL_ADROI.
        ads.nextAds(AdsManager.AD_TYPE.FULL);
        assertEquals("FULL_ADROI", AdsManager.getInstance().currentAd(AdsManager.AD_TYPE.FULL));
        ads.nextAds(AdsManager.AD_TYPE.FULL);
        // Each of the first two failures reports isGameRequest false and then close.
        assertEquals(Arrays.asList("full isGameRequest false", "full close", "full isGameRequest false", "full close"), reported());
        ads.nextAds(AdsManager.AD_TYPE.FULL);
        // With both tags tried, the third failure's record holds isAdTimeOut false and showFail,
        // each preceded by isGameRequest false.
        assertEquals(Arrays.asList("full isGameRequest false", "full isAdTimeOut false", "full isGameRequest false", "full showFail"), reported());
        // With the timeout flag set, a further failure reports nothing; the flag is cleared at
        // once so the next step starts without it.
        ads.setIsTimeOut(true);
        ads.nextAds(AdsManager.AD_TYPE.FULL);
        ads.setIsTimeOut(false);
        assertEquals(Arrays.asList(), reported());
        // showFull(true) reports only close.
        ads.showFull(true);
        assertEquals(Arrays.asList("full close"), reported());
    }

    @Test
    public void bannerFailureEmptiesTheBannerAndMovesToTheNextTag() {
        // The container is filled by hand so the test can see a banner failure remove its views.
        ViewGroup banner = ads.getBannerView();
        banner.addView(new View(game));
        ads.nextAds(AdsManager.AD_TYPE.BANNER);
        assertEquals(0, banner.getChildCount());
        assertEquals("BANNER_ADROI", AdsManager.getInstance().currentAd(AdsManager.AD_TYPE.BANNER));
    }

    @Test
    public void videoFailuresRetryThenReportTheFailure() {
        // Only one video tag: the first failure reports close, the second reports isAdTimeOut
        // false and then showFail.
        ads.nextAds(AdsManager.AD_TYPE.VIDEO);
        assertEquals(Arrays.asList("video close"), reported());
        ads.nextAds(AdsManager.AD_TYPE.VIDEO);
        assertEquals(Arrays.asList("video isAdTimeOut false", "video showFail"), reported());
        // Unlike full ads, a video failure with its timeout flag set still reports isAdTimeOut
        // false and showFail.
        ads.setIsVideoTimeOut(true);
        ads.nextAds(AdsManager.AD_TYPE.VIDEO);
        ads.setIsVideoTimeOut(false);
        assertEquals(Arrays.asList("video isAdTimeOut false", "video showFail"), reported());
        // Together the two calls report showFail and then close.
        ads.showVideo();
        ads.showRewardVideo("");
        assertEquals(Arrays.asList("video showFail", "video close"), reported());
    }

    @Test
    public void longInitWithApplicationStartsCrashReporting() {
        // The long overload, given 0x44 and eight nulls, still starts crash reporting, read back
        // here through CrashReport's app id.
        ads.initWithApplication(RuntimeEnvironment.getApplication(), 0x44, null, null, null, null, null, null, null, null);
        assertEquals("BUGLY_APP_ID_PLACEHOLDER", CrashReport.getAppID());
    }
}
