package com.lanveria.entity.common;

/**
 * The steps of a ThreadTask.
 */
public interface OnThreadTask {
	/** The progress dialog was cancelled; onAfterUIRun is then skipped. */
	void onUIBackPressed();

	/** Runs on a worker thread. */
	void onThreadRun();

	/** Runs on the main thread after onThreadRun. */
	void onAfterUIRun();
}
