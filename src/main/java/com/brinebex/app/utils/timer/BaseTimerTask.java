/*
 * Adapts an ITimerListener to java.util.TimerTask: each time the Timer fires, run forwards to
 * onTimer on the Timer's own thread.
 */
package com.brinebex.app.utils.timer;

import java.util.TimerTask;

/**
 * 每次执行时回调监听者（在 Timer 线程上）
 */
public class BaseTimerTask extends TimerTask {

    private final ITimerListener mITimerListener;

    public BaseTimerTask(ITimerListener timerListener) {
        this.mITimerListener = timerListener;
    }

    @Override
    public void run() {
        mITimerListener.onTimer();
    }
}
