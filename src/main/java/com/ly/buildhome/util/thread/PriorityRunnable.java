package com.ly.buildhome.util.thread;

import com.ly.buildhome.joggle.OnComponetClick;

/**
 * 自定义可排序Runnable
 */
public abstract class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {

    private int priority;
    private OnComponetClick componetClick;
    private Runnable runnable;

    public PriorityRunnable(int priority,Runnable run,OnComponetClick componetClick) {
        // Negative priorities are rejected, so every stored priority is zero or more.
        if(priority < 0) {
            throw new IllegalArgumentException();
        }
        this.priority = priority;
        this.componetClick  = componetClick;
        this.runnable = run;
    }


    @Override
    public int compareTo(PriorityRunnable another) {
        int my = this.getPriority();
        int other = another.getPriority();
        // Higher priority sorts first: compareTo returns 1 when this priority is lower, so a
        // priority queue polls the largest value first. Equal priorities give no order.
        return my < other ? 1 : my > other ? -1 : 0;
    }

    @Override
    public void run() {
        doSomething(componetClick);
    }

    public int getPriority() {
        return priority;
    }

    public abstract void doSomething(OnComponetClick componetClick);
}
