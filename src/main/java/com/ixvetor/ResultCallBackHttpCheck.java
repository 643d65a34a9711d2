/*
 * Receives the HttpConnectionCheckTask result, which is true only after an HTTP 200.
 */
package com.ixvetor;

public class ResultCallBackHttpCheck {

	public interface OnResponseCallBackHttpCheck {
		void onReturnCallback(Boolean check);
	}

}
