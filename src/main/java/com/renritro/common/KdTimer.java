/*
 * Runs a periodic timer on its own thread, calling the subclass's onTick about every mTimeoutMs
 * while running. __start launches the thread once, __resume and __pause switch ticking on and off,
 * and __destory ends the loop. The control methods are synchronized on the timer, and run reads
 * the flags and signals through mCmdSync. The timer starts paused, so ticks begin only after
 * __resume.
 */
package com.renritro.common;

import android.util.Log;

public abstract class KdTimer extends Thread {

    private String _TAG = "KdTimer";
    private final long mTimeoutMs;
    /**
     * mAlive keeps the thread loop going; mRun chooses ticking over idling.
     */
    private boolean mAlive;
    private boolean mRun;
    private long mLastTick;
    private Object mCmdSync;



    public KdTimer(long timeoutMs, String name) {
        mTimeoutMs = timeoutMs;
        mAlive = false;
        mRun = false;
        mCmdSync = new Object();
        setName(name);
        if (name != null) {
            _TAG = name;
        }
    }

    public final synchronized void __start() {
        if (!mAlive) {
            mAlive = true;
            __reset();

            super.start();
            Log.e(_TAG, "Timer Start");
        } else {
            Log.e(_TAG, "Already Timer started!!!");
        }
    }

    public final synchronized void __pause() {
        Log.e(_TAG, "Timer Paused");
        mRun = false;
        // Called from the timer thread itself, or while its run loop is not going, it must not wait,
        // because only that loop sends the notify that ends the wait.
        if (mAlive && Thread.currentThread().getId() != super.getId()) {
            super.interrupt();
            // 콜 플로우 멈출때까지 대기 //
            synchronized (mCmdSync) {
                try {
                    // The run loop's idle branch notifies every 5 ms once mRun is false; the
                    // interrupt above cuts a pending sleep short so that happens quickly.
                    mCmdSync.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final synchronized void __reset() {
        mLastTick = System.currentTimeMillis();
    }

    public final synchronized void __resume() {
        Log.e(_TAG, "Timer Resume");
        mRun = true;
        __reset();

        if (Thread.currentThread().getId() != super.getId()) {
            // The interrupt wakes the idle 5 ms sleep so ticking starts without delay.
            super.interrupt();
        }
    }

    public final synchronized void __destory() {
        Log.e(_TAG, "Timer Destory");
        mRun = false;
        mAlive = false;
        if (Thread.currentThread().getId() != super.getId()) {
            super.interrupt();
        }
    }

    @Override
    public final void run() {
        while (mAlive) {
            try {
                if (mRun) {
                    while (mRun) {
                        long curTick = System.currentTimeMillis();
                        // The next tick is due mTimeoutMs after the last one. Example: with
                        // mLastTick at 1000, a 500 ms timeout and the time now 1200, the thread
                        // sleeps 300 ms, wakes at 1500, and onTick gets period 500. If onTick
                        // overran so that waitTick is not positive, the next call comes at once
                        // with the longer measured period.
                        long waitTick = (mLastTick + mTimeoutMs) - curTick;
                        if (0 < waitTick) {
                            Thread.sleep(waitTick);
                        }

                        long afterTick = System.currentTimeMillis();
                        long periodTick = (afterTick - mLastTick);
                        mLastTick = afterTick;
                        onTick(periodTick);
                    }
                } else {
                    synchronized (mCmdSync) {
                        mCmdSync.notify();
                    }
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                Log.e(_TAG, e.toString());
            }
        }
    }

    public abstract void onTick(long period) throws InterruptedException;
}
