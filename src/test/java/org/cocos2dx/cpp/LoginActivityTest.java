/*
 * Tests the login screen against a local HTTPS login service reached through the JVM's proxy
 * settings. setUp starts a fresh service with debug off and no user in the game, so the screen
 * waits for input. login() fills both fields, clicks, and waits for the request thread so its
 * answer has reached the screen. Results are read from the next started activity, the showing
 * dialog's tip text, or the latest toast.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.zw.ads.XuanleAdManager;
import com.game.zw.common.R;
import com.jxyx.net.ScoreInterface;
import loginservice.LoginService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginService service;

    @Before
    public void setUp() throws Exception {
        // Debug off stops the screen from logging in by itself, and isLogin false stops it from
        // jumping to the game.
        XuanleAdManager.ISDEBUG = false;
        ScoreInterface.isLogin = false;
        service = new LoginService();
        service.useAsProxy();
    }

    @After
    public void tearDown() throws Exception {
        // stop() closes the proxy port but leaves the JVM proxy properties pointing at it until
        // the next useAsProxy.
        service.stop();
    }

    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void login(LoginActivity screen, String account, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.zhanghao_input)).setText(account);
        ((EditText) screen.findViewById(R.id.mima_input)).setText(password);
        screen.findViewById(R.id.login_btn).performClick();
        // The click starts a SendRequestHelper thread; awaitRequests joins it and runs the main
        // looper so the handler's message is handled before the asserts.
        AppRun.awaitRequests();
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog still showing counts, so one dismissed earlier gives null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String dialogText() {
        // Expects a dialog to be showing, since it dereferences shownDialog() directly.
        return ((TextView) shownDialog().findViewById(R.id.content_tip)).getText().toString();
    }

    @Test
    public void goodLoginOpensTheAppWithTheUserAndRemembersThePassword() throws Exception {
        LoginActivity screen = start();
        // Turns on remembering before the login.
        screen.findViewById(R.id.jizhu_btn).performClick();
        login(screen, "10000000001", "TEST_PASSWORD_1");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // These extras come from the service's profile for account 10000000001.
        assertEquals("200001", next.getStringExtra("user_id"));
        assertEquals("测试玩家一", next.getStringExtra("user_name"));
        assertEquals("68", next.getStringExtra("game_id"));
        assertEquals("10000000001", next.getStringExtra("loginname"));
        assertTrue(screen.isFinishing());

        // The password is remembered without its plain text, and the remembered one logs in again.
        assertFalse(screen.getSharedPreferences("longin_info", 0).getAll().containsValue("TEST_PASSWORD_1"));
        // A fresh screen fills the account by itself; a bare click below must log in with the
        // remembered password.
        LoginActivity again = start();
        assertEquals("10000000001", ((EditText) again.findViewById(R.id.zhanghao_input)).getText().toString());
        again.findViewById(R.id.login_btn).performClick();
        // No login() here, so the fields keep what the screen filled in.
        AppRun.awaitRequests();
        assertEquals("200001", shadowOf(again).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void refusedLoginShowsTheServiceMessage() throws Exception {
        LoginActivity screen = start();
        login(screen, "10000000001", "TEST_PASSWORD_2");
        // The service's refusal text reaches the dialog exactly as the service sent it.
        assertEquals("密码错误", dialogText());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anotherVersionOfTheGameShowsTheUpgradeDialog() throws Exception {
        // A different gameId makes the screen show the dialog with quit_layout visible instead of
        // moving on.
        XuanleAdManager.gameId = 69;
        LoginActivity screen = start();
        login(screen, "10000000001", "TEST_PASSWORD_1");
        assertEquals(View.VISIBLE, shownDialog().findViewById(R.id.quit_layout).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyFieldShowsTheToastAndSendsNothing() throws Exception {
        LoginActivity screen = start();
        // An empty password is caught before any request: a toast shows and no dialog appears.
        login(screen, "10000000001", "");
        assertEquals("账号或密码不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());
    }

    @Test
    public void failedRequestsShowTheirReason() throws Exception {
        // With the service stopped, the proxy port refuses the connection; that IOException gives
        // the network-failure text.
        service.stop();
        login(start(), "10000000001", "TEST_PASSWORD_1");
        assertEquals("网络连接失败，请检查网络", dialogText());

        // Then a service that first fails with an HTTP error and then answers a page, not JSON.
        int[] requests = {0};
        LoginService broken = new LoginService(exchange -> {
            byte[] page = "<html>busy</html>".getBytes("UTF-8");
            // The first request gets 503 and takes the non-200 branch. Later ones get 200 with an
            // HTML page, which fails JSON parsing and gives the bad-data text.
            exchange.sendResponseHeaders(requests[0]++ == 0 ? 503 : 200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        // The new proxy replaces the stopped one in the JVM settings; the TLS context is shared,
        // so the same certificate still verifies.
        broken.useAsProxy();
        login(start(), "10000000001", "TEST_PASSWORD_1");
        assertEquals("服务器错误：HTTP 503", dialogText());
        login(start(), "10000000001", "TEST_PASSWORD_1");
        assertEquals("服务器返回的数据有误", dialogText());
        broken.stop();
    }

    @Test
    public void showPasswordTogglesItsVisibilityAndIcon() {
        LoginActivity screen = start();
        EditText password = screen.findViewById(R.id.mima_input);
        View see = screen.findViewById(R.id.see_mima);
        // Hidden by default; each click flips the transformation and swaps the eye icon.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        see.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Visible text pairs with the public icon, hidden text with the hide icon.
        assertEquals(R.mipmap.login_public_password_icon, shadowOf(see.getBackground()).getCreatedFromResId());
        see.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.login_hide_password_icon, shadowOf(see.getBackground()).getCreatedFromResId());
    }

    @Test
    public void clearButtonsShowWithTextAndEmptyTheirField() {
        LoginActivity screen = start();
        EditText account = screen.findViewById(R.id.zhanghao_input);
        View clear = screen.findViewById(R.id.clear_zhanghao);
        // An empty field's clear button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        account.setText("10000000001");
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", account.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        EditText password = screen.findViewById(R.id.mima_input);
        password.setText("secret");
        screen.findViewById(R.id.clear_mima).performClick();
        assertEquals("", password.getText().toString());
        // Clearing the password field also hides its button again.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.clear_mima).getVisibility());
    }
}
