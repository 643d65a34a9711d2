/*
 * Two single-method interfaces, one for a boolean result and one for a string result.
 */
package com.torvovan;

/**
 * Callbacks of McntJniControllerAPI, called on the main thread.
 */
public class McntJniControllerCallBack {

	public interface BooleanCallResponseCallback {
		void onReturnCallback(boolean result);
	}

	public interface StringCallResponseCallback {
		void onReturnCallback(String result);
	}
}
