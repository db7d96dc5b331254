/*
 * Provides one process-wide fixed pool of five worker threads, created on the first synchronized
 * getInstance call; tasks beyond five wait in the pool's queue.
 */
package com.valvozo.wentianji.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	private static ThreadPool mThreadPool;
	public ExecutorService executorService;
	private int num = 5;

	private ThreadPool() {
		executorService = Executors.newFixedThreadPool(num);
	}

	public synchronized static ThreadPool getInstance() {
		if (mThreadPool == null) {
			mThreadPool = new ThreadPool();
		}
		return mThreadPool;
	}
}
