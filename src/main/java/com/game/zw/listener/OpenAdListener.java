package com.game.zw.listener;

/**
 * Single callback asking for the splash ad to be loaded again.
 */
public interface OpenAdListener {
    void resetSplashAdLoad();
}
