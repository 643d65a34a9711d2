/*
 * An indeterminate ProgressDialog in ProgressDialog's default spinner style.
 */
package com.ixvetor.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Wait dialog shown while a cloud drive folder is read.
 */
public class DlgLoadingWait extends ProgressDialog {

	public DlgLoadingWait(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
