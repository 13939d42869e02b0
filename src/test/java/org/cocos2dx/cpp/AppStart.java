/*
 * Walks the whole launch in one test and prints instead of asserting. It starts the login service
 * and builds the manifest's launcher activity. It then loops: wait for pending login requests,
 * print the current screen, move to the next started activity. The loop ends once no activity was
 * started. show() prints the user extras when the intent carries user_id, the account field and
 * any showing dialog or toast on a screen with login inputs, and the login state on a screen with
 * the banner container.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.game.zw.common.R;
import com.jxyx.net.ScoreInterface;

import loginservice.LoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its users do, with Robolectric as its host: the login service stand-in from
 * stubs/ behind the JVM's proxy setting, the manifest's launcher under GameApplication, then each
 * activity that the app starts in turn, printing each screen and what it shows. The plain test run
 * skips it; run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        LoginService service = new LoginService();
        // Must come before any request, so the app's HTTPS goes through this service's proxy and
        // trusts its certificate.
        service.useAsProxy();
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launcher is used instead of a named class, so the run starts wherever the
        // manifest says.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("app: " + app.getClass().getName() + ", launcher: " + launcher.getComponent().getClassName());
        ActivityController<? extends Activity> screen =
                Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        // AppRun.next returns null when the screen started nothing, which ends the loop.
        while (screen != null) {
            // Waiting first lets a login answer reach the screen before it is printed.
            AppRun.awaitRequests();
            show(screen.get());
            screen = AppRun.next(screen);
        }
        service.stop();
    }

    private static void show(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        Intent intent = screen.getIntent();
        if (intent.hasExtra("user_id")) {
            // Extras the login did not pass print as null.
            System.out.println("  signed-in user: " + intent.getStringExtra("loginname") + ", user_id " + intent.getStringExtra("user_id")
                    + ", name " + intent.getStringExtra("user_name") + ", score " + intent.getStringExtra("score"));
        }
        // findViewById gives null on screens without this field, which is how show recognizes the
        // login screen.
        EditText account = screen.findViewById(R.id.zhanghao_input);
        if (account != null) {
            System.out.println("  account field: " + account.getText());
            // The latest dialog may belong to an earlier screen, so it is printed only while still
            // showing.
            Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog: " + ((TextView) dialog.findViewById(R.id.content_tip)).getText());
            }
            // The latest toast is not cleared between screens in one run, so the same toast can
            // print again on a later login screen.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        if (screen.findViewById(R.id.bannerContainer) != null) {
            System.out.println("  game view with the banner container; in the game: " + ScoreInterface.isLogin);
        }
    }
}
