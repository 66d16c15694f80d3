/*
 * Callback that a BaseTimerTask invokes on every timer tick.
 */
package com.brinebex.app.utils.timer;

public interface ITimerListener {
    void onTimer();
}
