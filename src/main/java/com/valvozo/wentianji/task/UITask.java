package com.valvozo.wentianji.task;

/**
 * doAsyn runs on a pool thread, then handleInUIThread on the main thread.
 */
public abstract class UITask extends BaseTask {

    public abstract void doAsyn();

    public abstract void handleInUIThread();

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void getData() {
        doAsyn();
    }

    @Override
    public void handleDataInUIThread() {
        handleInUIThread();
    }
}
