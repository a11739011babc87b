// Stand-in for the missing part of the Alipay mobile security SDK (com.alipay.apmobilesecuritysdk.f): a task queue that
// c drains on its own thread; c calls access$6700 when its run ends, and the next task starts a new run.
package com.alipay.apmobilesecuritysdk.f;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class b {
    final List<Runnable> c = Collections.synchronizedList(new LinkedList<Runnable>());
    private boolean running;

    synchronized void a(Runnable task) {
        c.add(task);
        if (!running) {
            running = true;
            new Thread(new c(this)).start();
        }
    }

    static void access$6700(b owner) {
        synchronized (owner) {
            owner.running = false;
        }
    }
}
