package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.game.zw.base.SendRequestHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Android's part for the app under Robolectric: delivers the login service's answers and
 * starts each activity that the app starts.
 */
public final class AppRun {

    /**
     * Waits for the login requests in flight and delivers their answers on the main thread.
     */
    public static void awaitRequests() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SendRequestHelper) {
                thread.join(20000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that the app started last, after pausing the one on screen, as Android
     * would; null when the app started none.
     */
    public static ActivityController<? extends Activity> next(ActivityController<? extends Activity> screen) throws Exception {
        awaitRequests();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        screen.pause().stop();
        if (screen.get().isFinishing()) {
            screen.destroy();
        }
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /**
     * The game screen as AppActivity opens it after a good login of the user.
     */
    public static ActivityController<? extends Activity> startGame(String userId) throws Exception {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("user_id", userId);
        return next(Robolectric.buildActivity(AppActivity.class, login).setup());
    }
}
