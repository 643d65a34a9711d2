/*
 * Mutable holder for one progress report: the task fills it through setters and the receiver reads
 * it back through getters, and every field starts at 0 or null.
 */
package com.ixvetor.util;

import com.torvovan.ContentItem;

/**
 * One progress report of a loading AsyncTask: the fields of the Message that
 * onProgressUpdate hands to the screen's handler (what, arg1, arg2, obj).
 */
public class AsyncTaskMessageUtil {
	private int what;
	private int arg1;
	private int arg2;
	private ContentItem contentItem;

	public AsyncTaskMessageUtil() {
	}

	/**
	 * Shallow copy: both holders refer to the same ContentItem, but the three ints are copied, so
	 * later setters on other do not change this one.
	 */
	public AsyncTaskMessageUtil(AsyncTaskMessageUtil other) {
		what = other.what;
		arg1 = other.arg1;
		arg2 = other.arg2;
		contentItem = other.contentItem;
	}

	public void setWhat(int what) {
		this.what = what;
	}

	public void setArg1(int arg1) {
		this.arg1 = arg1;
	}

	public void setArg2(int arg2) {
		this.arg2 = arg2;
	}

	public void setContentItem(ContentItem contentItem) {
		this.contentItem = contentItem;
	}

	public int getWhat() {
		return what;
	}

	public int getArg1() {
		return arg1;
	}

	public int getArg2() {
		return arg2;
	}

	public ContentItem getContentItem() {
		return contentItem;
	}
}
