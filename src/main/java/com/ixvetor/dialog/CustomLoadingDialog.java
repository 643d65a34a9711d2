/*
 * An indeterminate ProgressDialog with a spinner, without any progress bar or count of its own.
 */
package com.ixvetor.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinning wait dialog with an optional title and message, shown while a list loads or a device
 * answers.
 */
public class CustomLoadingDialog extends ProgressDialog {

	public CustomLoadingDialog(Context context) {
		super(context);
		setIndeterminate(true);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
}
