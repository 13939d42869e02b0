/*
 * Tables that map network tag strings to integer ad ids for four ad kinds (splash, banner, full,
 * video), kept as parallel tag and id arrays, with one lookup method per kind. DecideRandomAdType
 * picks an id from a given array at random while avoiding the id it returned last time, which it
 * keeps in SharedPreferences under a caller-given file and key. Every member is static.
 */
package com.game.zw.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SelectAdUtil {

    // Splash 广告类型
    public static final int AD_UNKNOW = -1;
    /**
     * Ids restart at 0 in each kind, so a number is only meaningful together with its kind;
     * AD_UNKNOW (-1) means no match or bad input.
     */
    public static final int AD_SPLASH_TENCENT = 0; // 腾讯
    public static final int AD_SPLASH_HEADLINE = 1; // 头条
    public static final int AD_SPLASH_ADROI = 2; // 阿道
    public static final int AD_SPLASH_TESTIN = 3;//闪电狗
    public static final int AD_SPLASH_FOX = 4;//狐狸
    public static final int AD_SPLASH_QY = 5;//趣盈游

    // Banner 广告类型
    public static final int AD_BANNER_TENCENT = 0;
    public static final int AD_BANNER_HEADLINE = 1;
    public static final int AD_BANNER_ADROI = 2;
    public static final int AD_BANNER_CHANCE = 3;//璟圳
    public static final int AD_BANNER_TESTIN = 4;//闪电狗
    public static final int AD_BANNER_FOX = 5;//狐狸
    public static final int AD_BANNER_QY = 6;//趣盈游
    // Full 广告类型
    public static final int AD_FULL_TENCENT = 0;//腾讯插屏
    public static final int AD_FULL_HEADLINE = 1;//头条插屏
    public static final int AD_FULL_ADROI = 2;//阿道插屏
    public static final int AD_FULL_MINTEGRAL = 3;//创邑插屏
    public static final int AD_FULL_CHANCE = 4;//璟圳插屏
    public static final int AD_FULL_MINTEGRAL_VIDEO = 5;//创邑视频插屏
    public static final int AD_FULL_HEADLINE_VIDEO = 6;//头条视频插屏
    public static final int AD_FULL_TESTIN = 7;//闪电狗插屏
    public static final int AD_FULL_FOX = 8;//狐狸插屏
    public static final int AD_FULL_QY = 9;//趣盈游插屏
    // Video 广告类型
    public static final int AD_VIDEO_TENCENT = 0;//腾讯激励
    public static final int AD_VIDEO_HEADLINE = 1;//头条激励
    public static final int AD_VIDEO_ADROI = 2;//阿道激励
    public static final int AD_VIDEO_MINTEGRAL = 3;//创邑激励
    public static final int AD_VIDEO_CHANCE = 4;//璟圳激励
    public static final int AD_VIDEO_QY = 5;//趣盈游激励
    public static final int AD_VIDEO_LK = 6;

    // 渠道定义
    public static final int CHANNEL_TENCENT = 0;//腾讯
    /**
     * Channel numbers follow their own order, apart from the ad ids: CHANNEL_LK is 4 while
     * AD_VIDEO_LK is 6.
     */
    public static final int CHANNEL_HEADLINE = 1;//头条
    public static final int CHANNEL_ADROI = 2;//阿道
    public static final int CHANNEL_MINTEGRAL = 3;//创邑
    public static final int CHANNEL_LK = 4;
    public static final int CHANNEL_TESTIN = 5;//闪电狗
    public static final int CHANNEL_FOX = 6;//狐狸
    public static final int CHANNEL_QY = 7;//趣盈游


    /**
     * Splash Keys
     */
    public static final int[] SPLASH_KEYS =
            {AD_SPLASH_TENCENT,
                    AD_SPLASH_HEADLINE,
                    AD_SPLASH_ADROI,
                    AD_SPLASH_TESTIN,
                    AD_SPLASH_FOX,
                    AD_SPLASH_QY
            };

    /**
     * Parallel to SPLASH_KEYS: the tag at position i resolves to the id at position i, so a new
     * network needs entries at the same position in both arrays.
     */
    public static final String[] SPLASH_TAG_KEYS =
            {"SPLASH_TENCENT",
                    "SPLASH_HEADLINE",
                    "SPLASH_ADROI",
                    "SPLASH_TESTIN",
                    "SPLASH_FOX",
                    "SPLASH_QY"
             };

    /**
     * Banner Keys
     */
    public static final String AD_BANNER_TENCENT_TAG = "BANNER_TENCENT";
    public static final String AD_BANNER_HEADLINE_TAG = "BANNER_HEADLINE";
    public static final String AD_BANNER_ADROI_TAG = "BANNER_ADROI";
    public static final String AD_BANNER_CHANCE_TAG = "BANNER_CHANCE";//璟圳
    public static final String AD_BANNER_TESTIN_TAG = "BANNER_TESTIN";//闪电狗
    public static final String AD_BANNER_FOX_TAG = "BANNER_FOX";//狐狸
    public static final String AD_BANNER_QY_TAG = "BANNER_QY";//趣盈游
    /**
     * Same length and order as BANNER_TAG_KEYS below, seven entries each.
     */
    public static final int[] BANNER_KEYS = {
            AD_BANNER_TENCENT,
            AD_BANNER_HEADLINE,
            AD_BANNER_ADROI,
            AD_BANNER_CHANCE,
            AD_BANNER_TESTIN,
            AD_BANNER_FOX,
            AD_BANNER_QY,
    };
    /**
     * Position i names the network whose id is BANNER_KEYS[i].
     */
    public static final String[] BANNER_TAG_KEYS =
            {
                    AD_BANNER_TENCENT_TAG,
                    AD_BANNER_HEADLINE_TAG,
                    AD_BANNER_ADROI_TAG,
                    AD_BANNER_CHANCE_TAG,
                    AD_BANNER_TESTIN_TAG,
                    AD_BANNER_FOX_TAG,
                    AD_BANNER_QY_TAG
             };


    /**
     * Full Chance keys
     */
    public static final String AD_FULL_TENCENT_TAG = "FULL_TENCENT";
    public static final String AD_FULL_HEADLINE_TAG = "FULL_HEADLINE";
    public static final String AD_FULL_ADROI_TAG = "FULL_ADROI";
    public static final String AD_FULL_MINTEGRAL_TAG = "FULL_MINTEGRAL";
    public static final String AD_FULL_CHANCE_TAG = "FULL_CHANCE";
    public static final String AD_FULL_MINTEGRAL_VIDEO_TAG = "FULL_MINTEGRAL_VIDEO";
    public static final String AD_FULL_HEADLINE_VIDEO_TAG = "FULL_HEADLINE_VIDEO";
    public static final String AD_FULL_TESTIN_TAG = "FULL_TESTIN";//闪电狗
    public static final String AD_FULL_FOX_TAG = "FULL_FOX";//狐狸
    public static final String AD_FULL_QY_TAG = "FULL_QY";//趣盈游
    /**
     * Ten ids, aligned position by position with FULL_TAG_KEYS.
     */
    public static final int[] FULL_KEYS = {
            AD_FULL_TENCENT,
            AD_FULL_HEADLINE,
            AD_FULL_ADROI,
            AD_FULL_MINTEGRAL,
            AD_FULL_CHANCE,
            AD_FULL_MINTEGRAL_VIDEO,
            AD_FULL_HEADLINE_VIDEO,
            AD_FULL_TESTIN,
            AD_FULL_FOX,
            AD_FULL_QY
    };
    public static final String[] FULL_TAG_KEYS =
            {
                    AD_FULL_TENCENT_TAG,
                    AD_FULL_HEADLINE_TAG,
                    AD_FULL_ADROI_TAG,
                    AD_FULL_MINTEGRAL_TAG,
                    AD_FULL_CHANCE_TAG,
                    AD_FULL_MINTEGRAL_VIDEO_TAG,
                    AD_FULL_HEADLINE_VIDEO_TAG,
                    AD_FULL_TESTIN_TAG,
                    AD_FULL_FOX_TAG,
                    AD_FULL_QY_TAG
            };

    /**
     * Video Chance keys
     */
    public static final String AD_VIDEO_TENCENT_TAG = "VIDEO_TENCENT";
    public static final String AD_VIDEO_HEADLINE_TAG = "VIDEO_HEADLINE";
    public static final String AD_VIDEO_ADROI_TAG = "VIDEO_ADROI";
    public static final String AD_VIDEO_MINTEGRAL_TAG = "VIDEO_MINTEGRAL";
    public static final String AD_VIDEO_CHANCE_TAG = "VIDEO_CHANCE";
    public static final String AD_VIDEO_QY_TAG = "VIDEO_QY";//趣盈游
    public static final String AD_VIDEO_LK_TAG = "VIDEO_LK";


    /**
     * Seven ids, aligned position by position with VIDEO_TAG_KEYS; GetVideoAdIdByTag relies on
     * that alignment.
     */
    public static final int[] VIDEO_KEYS = {
            AD_VIDEO_TENCENT,
            AD_VIDEO_HEADLINE,
            AD_VIDEO_ADROI,
            AD_VIDEO_MINTEGRAL,
            AD_VIDEO_CHANCE,
            AD_VIDEO_QY,
            AD_VIDEO_LK
    };
    public static final String[] VIDEO_TAG_KEYS =
            {
                    AD_VIDEO_TENCENT_TAG,
                    AD_VIDEO_HEADLINE_TAG,
                    AD_VIDEO_ADROI_TAG,
                    AD_VIDEO_MINTEGRAL_TAG,
                    AD_VIDEO_CHANCE_TAG,
                    AD_VIDEO_QY_TAG,
                    AD_VIDEO_LK_TAG
            };


    /**
     * 根据规则来随机生成一种广告渠道
     *
     * @param ctx         上下文
     * @param fileName    SharedPreferences名字
     * @param keyValue    SharedPreferences Key值
     * @param weightArray 规则表
     * @return 广告渠道，为空或错误置为AD_UNKNOW
     */
    public static int DecideRandomAdType(Context ctx, String fileName, String keyValue, int[] weightArray) {
        // Bad input returns AD_UNKNOW and a one-entry array returns its only value; neither case
        // reads or writes preferences.
        if (ctx == null || fileName == null || keyValue == null || weightArray == null) {
            return AD_UNKNOW;
        }

        if (weightArray.length == 0) {
            return AD_UNKNOW;
        }

        if (weightArray.length == 1) {
            return weightArray[0];
        }

        SharedPreferences pref = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // The id returned last time; if none is stored, a random entry is treated as previous, so
        // even the first pick avoids one value.
        int previousType = pref.getInt(keyValue, AD_UNKNOW);
        if (previousType == AD_UNKNOW) {//如果就是没有值，则随机给个值
            // Math.random() * 10000 cast to int lies in 0..9999, and the remainder by the length
            // gives a valid index, e.g. 0..2 for three entries.
            previousType = weightArray[(int) (Math.random() * 10000) % weightArray.length];
        }

        //存储队列随机广告模式
        int[] adKeys = new int[weightArray.length - 1];

        // Entries other than previousType go into an array one shorter: {0,1,2} with previous 1
        // gives {0,2}. The idx cap stops an overflow when previousType is not in the array; then
        // the last entry is left out, so previous 5 gives {0,1}.
        int idx = 0;//不包括出现过的广告位ID

        for (int i = 0; i < weightArray.length; i++) {
            if (weightArray[i] != previousType && idx < adKeys.length) {//排除上一次出现的值
                adKeys[idx] = weightArray[i];
                idx++;
            }
        }
        int newType = AD_UNKNOW;
        // With two entries the other one is always chosen, so successive calls alternate between
        // them.
        if (adKeys.length == 1) {
            newType = adKeys[0]; //新的广告ID值等于排除掉上次推出广告之外的
        } else {//否者随机给个值，排除掉上次一的广告
            newType = adKeys[(int) (Math.random() * 10000) % adKeys.length];
        }
        // Stored so the next call with the same file and key excludes it; apply() writes to disk
        // in the background.
        pref.edit().putInt(keyValue, newType).apply();

        return newType;
    }

    /**
     * 用tag来取出对应的id值
     */
    public static int GetSplashAdIdByTag(String tag) {
        // Null or empty tags return AD_UNKNOW. Matching is exact and case-sensitive, and the id at
        // the matching position is returned, so SPLASH_ADROI gives AD_SPLASH_ADROI, 2, and an
        // unknown tag gives AD_UNKNOW.
        if (TextUtils.isEmpty(tag)) {
            return AD_UNKNOW;
        }

        for (int i = 0; i < SPLASH_TAG_KEYS.length; i++) {
            if (tag.compareTo(SPLASH_TAG_KEYS[i]) == 0) {
                return SPLASH_KEYS[i];
            }
        }

        return AD_UNKNOW;
    }

    /**
     * 用tag来取出对应的id值
     */
    public static int GetBannerAdIdByTag(String tag) {
        // Same exact-match lookup over the banner tables: BANNER_CHANCE gives 3.
        if (TextUtils.isEmpty(tag)) {
            return AD_UNKNOW;
        }

        for (int i = 0; i < BANNER_TAG_KEYS.length; i++) {
            if (tag.compareTo(BANNER_TAG_KEYS[i]) == 0) {
                return BANNER_KEYS[i];
            }
        }

        return AD_UNKNOW;
    }


    /**
     * 用tag来取出对应的id值
     */
    public static int GetFullAdIdByTag(String tag) {
        // Same lookup over the full tables: FULL_MINTEGRAL_VIDEO gives 5, while FULL_MINTEGRAL
        // gives 3.
        if (TextUtils.isEmpty(tag)) {
            return AD_UNKNOW;
        }

        for (int i = 0; i < FULL_TAG_KEYS.length; i++) {
            if (tag.compareTo(FULL_TAG_KEYS[i]) == 0) {
                return FULL_KEYS[i];
            }
        }

        return AD_UNKNOW;
    }

    /**
     * 用tag来取出对应的id值
     */
    public static int GetVideoAdIdByTag(String tag) {
        // Same lookup over the video tables: VIDEO_MINTEGRAL, the default video tag in AdsManager,
        // gives 3.
        if (TextUtils.isEmpty(tag)) {
            return AD_UNKNOW;
        }

        for (int i = 0; i < VIDEO_TAG_KEYS.length; i++) {
            if (tag.compareTo(VIDEO_TAG_KEYS[i]) == 0) {
                return VIDEO_KEYS[i];
            }
        }

        return AD_UNKNOW;
    }

}
