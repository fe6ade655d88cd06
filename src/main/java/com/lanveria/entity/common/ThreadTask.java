package com.lanveria.entity.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task's onThreadRun on a worker thread, then its onAfterUIRun on the main thread. Called
 * from the main thread.
 */
public class ThreadTask {

	private ProgressDialog mDialog;
	private volatile boolean mCancelled = false;

	/**
	 * When both a context and a text are given, a progress dialog shows the text while the task
	 * runs; cancelable lets the back key cancel it, which calls onUIBackPressed.
	 */
	public static void start(Context context, String progressText,
			boolean cancelable, OnThreadTask task) {
		new ThreadTask().run(context, progressText, cancelable, task);
	}

	private void run(Context context, String progressText, boolean cancelable,
			final OnThreadTask task) {
		if (context != null && progressText != null) {
			mDialog = new ProgressDialog(context);
			mDialog.setMessage(progressText);
			mDialog.setCancelable(cancelable);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mCancelled = true;
					task.onUIBackPressed();
				}
			});
			mDialog.show();
		}

		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				task.onThreadRun();
				handler.post(new Runnable() {
					public void run() {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (!mCancelled) {
							task.onAfterUIRun();
						}
					}
				});
			}
		}.start();
	}
}
