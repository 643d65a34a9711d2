/*
 * A ProgressDialog with a horizontal bar whose progress the caller sets directly. Call setCountMax
 * for the total, then setCount as each item arrives.
 */
package com.ixvetor.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Wait dialog with a bar that counts the items loaded so far against the total the server
 * reported.
 */
public class CustomLoadingDialogCount extends ProgressDialog {

	public CustomLoadingDialogCount(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	/**
	 * Sets the total that full progress stands for.
	 */
	public void setCountMax(int nMax) {
		setMax(nMax);
	}

	public void setCount(int nCount) {
		setProgress(nCount);
	}
}
