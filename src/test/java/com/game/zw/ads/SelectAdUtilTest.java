/*
 * Robolectric tests of SelectAdUtil. The first test checks that repeated random picks never return
 * the previous type, and that any null or empty input gives AD_UNKNOW. The second checks that each
 * tag array maps position by position onto its id array. It also checks that misplaced,
 * wrong-case, empty or null tags give AD_UNKNOW.
 */
package com.game.zw.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectAdUtilTest {

    @Test
    public void randomAdTypeNeverRepeatsAndIsUnknownWithoutInput() {
        Context ctx = RuntimeEnvironment.getApplication();
        int[] weights = {SelectAdUtil.AD_FULL_TENCENT, SelectAdUtil.AD_FULL_ADROI, SelectAdUtil.AD_FULL_QY};
        // The first pick only seeds previous and is never checked itself.
        int previous = SelectAdUtil.DecideRandomAdType(ctx, "ads", "full", weights);
        // Fifty more draws, each compared with the one before, so with three candidates the same
        // type may never come twice in a row.
        for (int i = 0; i < 50; i++) {
            int pick = SelectAdUtil.DecideRandomAdType(ctx, "ads", "full", weights);
            assertNotEquals(previous, pick);
            previous = pick;
        }
        // A one-element array must return its only element rather than AD_UNKNOW, even though no
        // alternative exists.
        assertEquals(SelectAdUtil.AD_FULL_QY, SelectAdUtil.DecideRandomAdType(ctx, "ads", "one", new int[]{SelectAdUtil.AD_FULL_QY}));
        assertEquals(SelectAdUtil.AD_UNKNOW, SelectAdUtil.DecideRandomAdType(null, "ads", "full", weights));
        assertEquals(SelectAdUtil.AD_UNKNOW, SelectAdUtil.DecideRandomAdType(ctx, null, "full", weights));
        assertEquals(SelectAdUtil.AD_UNKNOW, SelectAdUtil.DecideRandomAdType(ctx, "ads", null, weights));
        assertEquals(SelectAdUtil.AD_UNKNOW, SelectAdUtil.DecideRandomAdType(ctx, "ads", "full", null));
        assertEquals(SelectAdUtil.AD_UNKNOW, SelectAdUtil.DecideRandomAdType(ctx, "ads", "full", new int[0]));
    }

    @Test
    public void tagLookupsMapEachListsTagsAndNothingElse() {
        // Relies on each *_TAG_KEYS array lining up index by index with its *_KEYS array of ids.
        for (int i = 0; i < SelectAdUtil.SPLASH_TAG_KEYS.length; i++) {
            assertEquals(SelectAdUtil.SPLASH_KEYS[i], SelectAdUtil.GetSplashAdIdByTag(SelectAdUtil.SPLASH_TAG_KEYS[i]));
        }
        for (int i = 0; i < SelectAdUtil.BANNER_TAG_KEYS.length; i++) {
            assertEquals(SelectAdUtil.BANNER_KEYS[i], SelectAdUtil.GetBannerAdIdByTag(SelectAdUtil.BANNER_TAG_KEYS[i]));
        }
        for (int i = 0; i < SelectAdUtil.FULL_TAG_KEYS.length; i++) {
            assertEquals(SelectAdUtil.FULL_KEYS[i], SelectAdUtil.GetFullAdIdByTag(SelectAdUtil.FULL_TAG_KEYS[i]));
        }
        for (int i = 0; i < SelectAdUtil.VIDEO_TAG_KEYS.length; i++) {
            assertEquals(SelectAdUtil.VIDEO_KEYS[i], SelectAdUtil.GetVideoAdIdByTag(SelectAdUtil.VIDEO_TAG_KEYS[i]));
        }
        // BANNER_CHANCE is checked by name, apart from the loop over the banner tags.
        assertEquals(SelectAdUtil.AD_BANNER_CHANCE, SelectAdUtil.GetBannerAdIdByTag("BANNER_CHANCE"));
        // A valid banner tag is unknown to the splash lookup, and its lower-case form is unknown
        // to the banner lookup, so each lookup knows only its own tags and matches
        // case-sensitively.
        assertEquals(SelectAdUtil.AD_UNKNOW, SelectAdUtil.GetSplashAdIdByTag("BANNER_TENCENT"));
        assertEquals(SelectAdUtil.AD_UNKNOW, SelectAdUtil.GetBannerAdIdByTag("banner_tencent"));
        assertEquals(SelectAdUtil.AD_UNKNOW, SelectAdUtil.GetFullAdIdByTag(""));
        assertEquals(SelectAdUtil.AD_UNKNOW, SelectAdUtil.GetVideoAdIdByTag(null));
    }
}
