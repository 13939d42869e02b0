package com.jxyx.net;

/**
 * The signed-in user as the game sees it.
 */
public class ScoreInterface {

    /**
     * Set from the login's extras; empty until a login.
     */
    public static String user_id = "";

    /**
     * True while the user is in the game.
     */
    public static boolean isLogin;

    public static void OnGameCreate() {
        isLogin = true;
    }
}
