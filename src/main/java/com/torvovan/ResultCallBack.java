/*
 * Namespace holding a single callback interface that maps an int status to an int result.
 */
package com.torvovan;

public class ResultCallBack {

	public interface OnResponseCallBack{ int onReturnCallBackInteger(int status);}
	
}
