/*
 * Runs one AsyncWork on AsyncTask's thread pool and reports through an optional callback. The
 * callback's onPreExecute runs first, then onExecute in the background, then onSuccess, or onFail
 * with the exception converted to an SdkError. reset clears work when the task ends or is
 * cancelled, which lets the instance be reused.
 */
package com.drabera.sdk.core.async;

import android.os.AsyncTask;

import com.drabera.sdk.core.exception.SdkException;

public final class AsyncExecutor {

	private AsyncTask task;
	
	/**
	 * Volatile because cancel may run on a different thread from doInBackground, which reads it.
	 */
	private volatile boolean cancelled = false;
	
	AsyncWork work;
	AbstractAsyncCallback callback;
	
	public <T> void execute(AsyncWork<T> work) {
		execute(work, null);
	}
	
	public <T> void execute(AsyncWork<T> work, AbstractAsyncCallback<T> callback) {
		// work stays non-null until reset, so a second call before the first run finishes throws.
		if (this.work != null) { // 上一次的任务还在执行，不能重复执行，需要新建实例
			throw new IllegalArgumentException("a async task is already running, please make a new instance to execute this one");
		}
		this.work = work;
		this.callback = callback;
		// Clears a cancel left from an earlier run so that this run isn't skipped.
		cancelled = false;
		this.startTask();
	}
	
	public void cancel() {
		cancelled = true;
		if (task != null) {
			// Passing true interrupts the background thread, and AsyncTask then calls onCancelled
			// instead of onPostExecute.
			task.cancel(true);
		}
	}
	
	public boolean isExecuting() {
		return work != null;
	}
	
	private void reset() {
		work = null;
		callback = null;
	}
	
	private <T> void startTask() {
		task = new WorkTask<T>();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class WorkTask<T> extends AsyncTask<Object, Void, T> {
		
		private Exception error;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (cancelled) {
				reset();
				return ;
			}
			if (callback != null) {
				try {
					callback.onPreExecute();
				} catch (Exception e) {
					// The error is kept, so doInBackground skips the work and onPostExecute
					// reports it through onFail.
					error = e;
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected T doInBackground(Object... objects) {
			
			if (cancelled || error != null) {
				return null;
			}
			try {
				return (T) work.onExecute();
			} catch (Exception e) {
				this.error = e;
				return null;
			}
		}
		
		@Override
		protected void onCancelled(T result) {
			super.onCancelled(result);
			reset();
		}
		
		@Override
		protected void onPostExecute(T result) {
			super.onPostExecute(result);
			if (cancelled) {// 手工取消
				reset();
				return;
			}
			if (callback != null) {
				try {
					if (error == null) {// 没有异常，走成功回调
						if (callback != null) {
							callback.onSuccess(result);
						}
					} else { // 有异常，走失败回调
						callback.onFail(new SdkException().convertToError(error));
					}
				} catch (Exception e) {
					// If onSuccess itself throws, the same callback then gets onFail, so it can
					// see both calls.
					callback.onFail(new SdkException().convertToError(e));
				} finally {
					reset();
				}
			} else {
				reset();
			}
		}
	}
}
