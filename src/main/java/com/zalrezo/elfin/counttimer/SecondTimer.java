/*
 * Countdown in whole seconds, driven by a Handler on the thread that creates the timer; each tick
 * recomputes the time left from uptime instead of counting posts, so late delivery does not add
 * drift.
 */
package com.zalrezo.elfin.counttimer;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 按秒倒计时：start() 后立即 onTick(总秒数)，之后每秒 onTick(剩余秒数)，到 0 时 onFinish()
 */
public abstract class SecondTimer {

    private static final int ONE_SECOND = 1000;

    private final int mSecondsInFuture;
    private long mStopTime;
    private Handler mHandler = new Handler();

    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Rounds up, so the count shows whole seconds still to run: with 2300 ms left, (2300 +
            // 999) / 1000 = 3.
            int secondsLeft = (int) ((mStopTime - SystemClock.uptimeMillis() + ONE_SECOND - 1) / ONE_SECOND);
            if (secondsLeft <= 0) {
                onFinish();
                return;
            }
            onTick(secondsLeft);
            // Posts the next run for the moment the count drops by one: with 3 seconds left it
            // runs at stop - 2000 and then reports 2.
            mHandler.postAtTime(this, mStopTime - (secondsLeft - 1) * ONE_SECOND);
        }
    };

    public SecondTimer(int secondsInFuture) {
        mSecondsInFuture = secondsInFuture;
    }

    public void start() {
        // Drops any pending tick so that calling start() again does not leave two tick chains
        // running.
        cancel();
        mStopTime = SystemClock.uptimeMillis() + mSecondsInFuture * ONE_SECOND;
        mTick.run();
    }

    public void cancel() {
        mHandler.removeCallbacks(mTick);
    }

    protected abstract void onTick(int secondsLeft);

    public abstract void onFinish();
}
