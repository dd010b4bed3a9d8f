// Stand-in for the platform SDK's task executor: a small thread pool that hands results to the
// main thread.
package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConcurrenceExcutor {
	private static ConcurrenceExcutor instance = new ConcurrenceExcutor();
	private ExecutorService executor = Executors.newFixedThreadPool(3);

	public static ConcurrenceExcutor getInstance() {
		return instance;
	}

	public void appendTask(final BaseTask task) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				task.run();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						task.deliver();
					}
				});
			}
		});
	}
}
