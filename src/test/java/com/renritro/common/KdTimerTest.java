/*
 * Checks KdTimer's life cycle on a real thread: it ticks only between resume and pause, its thread
 * ends after destroy, and a pause called after that still returns.
 */
package com.renritro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class KdTimerTest {

    @Test
    public void ticksOnlyWhileResumedAndEndsWhenDestroyedAndAPauseAfterThatReturns() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        KdTimer timer = new KdTimer(10, "TestTimer") {
            @Override
            public void onTick(long period) {
                ticks.incrementAndGet();
            }
        };
        timer.__start();
        Thread.sleep(50);
        // Started but not resumed, the timer has not ticked in 50 ms.
        assertEquals(0, ticks.get());

        timer.__resume();
        Thread.sleep(100);
        assertTrue(ticks.get() > 0);

        timer.__pause();
        int paused = ticks.get();
        Thread.sleep(50);
        assertEquals(paused, ticks.get());

        timer.__destory();
        timer.join(1000);
        assertFalse(timer.isAlive());

        // Runs pause on a daemon thread, so that if it blocked, the bounded join below times out
        // and the assert fails instead of the test hanging.
        Thread pause = new Thread(timer::__pause);
        pause.setDaemon(true);
        pause.start();
        pause.join(1000);
        assertFalse(pause.isAlive());
    }
}
