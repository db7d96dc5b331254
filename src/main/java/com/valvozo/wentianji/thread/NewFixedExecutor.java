package com.valvozo.wentianji.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享的固定线程池。The push client keeps one thread for its whole life, and some callers wait on
 * a task of this pool, so it has several threads.
 */
public class NewFixedExecutor {

	private static final int THREAD_COUNT = 5;

	private static ExecutorService mExecutor;

	public static synchronized ExecutorService getNewFixedThreadPoolInstance() {
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
		}
		return mExecutor;
	}
}
