// Stand-in for the platform SDK's BaseTask: doTask() on a worker thread, then success() or fail(...)
// on the main thread.
package com.jh.app.util;

import com.jh.exception.JHException;

public abstract class BaseTask {
	private boolean successFlag = true;
	private String failMessage;

	public abstract void doTask() throws JHException;

	public void success() {
	}

	public void fail(String errorMessage) {
	}

	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}

	/** Runs on the worker thread; the result is delivered by {@link #deliver()}. */
	void run() {
		try {
			doTask();
		} catch (Exception e) {
			successFlag = false;
			failMessage = e.toString();
		}
	}

	void deliver() {
		if (successFlag) {
			success();
		} else {
			fail(failMessage);
		}
	}
}
