package com.alipay.apmobilesecuritysdk.f;

import android.os.Process;

/**
 * Runs the tasks queued in the owning b one after another until the queue is empty,
 * then notifies the owner that the queue has been drained.
 */
final class c implements Runnable {

    final b a;

    c(b owner) {
        this.a = owner;
    }

    @Override
    public final void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            // The queue is re-checked on every pass, so tasks added while draining also run before
            // the owner is notified.
            while (!a.c.isEmpty()) {
                Runnable runnable = (Runnable) a.c.get(0);
                a.c.remove(0);
                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
            // a failing task stops draining the queue
            return;
        } finally {
            // This runs on every exit, including after a failing task, so the owner always hears
            // that this run has ended.
            b.access$6700(a);
        }
    }
}
