package com.game.zw.listener;

/**
 * Callbacks through which a video ad reports closing, failure and a timeout flag.
 */
public interface VideoAdListener {
    void close();

    void showFail();

    void isAdTimeOut(boolean timeOut);
}
