/*
 * Lets subclasses run work off the UI thread by overriding three hooks. onStarted runs before the
 * work, onBackground runs on the worker with start's parameters, and onComplete gets its result on
 * the UI thread. start creates a new inner task only after the current one has finished or been
 * cancelled, and does nothing while one is running. stop cancels a running task, and onComplete is
 * then not called.
 */
package com.mivovel.common.task;

import android.os.AsyncTask;

import com.mivovel.common.Util;

/**
 * Function : 多线程处理类(支持不同的数据类型)
 *
 */
public class Task<Param,Result> {

    private Async<Param,Result> mAsync = new Async<>();

    public final void stop() {
        if( isRunning() ){
            mAsync.cancel(true);
            // The flag is cleared here because onPostExecute, which normally clears it, is not
            // called for a cancelled AsyncTask.
            mAsync.isRunning = false;
        }
    }

    /**
     * A task that already finished or was cancelled is replaced, since an AsyncTask cannot be
     * executed twice.
     */
    public final void start(Param... params) {
        if(mAsync.isCancelled() || mAsync.isActioned()){
            mAsync = new Async<>();
        }
        if( !mAsync.isRunning() ){
            Util.multiThreadAsyncTask(mAsync,params);
        }
    }

    public boolean isRunning(){
        return mAsync.isRunning();
    }

    /**
     * Describe:内部异步任务
     *
     */
    private class Async<P, R> extends AsyncTask<P, Void, R> {
        private boolean isActioned;
        private boolean isRunning;

        public void stop() {
            if (isRunning()) {
                isActioned = true;
                cancel(true);
            }
        }

        public void start(P... params) {
            Util.multiThreadAsyncTask(this,params);
        }

        public boolean isRunning(){
            return isRunning;
        }

        public boolean isActioned(){
            return  isActioned;
        }

        @Override
        protected void onPreExecute() {
            isRunning = true;
            onStarted();
        }

        @Override
        protected R doInBackground(P... params) {
            // The casts bridge the inner P and R to the outer Param and Result, since Async is
            // only created as Async<Param, Result>.
            return (R) onBackground((Param[]) (Object[]) params);
        }

        @Override
        protected void onPostExecute(R result) {
            isRunning = false;
            // Marks the task as used, so the next start creates a fresh Async.
            isActioned = true;
            onComplete((Result) result);
        }
    }

    protected void onStarted(){};
    protected Result onBackground(Param... params){return null;};
    protected void onComplete(Result result){};
}
