/*
 * An indeterminate ProgressDialog with a spinner; it sets no title or message itself.
 */
package com.ixvetor.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner alone, with no title or message: shown while one request (play, select a device)
 * runs.
 */
public class CustomOneLoadingDialog extends ProgressDialog {

	public CustomOneLoadingDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
}
