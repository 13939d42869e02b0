/*
 * Tests the way into and out of GameActivity. setUp clears the static login state and turns the ad
 * manager's debug flag on, since the tests share these statics. With the flag on, a login screen
 * moves on by itself; the first test shows this by reaching the game without typing anything.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.game.zw.ads.XuanleAdManager;
import com.game.zw.common.R;
import com.jxyx.net.ScoreInterface;

import loginservice.LoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void setUp() {
        ScoreInterface.user_id = "";
        ScoreInterface.isLogin = false;
        XuanleAdManager.ISDEBUG = true;
    }

    @Test
    public void debugLoginLeadsThroughAppActivityIntoTheGame() throws Exception {
        LoginService service = new LoginService();
        service.useAsProxy();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        // With ISDEBUG on, the login screen starts AppActivity with no typed account; next waits
        // for the login request before looking.
        screen = AppRun.next(screen);
        assertTrue(screen.get() instanceof AppActivity);
        screen = AppRun.next(screen);
        // The service is stopped once the game is reached, since the checks below make no
        // requests.
        service.stop();

        Activity game = screen.get();
        assertTrue(game instanceof GameActivity);
        // The test accepts any user_id from 200001 to 200005.
        assertTrue(ScoreInterface.user_id.matches("20000[1-5]"));
        assertTrue(ScoreInterface.isLogin);
        View banner = game.findViewById(R.id.bannerContainer);
        assertNotNull(banner);
        // The manager's banner view is the game layout's own container, the same object.
        assertSame(banner, XuanleAdManager.getInstance().getBannerView());
    }

    @Test
    public void gameWithoutAUserGoesBackToTheLogin() {
        // Built directly with no user, as if opened without logging in.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
        assertFalse(ScoreInterface.isLogin);
    }

    @Test
    public void loginWhileInTheGameGoesStraightBack() {
        // Debug off, so the screen would wait for input; since isLogin is already true it goes
        // straight to the game instead.
        XuanleAdManager.ISDEBUG = false;
        ScoreInterface.isLogin = true;
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(GameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void destroyingTheGameLeavesItAndEmptiesTheBanner() throws Exception {
        ActivityController<? extends Activity> game = AppRun.startGame("200001");
        ViewGroup banner = game.get().findViewById(R.id.bannerContainer);
        banner.addView(new View(game.get()));
        assertTrue(ScoreInterface.isLogin);
        // The full teardown: after destroy, isLogin must be false and the container must have no
        // views.
        game.pause().stop().destroy();
        assertFalse(ScoreInterface.isLogin);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void deviceIdIsOneNonEmptyIdInTheGame() throws Exception {
        AppRun.startGame("200001");
        // Two calls in the same game must return the same id.
        String id = Device.GetDeviceGuid();
        assertFalse(id.isEmpty());
        assertEquals(id, Device.GetDeviceGuid());
    }
}
