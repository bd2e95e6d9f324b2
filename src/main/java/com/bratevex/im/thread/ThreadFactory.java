/*
 * Runs submitted tasks on one shared cached thread pool, which reuses idle threads and makes new
 * ones as tasks arrive.
 */
package com.bratevex.im.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadFactory {
	private static ThreadFactory dispatcher = new ThreadFactory();
	private ExecutorService pool = Executors.newCachedThreadPool();

	public static ThreadFactory getThreadDispatcher() {
		return dispatcher;
	}

	/**
	 * 在后台线程执行任务
	 */
	public void process(Runnable task) {
		pool.execute(task);
	}
}
