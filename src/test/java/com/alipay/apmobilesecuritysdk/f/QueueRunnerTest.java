package com.alipay.apmobilesecuritysdk.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;

/**
 * Job 86: the runner drains its owner's queue in order, passes over an empty slot, then frees the owner,
 * so the next task queued starts a new run.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueRunnerTest {

    @Test
    public void drainsTheQueueSkipsAnEmptySlotAndFreesItsOwner() throws Exception {
        b owner = new b();
        List<String> ran = new Vector<>();
        List<Thread> threads = new Vector<>();
        // The first task blocks on this gate for up to 5 s, so the two calls after it are made
        // while it is still waiting.
        CountDownLatch gate = new CountDownLatch(1);
        owner.a(() -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ran.add("one");
        });
        // A null slot between two tasks, which the test expects to be passed over.
        owner.a(null);
        owner.a(() -> {
            ran.add("two");
            threads.add(Thread.currentThread());
        });
        gate.countDown();
        for (long end = System.currentTimeMillis() + 5000; threads.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Join the thread that ran "two" so that its work has finished before owner.c is checked.
        threads.get(0).join(5000);
        assertTrue(owner.c.isEmpty());

        owner.a(() -> threads.add(Thread.currentThread()));
        for (long end = System.currentTimeMillis() + 5000; threads.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("one", "two"), ran);
        assertEquals(2, threads.size());
        // A different thread for the task queued after the drain shows that a new run was started.
        assertNotSame(threads.get(0), threads.get(1));
    }
}
