package org.braretro.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background task in the manner of AsyncTask, but every task gets its own worker thread, so a
 * long running task (the server's listen loop) never holds up the others. onPreExecute runs on
 * the caller's thread, doInBackground on a worker, onProgressUpdate and onPostExecute on the main
 * thread. A refused task throws RejectedExecutionException from execute.
 */
public abstract class MultiThreded<Params, Progress, Result> {
	/**
	 * A cached pool starts a new thread whenever none is idle, so tasks never queue behind a long
	 * one.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	@SafeVarargs
	public final MultiThreded<Params, Progress, Result> execute(final Params... params) {
		// Runs on the caller's thread before the task is handed over, so it sees no work done yet.
		onPreExecute();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// An exception here is not caught: onPostExecute then never runs.
				final Result result = doInBackground(params);
				// Posted to the main looper, so onPostExecute may touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}

	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		// Posted rather than called, because publishProgress runs on the worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}
}
