package com.drabera.sdk.core.async;

/**
 * Represents a async operation to execute remotely or locally.<br/>
 * Usually used with {@link AsyncExecutor}
 */
public interface AsyncWork<T> {

	/**
	 * Runs off the main thread. A thrown exception becomes onFail; otherwise the return value goes
	 * to onSuccess.
	 */
	T onExecute();
}
