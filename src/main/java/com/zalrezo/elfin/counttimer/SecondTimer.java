package com.zalrezo.elfin.counttimer;

import android.os.Handler;

/**
 * 按秒倒计时：start() 后立即 onTick(总秒数)，之后每秒 onTick(剩余秒数)，到 0 时 onFinish()
 */
public abstract class SecondTimer {

    private static final int ONE_SECOND = 1000;

    private final int mSecondsInFuture;
    private int mSecondsLeft;
    private Handler mHandler = new Handler();

    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSecondsLeft == 0) {
                onFinish();
                return;
            }
            onTick(mSecondsLeft--);
            mHandler.postDelayed(this, ONE_SECOND);
        }
    };

    public SecondTimer(int secondsInFuture) {
        mSecondsInFuture = secondsInFuture;
    }

    public void start() {
        cancel();
        mSecondsLeft = mSecondsInFuture;
        mTick.run();
    }

    public void cancel() {
        mHandler.removeCallbacks(mTick);
    }

    protected abstract void onTick(int secondsLeft);

    public abstract void onFinish();
}
