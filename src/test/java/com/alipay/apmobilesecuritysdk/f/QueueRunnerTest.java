package com.alipay.apmobilesecuritysdk.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 86: the runner drains its owner's queue in order, passes over an empty slot, and then frees the owner,
 * so the next task queued starts a new run.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueRunnerTest {

    @Test
    public void drainsTheQueueSkipsAnEmptySlotAndFreesItsOwner() throws Exception {
        final b owner = new b();
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        final Thread[] threads = new Thread[2];
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(2);
        owner.a(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                ran.add("one");
            }
        });
        owner.a(null);
        owner.a(new Runnable() {
            @Override
            public void run() {
                ran.add("two");
                threads[0] = Thread.currentThread();
                done.countDown();
            }
        });
        gate.countDown();
        threads[0] = waitFor(done, 1, threads, 0);
        threads[0].join(5000);
        assertTrue(owner.c.isEmpty());

        owner.a(new Runnable() {
            @Override
            public void run() {
                ran.add("three");
                threads[1] = Thread.currentThread();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("one", "two", "three"), ran);
        assertNotSame(threads[0], threads[1]);
    }

    private static Thread waitFor(CountDownLatch latch, long left, Thread[] threads, int i) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (latch.getCount() > left && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(left, latch.getCount());
        return threads[i];
    }
}
