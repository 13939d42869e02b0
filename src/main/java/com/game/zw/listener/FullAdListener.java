package com.game.zw.listener;

/**
 * Callbacks through which a full-screen ad reports closing, failure, and request and timeout
 * flags.
 */
public interface FullAdListener {
    void close();

    void showFail();

    void isGameRequest(boolean request);

    void isAdTimeOut(boolean timeOut);
}
