/*
 * An indeterminate ProgressDialog in ProgressDialog's default spinner style.
 */
package com.ixvetor.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Wait dialog shown while the network is searched for servers.
 */
public class DlgLoadingSearch extends ProgressDialog {

	public DlgLoadingSearch(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
