/*
 * Counts down once per second on a background thread and gives each new value to the subclass
 * through timeChange on the UI thread. start does nothing while a countdown is running. stop
 * cancels the task and clears its running flag, which also ends the loop.
 */
package com.mivovel.common.task;

import android.os.AsyncTask;

import com.mivovel.common.Util;

/**
 * Function : 多线程计数处理类(可用于计时器)
 */
public abstract class CountdownTask {

    private CountdownTaskImp mCountdownTaskImp;

    public void start(long time) {
        if (mCountdownTaskImp == null || !mCountdownTaskImp.isRunning) {
            mCountdownTaskImp = new CountdownTaskImp();
            Util.multiThreadAsyncTask(mCountdownTaskImp,time);
        }
    }

    public void stop() {
        if (mCountdownTaskImp != null) {
            mCountdownTaskImp.stop();
        }
    }

    public boolean isRunning(){
        return mCountdownTaskImp != null && mCountdownTaskImp.isRunning;
    }

    protected abstract void timeChange(long time);

    /**
     * Describe:多线程计时
     *
     */
    private class CountdownTaskImp extends AsyncTask<Long, Long, Void> {

        private boolean isRunning;

        public void stop() {
            if (!isCancelled()) {
                // cancel(true) interrupts the worker thread, so a pending sleep ends early; the
                // exception is caught and the loop then sees isRunning as false.
                cancel(true);
            }
            isRunning = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
        }

        @Override
        protected Void doInBackground(Long... params) {
            long time = params[0];
            // The value is decremented before each report, so start(3) reports 2, 1, 0 and -1
            // about one second apart, and the loop then exits.
            while (isRunning && time >= 0) {
                time--;
                publishProgress(time);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isRunning = false;
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            timeChange(values[0]);
        }
    }
}
