/*
 * Runs a subclass's getData on the shared thread pool, then calls its handleDataInUIThread on the
 * main thread through a handler bound to the main looper. Subclasses fill their input fields first
 * and then call execute.
 */
package com.valvozo.wentianji.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.thread.ThreadPool;

public abstract class BaseTask {
	protected boolean getDataSucceed = false;
	UIHandler uiHandler = new UIHandler(this);

	protected void execute() {
		NotUIRunnable runnable = new NotUIRunnable();
		ThreadPool.getInstance().executorService.execute(runnable);
	}

	public abstract void getData();

	public abstract void handleDataInUIThread();

	private static class UIHandler extends Handler {
		private BaseTask baseTask;

		public UIHandler(BaseTask task) {
			super(Looper.getMainLooper());
			this.baseTask = task;
		}

		@Override
		public void handleMessage(Message msg) {
			baseTask.handleDataInUIThread();
		}

	}

	private class NotUIRunnable implements Runnable {

		@Override
		public void run() {
			getData();
			// Drops any earlier result message still queued for this task, so at most one result
			// callback waits; obtainMessage uses the same what value of 0.
			uiHandler.removeMessages(0);
			uiHandler.sendMessage(uiHandler.obtainMessage());

		}
	}
	
	public BaseResult getFailResult(String msg) {
		BaseResult result = new BaseResult();
		result.setStatus("5");
		result.setMessage(msg);
		return result;
	}

}
