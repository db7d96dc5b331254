/*
 * Runs a subclass's work on a fresh background thread and then hands control back to the main
 * thread. execute() starts a NotMainThread, whose run() calls doInNewThread() and, once that
 * returns, sends a message to a MainHandler, which calls handleDataInMainThread(). The main-thread
 * step therefore always follows the background step. Each execute() call starts its own new
 * thread.
 */
package com.valvozo.wentianji.pay.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 一个开启新线程处理耗时任务的执行类。使用时应该继承该类，并重写doInNewThread()和handleDataInMainThread()方法。
 * */
public abstract class NewThreadTask {
    private class NotMainThread extends Thread {

        @Override
        public void run() {
            doInNewThread();
            // The handler is bound to the main looper no matter which thread creates it, so its
            // message is delivered on the main thread.
            Handler handler = new MainHandler(NewThreadTask.this);
            handler.removeMessages(0);
            handler.sendMessage(handler.obtainMessage());
        }
    }

    private static class MainHandler extends Handler {
        private NewThreadTask mTask;

        public MainHandler(NewThreadTask task) {
            super(Looper.getMainLooper());
            mTask = task;
        }

        @Override
        public void handleMessage(Message msg) {
            mTask.handleDataInMainThread();
        }
    }

    public void execute() {
        NotMainThread thread = new NotMainThread();
        thread.start();
    }

    /**
     * watch out the fact that it works in new thread.
     * */
    public abstract void doInNewThread();

    /**
     * watch out the fact that it works in main thread.
     * */
    public abstract void handleDataInMainThread();
}
